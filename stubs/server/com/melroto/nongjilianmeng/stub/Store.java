// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/** The in-memory state of one server, seeded from /backend-data.json on the class path. */
public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, Member> members = new LinkedHashMap<>();
    public final Mall mall;

    Store(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("members")) {
            Member m = new Member(e.getAsJsonObject());
            members.put(m.no, m);
        }
        mall = new Mall(seed);
    }

    static Store load() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("backend-data.json is not on the class path");
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** The member with this number, or null. */
    public Member member(String memberNo) {
        return memberNo == null ? null : members.get(memberNo);
    }

    /** The member with this mobile (MS008), or null. */
    public Member memberByMobile(String mobile) {
        for (Member m : members.values()) {
            if (!mobile.isEmpty() && mobile.equals(m.str("MS008"))) return m;
        }
        return null;
    }

    /** A fresh random upper-case hex token (32 characters). */
    static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String md5Upper(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
