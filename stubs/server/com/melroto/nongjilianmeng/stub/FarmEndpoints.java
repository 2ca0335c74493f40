// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The hen-cash pool, the members' wallet records, the winners ticker and the member QR code. */
final class FarmEndpoints {
    private FarmEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Sys/HenCashPool", FarmEndpoints::henCashPool);
        routes.put("Member/WalletRecord", FarmEndpoints::walletRecords);
        routes.put("Marketing/LotteryRecordOfHen", FarmEndpoints::lotteryRecords);
        routes.put("Sys/SysUrl", FarmEndpoints::sysUrl);
    }

    /**
     * No fields: the pool's total less what the members hold (sys_HenCashPool), what they hold
     * (sys_HenCashAmount), how many members hold any (MemberHenCash) and the price.
     */
    static Object henCashPool(Call call) {
        long held = 0, holders = 0;
        for (Member m : call.store.members.values()) {
            long n = (long) m.num("hencash");
            held += n;
            if (n > 0) holders++;
        }
        JsonObject pool = call.store.henCashPool;
        JsonObject out = new JsonObject();
        out.addProperty("sys_HenCashPool", String.valueOf(pool.get("total").getAsLong() - held));
        out.addProperty("sys_HenCashAmount", String.valueOf(held));
        out.addProperty("MemberHenCash", String.valueOf(holders));
        out.addProperty("Price", Call.text(pool, "price"));
        return out;
    }

    /**
     * basedata para1 member, para2 type (15, 12, 14, 01, 99): the member's records of that type,
     * newest first, paged; type 01 (the cash balance) also lists the member's withdrawals but the
     * rejected ones (state 2), which leave the balance alone.
     */
    static Object walletRecords(Call call) {
        Member m = call.requireMember(call.para(1));
        String type = call.para(2);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : call.store.walletRecords) {
            if (m.no.equals(Call.text(r, "memberno")) && type.equals(Call.text(r, "type"))) {
                rows.add(row(rows.size() + 1, r.get("amount").getAsDouble(), Call.text(r, "remark"), Call.text(r, "createdate")));
            }
        }
        if (type.equals("01")) {
            for (JsonObject w : call.store.withdraws) {
                if (m.no.equals(Call.text(w, "memberno")) && !"2".equals(Call.text(w, "state"))) {
                    rows.add(row(rows.size() + 1, -w.get("amount").getAsDouble(), "提现", Call.text(w, "createdate")));
                }
            }
        }
        rows.sort((a, b) -> Call.text(b, "createdate").compareTo(Call.text(a, "createdate")));
        return call.page(rows);
    }

    private static JsonObject row(int id, double amount, String remark, String date) {
        JsonObject row = new JsonObject();
        row.addProperty("rowid", id);
        row.addProperty("amount", String.format(Locale.ROOT, "%+.2f", amount));
        row.addProperty("remark", remark);
        row.addProperty("createdate", date);
        row.addProperty("displaydate", date);
        return row;
    }

    /**
     * Form mode: the draws of that mode, newest first, with the winner's name (NickName) and avatar;
     * mode 01 also lists the egg draws of paid package orders (Marketing/SmashEggs).
     */
    static Object lotteryRecords(Call call) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : call.store.lotteryRecords) {
            if (call.field("mode").equals(Call.text(r, "mode"))) out.add(0, winner(call, Call.text(r, "memberno"), Call.text(r, "remark")));
        }
        if (call.field("mode").equals("01")) {
            for (JsonObject o : call.store.mall.orders) {
                if (o.has("lottery")) out.add(0, winner(call, Call.text(o, "member"), "砸中" + Call.text(o.getAsJsonObject("lottery"), "LotteryResult")));
            }
        }
        return out;
    }

    private static JsonObject winner(Call call, String memberNo, String remark) {
        Member m = call.store.member(memberNo);
        JsonObject row = new JsonObject();
        row.addProperty("NickName", m == null ? "" : m.str("MS002"));
        row.addProperty("HeadImg", m == null ? "" : m.str("UDF06"));
        row.addProperty("Remark", remark);
        return row;
    }

    /**
     * basedata para1 role "M", para2 member, para3 "MemberQrCode": the URL of the member's QR code
     * picture, drawn from "role-member" as Order/OrderQrCode draws an order's code.
     */
    static Object sysUrl(Call call) {
        if (!call.para(3).equals("MemberQrCode")) throw new ApiError(ApiError.BAD_REQUEST, "不支持的地址类型");
        Member m = call.requireMember(call.para(2));
        String path = "qrcode/" + call.para(1) + "/" + m.no + ".png";
        call.store.files.put(path, OrderEndpoints.codePng(call.para(1) + "-" + m.no));
        return call.store.imageHost + path;
    }
}
