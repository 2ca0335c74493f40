// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shop applications of M004 members (one per member: Status N pending, V refused with
 * NopassReason, Y done) and the uploads their images come from (kept on the image host).
 */
final class ShopApplyEndpoints {
    /** The fields ShopApplyNew's dataList carries into an application, each required, with the refusal for a missing one. */
    private static final String[][] FIELDS = {{"LogoUrl", "请上传店铺图标"}, {"Contact", "请输入联系人"},
            {"Mobile", "请输入联系电话"}, {"ShopName", "请输入店铺名称"}, {"ProvCode", "选择门店所在地址"},
            {"ProvName", "选择门店所在地址"}, {"CityCode", "选择门店所在地址"}, {"CityName", "选择门店所在地址"},
            {"TownCode", "选择门店所在地址"}, {"TownName", "选择门店所在地址"}, {"Address", "请输入详细地址"},
            {"LicensePhoto", "请上传营业执照"}};
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private ShopApplyEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Manager/ShopJudge", ShopApplyEndpoints::shopJudge);
        routes.put("Manager/ShopApplyNew", ShopApplyEndpoints::shopApplyNew);
        routes.put("Sys/UpLoadFiles", ShopApplyEndpoints::upload);
    }

    /** basedata para1 member: their application (images as image-host URLs), or null. */
    static Object shopJudge(Call call) {
        JsonObject a = application(call.store, call.requireMember(call.para(1)));
        if (a == null) return null;
        JsonObject out = a.deepCopy();
        for (String f : new String[]{"LogoUrl", "LicensePhoto"}) out.addProperty(f, call.store.imageUrl(Call.text(a, f)));
        return out;
    }

    /**
     * basedata para1 "Add" (the member has none yet) or "Edit" (dataList SysID, not yet done);
     * dataList the application's fields and MemberNo. Either way the application waits for review.
     */
    static Object shopApplyNew(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "MemberNo"));
        if (!m.str("MS007").equals("M004")) throw new ApiError(ApiError.REFUSED, "仅提货点会员可申请");
        for (String[] f : FIELDS) {
            if (Call.text(dl, f[0]).isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, f[1]);
        }
        JsonObject a = application(call.store, m);
        String now = Store.dateTime();
        if (call.para(1).equals("Add")) {
            if (a != null) throw new ApiError(ApiError.REFUSED, "已有申请，请修改原申请");
            a = new JsonObject();
            int id = 0;
            for (JsonObject x : call.store.shopApplications) id = Math.max(id, x.get("SysID").getAsInt());
            a.addProperty("SysID", id + 1);
            a.addProperty("MemberNo", m.no);
            a.addProperty("SaleNo", Call.text(dl, "SaleNo"));
            a.addProperty("CreateDate", now);
            a.addProperty("ModifyTimes", 0);
            call.store.shopApplications.add(a);
        } else if (call.para(1).equals("Edit")) {
            if (a == null || !Call.text(a, "SysID").equals(Call.text(dl, "SysID"))) throw new ApiError(ApiError.REFUSED, "申请不存在");
            if (Call.text(a, "Status").equals("Y")) throw new ApiError(ApiError.REFUSED, "申请已处理，不能修改");
            a.addProperty("ModifyTimes", a.get("ModifyTimes").getAsInt() + 1);
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "未知操作" + call.para(1));
        }
        for (String[] f : FIELDS) a.addProperty(f[0], Call.text(dl, f[0]));
        a.addProperty("Status", "N");
        a.addProperty("NopassReason", "");
        a.addProperty("ModifyDate", now);
        return null;
    }

    private static JsonObject application(Store store, Member m) {
        for (JsonObject a : store.shopApplications) if (Call.text(a, "MemberNo").equals(m.no)) return a;
        return null;
    }

    /**
     * Multipart parts "file" (the image) and "img" (its kind: LicencePhoto or Common): the file is
     * kept on the image host under <kind>/<new name>; answers [{fieldname, filename}].
     */
    static Object upload(Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        String fileName = null;
        // The body as ISO-8859-1 keeps one char per byte; its first line is the part delimiter.
        String body = new String(call.raw, StandardCharsets.ISO_8859_1);
        int eol = body.indexOf("\r\n");
        if (!call.contentType.contains("multipart") || eol < 0) throw new ApiError(ApiError.BAD_REQUEST, "没有上传文件");
        String delimiter = body.substring(0, eol);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            Matcher name = NAME.matcher(part.substring(0, headEnd));
            if (!name.find()) continue;
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            if (name.group(2) != null) fileName = name.group(2);
        }
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) throw new ApiError(ApiError.BAD_REQUEST, "没有上传文件");
        String kind = parts.containsKey("img") ? new String(parts.get("img"), StandardCharsets.UTF_8) : "Common";
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String path = kind + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        call.store.files.put(path, file);
        JsonObject out = new JsonObject();
        out.addProperty("fieldname", "file");
        out.addProperty("filename", path);
        return List.of(out);
    }
}
