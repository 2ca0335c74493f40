// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A member's team (the members below them through parentid), referrer corrections and the
 * rankings.
 */
final class TeamEndpoints {
    private TeamEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Member/MemberMyGroup", TeamEndpoints::myGroup);
        routes.put("Member/MemberApplyCorrectOperation", TeamEndpoints::applyCorrect);
        routes.put("Sys/RankingList", TeamEndpoints::rankingList);
    }

    /**
     * basedata para1 member; para2 "10": the members they referred directly; para2 "00": the
     * members of grade para3 (MS007) anywhere in their team. One page, as [{memberlist: [...]}], or
     * [] when the page holds nobody.
     */
    static Object myGroup(Call call) {
        Member m = call.requireMember(call.para(1));
        List<Member> found = new ArrayList<>();
        if (call.para(2).equals("10")) {
            found.addAll(children(call.store, m));
        } else {
            for (Member t : team(call.store, m)) if (t.str("MS007").equals(call.para(3))) found.add(t);
        }
        JsonArray list = new JsonArray();
        for (Member t : call.page(found)) {
            JsonObject row = new JsonObject();
            row.addProperty("logourl", t.str("minilogo"));
            row.addProperty("membername", t.str("MS002"));
            row.addProperty("mobile", t.str("MS008"));
            list.add(row);
        }
        JsonObject group = new JsonObject();
        group.add("memberlist", list);
        return list.isEmpty() ? List.of() : List.of(group);
    }

    private static List<Member> children(Store store, Member parent) {
        List<Member> out = new ArrayList<>();
        for (Member c : store.members.values()) if (c.str("parentid").equals(parent.no)) out.add(c);
        return out;
    }

    /** Everyone below the member, level by level. */
    private static List<Member> team(Store store, Member m) {
        List<Member> out = new ArrayList<>(children(store, m));
        for (int i = 0; i < out.size(); i++) out.addAll(children(store, out.get(i)));
        return out;
    }

    /**
     * dataList applyreason, memberno, newparentvalue (the new referrer's number or phone),
     * oldparentid/name/type. Allowed while the member's isallowcorrect holds; an application
     * waits for review and uses the allowance up.
     */
    static Object applyCorrect(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "memberno"));
        if (!m.info.get("isallowcorrect").getAsBoolean()) throw new ApiError(ApiError.REFUSED, "当前不能纠正推荐人");
        String reason = Call.text(dl, "applyreason"), value = Call.text(dl, "newparentvalue");
        if (reason.isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "请填写申请原因");
        Member parent = call.store.member(value);
        if (parent == null) parent = call.store.memberByMobile(value);
        if (parent == null) throw new ApiError(ApiError.REFUSED, "新推荐人不存在");
        if (parent == m || team(call.store, m).contains(parent)) throw new ApiError(ApiError.REFUSED, "不能选择自己或自己团队的会员");
        JsonObject a = new JsonObject();
        a.addProperty("memberno", m.no);
        a.addProperty("oldparentid", m.str("parentid"));
        a.addProperty("newparentid", parent.no);
        a.addProperty("applyreason", reason);
        a.addProperty("status", "N");
        a.addProperty("createdate", Store.dateTime());
        call.store.correctApplications.add(a);
        m.info.addProperty("isallowcorrect", false);
        return new BackendServer.Reply("申请已提交", null);
    }

    /** basedata para1 rank type: the rows of that ranking, highest sumdata first, with each member's name and avatar. */
    static Object rankingList(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : call.store.rankings.getOrDefault(call.para(1), List.of())) {
            Member m = call.store.member(Call.text(r, "rolevalue"));
            JsonObject row = r.deepCopy();
            row.addProperty("rolename", m == null ? "" : m.str("MS002"));
            row.addProperty("headimg", m == null || m.str("minilogo").isEmpty() ? null : m.str("minilogo"));
            out.add(row);
        }
        out.sort(Comparator.comparingInt((JsonObject r) -> r.get("sumdata").getAsInt()).reversed());
        return out;
    }
}
