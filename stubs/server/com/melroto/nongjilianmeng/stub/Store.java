// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The in-memory state of one server, seeded from /backend-data.json on the class path. */
public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** How long an issued SMS code stays valid. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    public final Map<String, Member> members = new LinkedHashMap<>();
    public final Mall mall;
    /** Withdraw requests, oldest first: rowid, memberno, reqtype, mode, amount, state, createdate. */
    public final List<JsonObject> withdraws = new ArrayList<>();
    /** Texts by licence type (Sys/LicenseData): licensename, licensecontent. */
    final Map<String, JsonObject> licenses = new HashMap<>();
    /** Issued SMS codes by "mobile/sendcodetype": the code and when it was issued. */
    private final Map<String, String[]> codes = new HashMap<>();
    public final List<JsonObject> courses = new ArrayList<>();
    /** The image host's files (upload/<path>): seeded text or base64 bytes. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The image host's address, set when the server starts. */
    public String imageHost = "";
    /** The fields a new member starts with (a WeChat login's new account), counters at zero. */
    final JsonObject newMember;
    /** Provinces, each with its cities, each with its towns (GetProviceInfo/GetCityInfo/GetTownInfo keys). */
    public final JsonArray regions;
    /** Each member's addresses (MemberAddressListBean's JSON names), in the order they were added. */
    public final Map<String, List<JsonObject>> addresses = new LinkedHashMap<>();
    /** Shops with their coordinates (Latitude, Longitude), region codes and upnum. */
    public final List<JsonObject> shops = new ArrayList<>();
    int lastAddressId;
    /** Start-up ads (Login/StartAD): AD_No, AD_Name, imgtype, classify, shopid ("" = all), PicAddress1 (an image-host path). */
    public final List<JsonObject> ads = new ArrayList<>();
    /** The shops each member runs (Login/ShopJudge): memberno, ShopID, ShopName. */
    public final List<JsonObject> shopKeepers = new ArrayList<>();
    /** The hen-cash pool: total, price. */
    public final JsonObject henCashPool;
    /** Wallet records: memberno, type (15, 12, 14, 01, 99), amount, remark, createdate. */
    public final List<JsonObject> walletRecords = new ArrayList<>();
    /** Draws for the winners ticker, oldest first: mode, memberno, remark. */
    public final List<JsonObject> lotteryRecords = new ArrayList<>();
    /** Ranking rows by rank type (Sys/RankingList para1): rolevalue (member number), sumdata. */
    public final Map<String, List<JsonObject>> rankings = new HashMap<>();
    /** Poster templates (AD_No, AD_Name, path of the image on the image host). */
    public final List<JsonObject> posters = new ArrayList<>();
    /** Base variable values by "module/field" (Sys/GetBaseVarInfo para1/para2), in order. */
    final Map<String, List<String>> baseVars = new HashMap<>();
    /** The company's about-us record (AboutUsBean's JSON names). */
    JsonObject aboutUs;
    /** Feedback received (Sys/FeedBack): MemberNo, MsgType, Msg, Contact, createdate. */
    public final List<JsonObject> feedbacks = new ArrayList<>();
    /** Referrer correction applications: memberno, oldparentid, newparentid, applyreason, status, createdate. */
    public final List<JsonObject> correctApplications = new ArrayList<>();
    /** Shop applications (ShopJudgeBean's JSON names), one per member. */
    public final List<JsonObject> shopApplications = new ArrayList<>();

    Store(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("members")) {
            Member m = new Member(e.getAsJsonObject());
            members.put(m.no, m);
        }
        newMember = seed.getAsJsonObject("newMember");
        mall = new Mall(seed);
        for (JsonElement e : seed.getAsJsonArray("courses")) courses.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            files.put(f.get("path").getAsString(), f.has("base64")
                    ? Base64.getDecoder().decode(f.get("base64").getAsString())
                    : f.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        for (JsonElement e : seed.getAsJsonArray("withdraws")) withdraws.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("licenses").entrySet()) {
            licenses.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        regions = seed.getAsJsonArray("regions");
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            addresses(a.remove("MemberNo").getAsString()).add(a);
            lastAddressId = Math.max(lastAddressId, a.get("ID").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("shops")) shops.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("ads")) ads.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("shopKeepers")) shopKeepers.add(e.getAsJsonObject());
        henCashPool = seed.getAsJsonObject("henCashPool");
        for (JsonElement e : seed.getAsJsonArray("walletRecords")) walletRecords.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("lotteryRecords")) lotteryRecords.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("rankings").entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
            rankings.put(e.getKey(), rows);
        }
        for (JsonElement e : seed.getAsJsonArray("posters")) posters.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("baseVars").entrySet()) {
            List<String> values = new ArrayList<>();
            for (JsonElement v : e.getValue().getAsJsonArray()) values.add(v.getAsString());
            baseVars.put(e.getKey(), values);
        }
        aboutUs = seed.getAsJsonObject("aboutUs");
        for (JsonElement e : seed.getAsJsonArray("shopApplications")) shopApplications.add(e.getAsJsonObject().deepCopy());
    }

    /** A picture as the app loads it without the image-host prefix: a path on the image host made a full address. */
    public String imageUrl(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : imageHost + path;
    }

    /** The member's address list (created empty on first use). */
    public List<JsonObject> addresses(String memberNo) {
        return addresses.computeIfAbsent(memberNo, k -> new ArrayList<>());
    }

    /** Issues a new code of this many digits for this phone and purpose (sendcodetype), replacing an earlier one. */
    String issueCode(String mobile, String purpose, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(RANDOM.nextInt(10));
        codes.put(mobile + "/" + purpose, new String[] {code.toString(), String.valueOf(System.currentTimeMillis())});
        return code.toString();
    }

    /** The code last issued for this phone and purpose and not yet used, or null (for tests: the SMS the user reads). */
    public String issuedCode(String mobile, String purpose) {
        String[] c = codes.get(mobile + "/" + purpose);
        return c == null ? null : c[0];
    }

    /** Checks a typed code against the one issued for this phone and purpose; a right code is used up. */
    void checkCode(String mobile, String purpose, String typed) {
        String[] c = codes.get(mobile + "/" + purpose);
        if (c == null || mobile.isEmpty()) throw new ApiError(ApiError.REFUSED, "请先获取验证码");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFETIME_MS) {
            codes.remove(mobile + "/" + purpose);
            throw new ApiError(ApiError.REFUSED, "验证码已过期");
        }
        if (!c[0].equals(typed)) throw new ApiError(ApiError.REFUSED, "验证码错误");
        codes.remove(mobile + "/" + purpose);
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

    /** Now as the records' dates read: "yyyy-MM-dd HH:mm:ss", China's time. */
    static String dateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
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
