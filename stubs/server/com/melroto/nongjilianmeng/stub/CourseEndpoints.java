// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Course/*: the course hall. A course's coursetype is its category; its sources' and image's
 * paths are files on the image host (upload/).
 */
final class CourseEndpoints {
    private CourseEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Course/CourseData", CourseEndpoints::courseData);
        routes.put("Course/CourseList", CourseEndpoints::courseList);
        routes.put("Course/CourseDetail", CourseEndpoints::courseDetail);
    }

    /** The categories in data order, paged, each with its courses (CourseDataBean). */
    static Object courseData(Call call) {
        Set<String> categories = new LinkedHashSet<>();
        for (JsonObject c : call.store.courses) categories.add(Call.text(c, "coursetype"));
        List<JsonObject> out = new ArrayList<>();
        for (String category : call.page(new ArrayList<>(categories))) {
            JsonObject o = new JsonObject();
            o.addProperty("course", category);
            JsonArray list = new JsonArray();
            for (JsonObject row : rows(call, category)) list.add(row);
            o.add("listCourse", list);
            o.addProperty("isSelected", false);
            out.add(o);
        }
        return out;
    }

    /** basedata para1 = category: its courses (CourseListBean), paged. */
    static Object courseList(Call call) {
        return call.page(rows(call, call.para(1)));
    }

    /** basedata para1 = course sysid (para2, the member, plays no part): CourseDetailBean in a list. */
    static Object courseDetail(Call call) {
        JsonObject c = null;
        for (JsonObject x : call.store.courses) {
            if (Call.text(x, "sysid").equals(call.para(1))) c = x;
        }
        if (c == null) throw new ApiError(ApiError.REFUSED, "课程不存在");
        String host = call.store.imageHost;
        JsonArray sources = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("src", host + Call.text(s, "src"));
            o.addProperty("url", host + Call.text(c, "url"));
            o.addProperty("sysid", c.get("sysid").getAsInt());
            o.addProperty("title", Call.text(s, "title"));
            o.addProperty("isSelected", false);
            sources.add(o);
        }
        JsonObject d = new JsonObject();
        for (String f : new String[]{"coursetype", "inputrq", "msg", "title"}) d.addProperty(f, Call.text(c, f));
        d.addProperty("sysid", c.get("sysid").getAsInt());
        d.addProperty("price", c.get("price").getAsDouble());
        d.addProperty("iswatchif", c.get("price").getAsDouble() <= 0);
        d.addProperty("shopid", "");
        d.addProperty("src", sources.isEmpty() ? "" : Call.text(sources.get(0).getAsJsonObject(), "src"));
        d.add("listCourseSrc", sources);
        return List.of(d);
    }

    /** The list rows of one category, numbered from 1 (rowid). */
    private static List<JsonObject> rows(Call call, String category) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : call.store.courses) {
            if (!Call.text(c, "coursetype").equals(category)) continue;
            JsonObject row = c.deepCopy();
            row.remove("msg");
            row.remove("sources");
            row.addProperty("rowid", out.size() + 1);
            out.add(row);
        }
        return out;
    }
}
