// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Withdrawals: the request (cash moves into a pending record), the records, and the rule text. */
final class WithdrawEndpoints {
    private static final String[] ACCOUNT_FIELD = {"", "", "MS036", "MS038", "MS009"}; // by reqtype 2/3/4
    private static final String[] ACCOUNT_NAME = {"", "", "微信", "支付宝", "银行卡"};
    private static final String[] STATE_TEXT = {"审核中", "已到账", "已驳回"};      // by state 0/1/2

    private WithdrawEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Sys/CreateWithdrawData", WithdrawEndpoints::create);
        routes.put("Sys/WithdrawData", WithdrawEndpoints::records);
        routes.put("Sys/LicenseData", WithdrawEndpoints::license);
    }

    /**
     * dataList roletype, rolevalue (member), reqtype (2 WeChat, 3 Alipay, 4 bank card; must be
     * bound), mode, amount (at least 100, at most cash), paypassword, code (sendcodetype 6).
     */
    static Object create(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "rolevalue"));
        String reqtype = Call.text(dl, "reqtype");
        int type = reqtype.matches("[234]") ? Integer.parseInt(reqtype) : 0;
        if (type == 0) throw new ApiError(ApiError.REFUSED, "请选择提现方式");
        if (m.str(ACCOUNT_FIELD[type]).isEmpty()) throw new ApiError(ApiError.REFUSED, "未绑定该提现账户");
        double amount = Double.parseDouble(Call.text(dl, "amount").isEmpty() ? "0" : Call.text(dl, "amount"));
        if (amount < 100) throw new ApiError(ApiError.REFUSED, "提现金额最小为100");
        if (amount > m.num("cash")) throw new ApiError(ApiError.REFUSED, "余额不足");
        AccountEndpoints.checkMemberCode(call, m, "6", Call.text(dl, "code"));
        m.set("cash", Math.round((m.num("cash") - amount) * 100) / 100.0);
        JsonObject w = new JsonObject();
        w.addProperty("rowid", call.store.withdraws.size() + 1);
        w.addProperty("memberno", m.no);
        w.addProperty("reqtype", reqtype);
        w.addProperty("mode", Call.text(dl, "mode"));
        w.addProperty("amount", amount);
        w.addProperty("state", "0");
        w.addProperty("createdate", Store.dateTime());
        call.store.withdraws.add(w);
        return new BackendServer.Reply("提交成功，等待审核", null);
    }

    /** basedata para1 roletype "M", para2 member, para3 mode; the member's records, newest first, paged. */
    static Object records(Call call) {
        Member m = call.requireMember(call.para(2));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject w : call.store.withdraws) {
            if (!m.no.equals(Call.text(w, "memberno"))) continue;
            if (!call.para(3).isEmpty() && !call.para(3).equals(Call.text(w, "mode"))) continue;
            JsonObject row = new JsonObject();
            String amount = String.format(Locale.ROOT, "%.2f", w.get("amount").getAsDouble());
            int type = Integer.parseInt(Call.text(w, "reqtype"));
            row.addProperty("rowid", w.get("rowid").getAsInt());
            row.addProperty("createdate", Call.text(w, "createdate"));
            row.addProperty("displaydate", Call.text(w, "createdate"));
            row.addProperty("paytype", ACCOUNT_NAME[type]);
            row.addProperty("withdrawcash", amount);
            row.addProperty("amount", amount);
            row.addProperty("servicecash", "0.00");
            row.addProperty("remark", "提现到" + ACCOUNT_NAME[type] + " " + STATE_TEXT[Integer.parseInt(Call.text(w, "state"))]);
            mine.add(0, row);
        }
        return call.page(mine);
    }

    /** basedata para1 = licence type (e.g. "WithdrawRule"): its name and HTML text. */
    static Object license(Call call) {
        JsonObject text = call.store.licenses.get(call.para(1));
        if (text == null) throw new ApiError(ApiError.REFUSED, "没有该协议");
        JsonObject out = text.deepCopy();
        out.addProperty("licensetype", call.para(1));
        return out;
    }
}
