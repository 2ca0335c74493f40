// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonObject;

import java.util.Map;

/** Login/*: sign-in calls; each successful login issues the member a fresh token. */
final class LoginEndpoints {
    private LoginEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Login/AppUserLoginByPassword", LoginEndpoints::byPassword);
    }

    /** dataList {appid, birthday, code, mobile, username, password}: right mobile and password logs in. */
    static Object byPassword(Call call) {
        JsonObject dl = call.data();
        Member m = call.store.memberByMobile(Call.text(dl, "mobile"));
        String password = Call.text(dl, "password");
        if (m == null || password.isEmpty() || !password.equals(m.password)) {
            throw new ApiError(ApiError.REFUSED, "账号或密码错误");
        }
        return loggedIn(m);
    }

    /** Issues a new token and answers AppUserLoginBean: {"data":{MS001,MS002,MS008,UDF06},"token":...}. */
    static JsonObject loggedIn(Member m) {
        m.token = Store.newToken();
        JsonObject user = new JsonObject();
        for (String f : new String[] {"MS001", "MS002", "MS008", "UDF06"}) user.addProperty(f, m.str(f));
        JsonObject out = new JsonObject();
        out.add("data", user);
        out.addProperty("token", m.token);
        return out;
    }
}
