// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the handlers see it: the JSON envelope (appid, timestamp, sign, basedata,
 * dataList) of a signed call, or the fields of a form or GET call, or the raw bytes of a
 * multipart call; and the member whose token signed it.
 */
public final class Call {
    private static final Gson SIGN_GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    public final String route;                 // "Module/Method"
    public final JsonObject body;              // the JSON envelope, null for form/GET/multipart
    public final JsonObject basedata;          // null when absent
    public final JsonElement dataList;         // null when absent
    public final Map<String, String> fields;   // form or query fields
    public final String contentType;
    public final byte[] raw;                   // the request body as received
    private Member caller;                     // whose token signed a JSON call; null = logged-out token

    Call(Store store, String route, JsonObject body, Map<String, String> fields, String contentType, byte[] raw) {
        this.store = store;
        this.route = route;
        this.body = body;
        this.basedata = body == null ? null : present(body.get("basedata")) == null ? null : body.getAsJsonObject("basedata");
        this.dataList = body == null ? null : present(body.get("dataList"));
        this.fields = fields;
        this.contentType = contentType;
        this.raw = raw;
    }

    private static JsonElement present(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e;
    }

    /** True for a JSON-envelope call (the only kind that is signed). */
    public boolean signed() {
        return body != null;
    }

    /**
     * Finds the token that makes the sign match: the logged-out token, or a member's current
     * token (that member becomes the caller). No match: ApiError SIGN.
     */
    void checkSign() {
        String appid = text(body, "appid"), ts = text(body, "timestamp"), sign = text(body, "sign");
        String head = "appid=" + appid + "&timestamp=" + ts + "&token=";
        String tail = (basedata == null ? "" : "&" + SIGN_GSON.toJson(basedata))
                + (dataList == null ? "" : "&" + SIGN_GSON.toJson(dataList));
        String loggedOut = Store.md5Upper("appid=" + appid + "&timestamp=" + ts + "&key=YOUR_SIGN_KEY");
        if (Store.md5Upper(head + loggedOut + tail).equals(sign)) return;
        for (Member m : store.members.values()) {
            if (m.token != null && Store.md5Upper(head + m.token + tail).equals(sign)) {
                caller = m;
                return;
            }
        }
        throw new ApiError(ApiError.SIGN, "签名错误");
    }

    /** The member whose token signed this call, or null (logged-out token or unsigned call). */
    public Member caller() {
        return caller;
    }

    /**
     * The member with this number, who must be the caller of a signed call (else ApiError TOKEN).
     * Form and GET calls carry no token, so for them the member is only looked up.
     */
    public Member requireMember(String memberNo) {
        if (memberNo == null || memberNo.isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "缺少会员编号");
        if (signed() && (caller == null || !caller.no.equals(memberNo))) {
            throw new ApiError(ApiError.TOKEN, "token失效，请重新登录");
        }
        Member m = store.member(memberNo);
        if (m == null) throw new ApiError(ApiError.REFUSED, "会员不存在");
        return m;
    }

    /** basedata para1..para5 ("" when absent; "Para1" is accepted too). */
    public String para(int i) {
        String v = text(basedata, "para" + i);
        return v.isEmpty() ? text(basedata, "Para" + i) : v;
    }

    public int pageIndex() {
        String v = text(basedata, "pageindex");
        return v.isEmpty() ? 1 : Integer.parseInt(v);
    }

    public int pageSize() {
        String v = text(basedata, "pagesize");
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    /** One page of a list by basedata pageindex (1-based) and pagesize; past the end, empty; pagesize 0, all. */
    public <T> List<T> page(List<T> all) {
        int size = pageSize();
        if (size <= 0) return all;
        long from = (long) (Math.max(pageIndex(), 1) - 1) * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList((int) from, (int) Math.min(from + size, all.size()));
    }

    /** dataList as an object; ApiError BAD_REQUEST when absent or not an object. */
    public JsonObject data() {
        if (dataList == null || !dataList.isJsonObject()) throw new ApiError(ApiError.BAD_REQUEST, "缺少dataList");
        return dataList.getAsJsonObject();
    }

    /** A form or query field, "" when absent. */
    public String field(String name) {
        return fields.getOrDefault(name, "");
    }

    /** A member of a JSON object as text: "" when the object or member is absent or null. */
    public static String text(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Parses "a=1&b=2" (URL-encoded) into fields, added to the given map. */
    static Map<String, String> parseFields(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return into;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return into;
    }

    static Map<String, String> noFields() {
        return new LinkedHashMap<>();
    }
}
