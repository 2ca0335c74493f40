// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/** Login/*: sign-in calls (each successful login issues the member a fresh token) and the start-up ads. */
final class LoginEndpoints {
    private LoginEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Login/AppUserLoginByPassword", LoginEndpoints::byPassword);
        routes.put("Login/AppUserLoginByCode", LoginEndpoints::byCode);
        routes.put("Login/AppUserLoginByWx", LoginEndpoints::byWx);
        routes.put("Login/StartAD", LoginEndpoints::startAd);
        routes.put("Login/ShopJudge", LoginEndpoints::shopJudge);
    }

    /** dataList {appid, birthday, code, mobile, username, password}: right mobile and password logs in. */
    static Object byPassword(Call call) {
        JsonObject dl = call.data();
        Member m = call.store.memberByMobile(Call.text(dl, "mobile"));
        String password = Call.text(dl, "password");
        if (m == null || password.isEmpty() || !password.equals(m.password)) {
            throw new ApiError(ApiError.REFUSED, "账号或密码错误");
        }
        return loggedIn(call, m);
    }

    /** dataList {appid, mobile, code}: the code last sent to that phone for login (sendcodetype 1) logs its member in. */
    static Object byCode(Call call) {
        JsonObject dl = call.data();
        String mobile = Call.text(dl, "mobile");
        Member m = call.store.memberByMobile(mobile);
        if (m == null) throw new ApiError(ApiError.REFUSED, "该手机号未注册");
        call.store.checkCode(mobile, "1", Call.text(dl, "code"));
        return loggedIn(call, m);
    }

    /**
     * dataList {appid, openid, unionid, nickname, sex, headphoto, parenttype, parentid}: the member
     * whose WeChat unionid (MS036) this is logs in; an unknown account becomes a new member, its
     * fields those of Store.newMember.
     */
    static Object byWx(Call call) {
        JsonObject dl = call.data();
        String unionid = Call.text(dl, "unionid"), openid = Call.text(dl, "openid");
        if (unionid.isEmpty() || openid.isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "缺少微信授权信息");
        for (Member m : call.store.members.values()) {
            if (unionid.equals(m.str("MS036"))) return loggedIn(call, m);
        }
        JsonObject seed = call.store.newMember.deepCopy();
        seed.addProperty("MS001", String.format("M%04d", call.store.members.size() + 1));
        seed.addProperty("MS002", Call.text(dl, "nickname"));
        seed.addProperty("UDF06", Call.text(dl, "headphoto"));
        seed.addProperty("MS036", unionid);
        seed.addProperty("OpenID", openid);
        seed.addProperty("parentid", Call.text(dl, "parentid"));
        Member m = new Member(seed);
        call.store.members.put(m.no, m);
        return loggedIn(call, m);
    }

    /** Form imgtype, classify, shopid (optional): the ads of that place, for all or for that shopid; pictures as full URLs. */
    static Object startAd(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject ad : call.store.ads) {
            if (!Call.text(ad, "imgtype").equals(call.field("imgtype")) || !Call.text(ad, "classify").equals(call.field("classify"))) continue;
            String shop = Call.text(ad, "shopid");
            if (!shop.isEmpty() && !shop.equals(call.field("shopid"))) continue;
            JsonObject row = ad.deepCopy();
            row.addProperty("PicAddress1", call.store.imageUrl(Call.text(ad, "PicAddress1")));
            out.add(row);
        }
        return out;
    }

    /** Form shopid = member number: the shops that member runs, [InitShopBean] {ShopID, ShopName}. */
    static Object shopJudge(Call call) {
        Member m = call.requireMember(call.field("shopid"));
        JsonArray out = new JsonArray();
        for (JsonObject k : call.store.shopKeepers) {
            if (!m.no.equals(Call.text(k, "memberno"))) continue;
            JsonObject shop = k.deepCopy();
            shop.remove("memberno");
            out.add(shop);
        }
        return out;
    }

    /** Issues a new token and answers AppUserLoginBean: {"data":{MS001,MS002,MS008,UDF06 (a full address)},"token":...}. */
    static JsonObject loggedIn(Call call, Member m) {
        m.token = Store.newToken();
        JsonObject user = new JsonObject();
        for (String f : new String[] {"MS001", "MS002", "MS008"}) user.addProperty(f, m.str(f));
        user.addProperty("UDF06", call.store.imageUrl(m.str("UDF06")));
        JsonObject out = new JsonObject();
        out.add("data", user);
        out.addProperty("token", m.token);
        return out;
    }
}
