// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Product/*: goods classes, goods lists and details, and the member's cart. */
final class ProductEndpoints {
    private ProductEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Product/GoodsClassifyList", ProductEndpoints::classifyList);
        routes.put("Product/GoodsListByCondition", ProductEndpoints::goodsList);
        routes.put("Product/GoodsSpecList", ProductEndpoints::specList);
        routes.put("Product/GoodsServerCartAdd", ProductEndpoints::cartAdd);
        routes.put("Product/GoodsServerCart", ProductEndpoints::cart);
        routes.put("Product/GoodsServerCartDel", ProductEndpoints::cartDel);
    }

    /** GoodsClassifyListBean list, paged when pagesize is given. */
    static Object classifyList(Call call) {
        return call.page(call.store.mall.classes);
    }

    /**
     * dataList GoodsListByCondition: classifyno (""=all), productname (part of the name),
     * membergrade (the zone: "" ordinary goods, M002/M003/M004), property (when given),
     * orderby "2" sales / "5" price with orderbyway asc|desc, else the data file's order; paged.
     */
    static Object goodsList(Call call) {
        JsonObject dl = call.data();
        String classify = Call.text(dl, "classifyno"), name = Call.text(dl, "productname");
        String grade = Call.text(dl, "membergrade"), property = Call.text(dl, "property");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : call.store.mall.goods) {
            if (!classify.isEmpty() && !classify.equals(Call.text(g, "ClassifyNo"))) continue;
            if (!Call.text(g, "ProductName").contains(name)) continue;
            if (!grade.equals(Call.text(g, "membergrade"))) continue;
            if (!property.isEmpty() && !property.equals(Call.text(g, "Property"))) continue;
            found.add(listRow(g));
        }
        String by = Call.text(dl, "orderby");
        String key = "2".equals(by) ? "SellQty" : "5".equals(by) ? "RetailPrice" : null;
        if (key != null) {
            Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.get(key).getAsDouble());
            found.sort("desc".equals(Call.text(dl, "orderbyway")) ? c.reversed() : c);
        }
        return call.page(found);
    }

    /** GoodsListByConditionBean: the goods with its first spec's price and its total stock. */
    private static JsonObject listRow(JsonObject g) {
        JsonObject row = new JsonObject();
        for (String f : new String[] {"ProductNo", "ProductName", "PicAddress1", "SellQty", "StanPurPrice", "Unit", "Property", "shopid"}) {
            row.add(f, g.get(f));
        }
        row.addProperty("classifyno", Call.text(g, "ClassifyNo"));
        row.addProperty("SupplierNo", Call.text(g, "shopid"));
        JsonArray specs = g.getAsJsonArray("specs");
        row.add("RetailPrice", specs.get(0).getAsJsonObject().get("RetailPrice"));
        int stock = 0;
        for (JsonElement s : specs) stock += s.getAsJsonObject().get("InventoryQty").getAsInt();
        row.addProperty("InventoryQty", String.valueOf(stock));
        return row;
    }

    /**
     * basedata para1 shopid, para3 product number: [GoodsSpecListBean] with listPic and listSpec;
     * an empty list when the shop has no such goods.
     */
    static Object specList(Call call) {
        JsonObject g = call.store.mall.goods(call.para(1), call.para(3));
        if (g == null) return new JsonArray();
        JsonObject out = listRow(g);
        for (String f : new String[] {"GoodsDetail", "SupplierName"}) out.add(f, g.get(f));
        out.addProperty("InventoryQty", Integer.parseInt(out.get("InventoryQty").getAsString()));
        JsonArray pics = new JsonArray();
        JsonObject pic = new JsonObject();
        pic.addProperty("fieldname", "PicAddress1");
        pic.add("path", g.get("PicAddress1"));
        pics.add(pic);
        out.add("listPic", pics);
        JsonArray specs = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("specs")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("ProductName", Call.text(g, "ProductName"));
            s.add("PicAddress1", g.get("PicAddress1"));
            s.add("SupplierNo", g.get("shopid"));
            s.add("SupplierName", g.get("SupplierName"));
            s.add("shopid", g.get("shopid"));
            s.add("StanPurPrice", g.get("StanPurPrice"));
            s.addProperty("Status", "Y");
            specs.add(s);
        }
        out.add("listSpec", specs);
        JsonArray list = new JsonArray();
        list.add(out);
        return list;
    }

    /**
     * dataList {sourcefrom, shopid, memberno, productno (a spec), quantity, remark}: adds to the
     * member's row of that spec; the row's quantity may not pass the spec's stock.
     */
    static Object cartAdd(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "memberno"));
        String sku = Call.text(dl, "productno");
        int stock = call.store.mall.spec(sku).get("InventoryQty").getAsInt();
        int qty = dl.get("quantity").getAsInt();
        if (qty < 1) throw new ApiError(ApiError.BAD_REQUEST, "数量不正确");
        JsonObject row = null;
        for (JsonObject r : call.store.mall.cart) {
            if (m.no.equals(Call.text(r, "member")) && sku.equals(Call.text(r, "sku"))) row = r;
        }
        int now = row == null ? qty : row.get("quantity").getAsInt() + qty;
        if (now > stock) throw new ApiError(ApiError.REFUSED, "库存不足");
        if (row == null) {
            row = new JsonObject();
            row.addProperty("sysid", call.store.mall.nextSysid++);
            row.addProperty("member", m.no);
            row.addProperty("sku", sku);
            call.store.mall.cart.add(row);
        }
        row.addProperty("quantity", now);
        return null;
    }

    /** dataList {sourcefrom, shopid, memberno}: the member's cart rows grouped by shop (GoodsServerCartBean). */
    static Object cart(Call call) {
        Member m = call.requireMember(Call.text(call.data(), "memberno"));
        Map<String, JsonObject> shops = new LinkedHashMap<>();
        for (JsonObject r : call.store.mall.cart) {
            if (!m.no.equals(Call.text(r, "member"))) continue;
            String sku = Call.text(r, "sku");
            JsonObject g = call.store.mall.goodsOf(sku), s = call.store.mall.spec(sku);
            JsonObject shop = shops.computeIfAbsent(Call.text(g, "shopid"), id -> {
                JsonObject o = new JsonObject();
                o.addProperty("shopid", id);
                o.add("shopname", g.get("SupplierName"));
                o.addProperty("sourcefrom", "商城订单");
                o.addProperty("fare", 0.0);
                o.add("lstProduct", new JsonArray());
                return o;
            });
            JsonObject p = new JsonObject();
            p.add("sysid", r.get("sysid"));
            p.addProperty("productno", sku);
            p.add("productname", g.get("ProductName"));
            p.add("productimg", g.get("PicAddress1"));
            p.add("productspec", s.get("ProductSpec"));
            p.add("retailprice", s.get("RetailPrice"));
            p.add("quantity", r.get("quantity"));
            p.add("shopid", g.get("shopid"));
            p.add("fare", g.get("Fare"));
            shop.getAsJsonArray("lstProduct").add(p);
        }
        return new ArrayList<>(shops.values());
    }

    /** dataList {lstDelcart: [{sysid}]}: deletes those rows of the caller's cart. */
    static Object cartDel(Call call) {
        Member m = call.caller();
        if (m == null) throw new ApiError(ApiError.TOKEN, "token失效，请重新登录");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : call.data().getAsJsonArray("lstDelcart")) {
            int sysid = e.getAsJsonObject().get("sysid").getAsInt();
            JsonObject row = null;
            for (JsonObject r : call.store.mall.cart) {
                if (r.get("sysid").getAsInt() == sysid && m.no.equals(Call.text(r, "member"))) row = r;
            }
            if (row == null) throw new ApiError(ApiError.REFUSED, "购物车商品不存在");
            rows.add(row);
        }
        call.store.mall.cart.removeAll(rows);
        return null;
    }
}
