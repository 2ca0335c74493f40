// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One member: the password and current token, and the MemberInfo fields under their JSON names. */
public final class Member {
    public final String no;       // MS001
    public String password;
    public String token;          // issued at the last login, null before
    public final JsonObject info; // MemberInfoBean's JSON names (MS001, MS002, MS008, UDF06, cash, ...)

    Member(JsonObject seed) {
        info = seed.deepCopy();
        JsonElement pw = info.remove("password");
        password = pw == null ? "" : pw.getAsString();
        no = str("MS001");
    }

    /** A field as text, "" when absent or null. */
    public String str(String field) {
        JsonElement e = info.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A numeric field (balances, counts), 0 when absent or blank. */
    public double num(String field) {
        String s = str(field);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    public void set(String field, Number value) {
        info.addProperty(field, value);
    }

    public void set(String field, String value) {
        info.addProperty(field, value);
    }
}
