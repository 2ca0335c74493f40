// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * SMS codes and the member's bound phone and withdrawal accounts (kept in MemberInfo's fields:
 * MS008 phone; MS036/OpenID WeChat; MS038 Alipay account, MS005 its name; MS009 bank card number,
 * MS010 its label).
 */
final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Sys/SendMobileCode", AccountEndpoints::sendMobileCode);
        routes.put("Member/MemberBindMobile", AccountEndpoints::bindMobile);
        routes.put("Sys/SetAlipayInfo", AccountEndpoints::setAlipay);
        routes.put("Sys/SetBankInfo", AccountEndpoints::setBank);
        routes.put("Sys/SetWeixinInfo", AccountEndpoints::setWeixin);
        routes.put("Sys/UnBindAccount", AccountEndpoints::unbind);
    }

    /** Form fields mobile, sendcodetype (the purpose), roletype, codelenth, savedata: issues and keeps a code. */
    static Object sendMobileCode(Call call) {
        String mobile = call.field("mobile"), purpose = call.field("sendcodetype");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(ApiError.BAD_REQUEST, "手机号码格式不正确");
        if (purpose.isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "缺少sendcodetype");
        String length = call.field("codelenth");
        call.store.issueCode(mobile, purpose, length.isEmpty() ? 4 : Integer.parseInt(length));
        return new BackendServer.Reply("短信已发送", null);
    }

    /** basedata para1 member, para2 phone, para3 code (sendcodetype 5 to that phone), para4 member password. */
    static Object bindMobile(Call call) {
        Member m = call.requireMember(call.para(1));
        String mobile = call.para(2);
        if (!call.para(4).equals(m.password)) throw new ApiError(ApiError.REFUSED, "会员密码错误");
        Member holder = call.store.memberByMobile(mobile);
        if (holder != null && holder != m) throw new ApiError(ApiError.REFUSED, "该手机号已被绑定");
        call.store.checkCode(mobile, "5", call.para(3));
        m.set("MS008", mobile);
        return null;
    }

    /** dataList roletype, rolevalue (member), alipayaccount, alipayname, code (sendcodetype 8). */
    static Object setAlipay(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "rolevalue"));
        String account = required(dl, "alipayaccount"), name = required(dl, "alipayname");
        checkMemberCode(call, m, "8", Call.text(dl, "code"));
        m.set("MS038", account);
        m.set("MS005", name);
        return null;
    }

    /** dataList roletype, rolevalue, bankname, bankaccount, bankuser, code (sendcodetype 9). */
    static Object setBank(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "rolevalue"));
        String bank = required(dl, "bankname"), number = required(dl, "bankaccount"), user = required(dl, "bankuser");
        checkMemberCode(call, m, "9", Call.text(dl, "code"));
        m.set("MS009", number);
        m.set("MS010", bank + " 尾号" + number.substring(Math.max(0, number.length() - 4)));
        m.set("bankuser", user);
        return null;
    }

    /** dataList roletype, rolevalue, openid, unionid, nickname, sourcefrom: from the WeChat authorization. */
    static Object setWeixin(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "rolevalue"));
        m.set("OpenID", required(dl, "openid"));
        m.set("MS036", required(dl, "unionid"));
        return null;
    }

    /** dataList roletype, rolevalue, accounttype ("AliPay" or "BankCard"), code (sendcodetype 10). */
    static Object unbind(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "rolevalue"));
        String[] fields = switch (Call.text(dl, "accounttype")) {
            case "AliPay" -> new String[] {"MS038", "MS005"};
            case "BankCard" -> new String[] {"MS009", "MS010"};
            default -> throw new ApiError(ApiError.BAD_REQUEST, "未知的账户类型");
        };
        if (m.str(fields[0]).isEmpty()) throw new ApiError(ApiError.REFUSED, "未绑定该账户");
        checkMemberCode(call, m, "10", Call.text(dl, "code"));
        for (String f : fields) m.set(f, "");
        return null;
    }

    /** The code must be the one last sent to the member's bound phone for this purpose. */
    static void checkMemberCode(Call call, Member m, String purpose, String code) {
        if (m.str("MS008").isEmpty()) throw new ApiError(ApiError.REFUSED, "请先绑定手机号");
        call.store.checkCode(m.str("MS008"), purpose, code);
    }

    private static String required(JsonObject dl, String name) {
        String v = Call.text(dl, name);
        if (v.isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "缺少" + name);
        return v;
    }
}
