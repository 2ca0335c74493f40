// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonObject;

import java.util.Map;

/** Member/*: member information and account calls. */
final class MemberEndpoints {
    private MemberEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Member/MemberInfo", MemberEndpoints::memberInfo);
    }

    /** basedata para1 = member number (MineFragment also sends para2 "Hen"); answers MemberInfoBean, UDF06 a full address. */
    static Object memberInfo(Call call) {
        Member m = call.requireMember(call.para(1));
        JsonObject out = m.info.deepCopy();
        out.addProperty("UDF06", call.store.imageUrl(m.str("UDF06")));
        Member parent = call.store.member(m.str("parentid"));
        if (parent != null) {
            out.addProperty("parentname", parent.str("MS002"));
            out.addProperty("parenttype", "M");
            out.addProperty("parentlogourl", parent.str("minilogo"));
        }
        return out;
    }
}
