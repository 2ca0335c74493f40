// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The member's tools: promotion posters, base variables (feedback types), feedback and about-us. */
final class ToolEndpoints {
    private ToolEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Sys/WxQrCode_Poster", ToolEndpoints::posters);
        routes.put("Sys/GetBaseVarInfo", ToolEndpoints::baseVars);
        routes.put("Sys/FeedBack", ToolEndpoints::feedback);
        routes.put("Sys/AboutUs", call -> List.of(call.store.aboutUs));
    }

    /** basedata para1 "M", para2 member: each poster's image on the image host, made out for that member (ADInfoBean). */
    static Object posters(Call call) {
        Member m = call.requireMember(call.para(2));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : call.store.posters) {
            JsonObject ad = new JsonObject();
            ad.addProperty("AD_No", Call.text(p, "AD_No"));
            ad.addProperty("AD_Name", Call.text(p, "AD_Name"));
            ad.addProperty("PicAddress1", call.store.imageHost + Call.text(p, "path") + "?member=" + m.no);
            out.add(ad);
        }
        return out;
    }

    /** basedata para1 module, para2 field: that variable's values in order (PaymentModeBean). */
    static Object baseVars(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (String value : call.store.baseVars.getOrDefault(call.para(1) + "/" + call.para(2), List.of())) {
            JsonObject v = new JsonObject();
            v.addProperty("ModuleNo", call.para(1));
            v.addProperty("VarField", call.para(2));
            v.addProperty("VarValue", value);
            v.addProperty("VarSqe", out.size() + 1);
            v.addProperty("FLAG", 1);
            out.add(v);
        }
        return out;
    }

    /** dataList MemberNo, MsgType (one of CMS/Opinion), Msg, Contact: kept with its date. */
    static Object feedback(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "MemberNo"));
        if (!call.store.baseVars.getOrDefault("CMS/Opinion", List.of()).contains(Call.text(dl, "MsgType"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择类型");
        }
        if (Call.text(dl, "Msg").isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "请输入意见反馈具体内容");
        if (Call.text(dl, "Contact").isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "请填写联系电话");
        JsonObject f = dl.deepCopy();
        f.addProperty("MemberNo", m.no);
        f.addProperty("createdate", Store.dateTime());
        call.store.feedbacks.add(f);
        return null;
    }
}
