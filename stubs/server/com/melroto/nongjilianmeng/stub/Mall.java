// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's state, seeded from backend-data.json: goods classes, goods with their specs (each spec
 * a stock-keeping unit with its own price and stock), cart rows, orders, courier traces per
 * tracking number, the egg-draw prizes per member grade and the fare extra per province. Orders keep their lines (sku, qty,
 * price); amounts are computed from them.
 */
public final class Mall {
    /** Order states as MallOrderList's para2 names them, and their labels. */
    static final Map<String, String> STATES = Map.of("1", "待付款", "2", "待处理", "5", "待收货", "3", "已完成");
    static final String DELETED = "9";

    public final List<JsonObject> classes = new ArrayList<>();
    public final List<JsonObject> goods = new ArrayList<>();
    public final List<JsonObject> cart = new ArrayList<>();     // {sysid, member, sku, quantity}
    public final List<JsonObject> orders = new ArrayList<>();   // seed form plus lines' prices
    public final JsonObject traces;
    public final JsonObject prizes;
    public final JsonObject fareExtra;   // fare added for delivery to a province, by province code
    private final Map<String, JsonObject> specs = new LinkedHashMap<>();
    private final Map<String, JsonObject> goodsOfSpec = new LinkedHashMap<>();
    int nextSysid = 1;
    int nextOrderId = 1;

    Mall(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("goodsClasses")) classes.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            goods.add(g);
            for (JsonElement s : g.getAsJsonArray("specs")) {
                String sku = Call.text(s.getAsJsonObject(), "ProductNo");
                specs.put(sku, s.getAsJsonObject());
                goodsOfSpec.put(sku, g);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("carts")) {
            cart.add(e.getAsJsonObject());
            nextSysid = Math.max(nextSysid, e.getAsJsonObject().get("sysid").getAsInt() + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement l : o.getAsJsonArray("lines")) {
                JsonObject line = l.getAsJsonObject();
                line.addProperty("price", spec(Call.text(line, "sku")).get("RetailPrice").getAsDouble());
            }
            orders.add(o);
            nextOrderId = Math.max(nextOrderId, o.get("orderid").getAsInt() + 1);
        }
        traces = seed.getAsJsonObject("traces");
        prizes = seed.getAsJsonObject("prizes");
        fareExtra = seed.getAsJsonObject("fareExtra");
    }

    /** The spec (sku) with this product number; ApiError REFUSED when there is none. */
    public JsonObject spec(String sku) {
        JsonObject s = specs.get(sku);
        if (s == null) throw new ApiError(ApiError.REFUSED, "商品不存在");
        return s;
    }

    /** The goods that a spec belongs to. */
    JsonObject goodsOf(String sku) {
        spec(sku);
        return goodsOfSpec.get(sku);
    }

    /** The goods with this product number and shop, or null. */
    JsonObject goods(String shopid, String productNo) {
        for (JsonObject g : goods) {
            if (Call.text(g, "ProductNo").equals(productNo) && Call.text(g, "shopid").equals(shopid)) return g;
        }
        return null;
    }

    /** The order with this shop and bill number (not deleted), owned by the member; else REFUSED. */
    JsonObject order(String shopid, String billNo, Member owner) {
        return owned(order(shopid, billNo), owner);
    }

    /** The order with this shop and bill number, not deleted, whoever owns it; else REFUSED. */
    JsonObject order(String shopid, String billNo) {
        for (JsonObject o : orders) {
            if (Call.text(o, "SB002").equals(billNo) && shopOf(o).equals(shopid) && !DELETED.equals(Call.text(o, "state"))) return o;
        }
        throw new ApiError(ApiError.REFUSED, "订单不存在");
    }

    /** The order with this id (not deleted), owned by the member; else REFUSED. */
    JsonObject order(int orderId, Member owner) {
        for (JsonObject o : orders) {
            if (o.get("orderid").getAsInt() == orderId) return owned(o, owner);
        }
        throw new ApiError(ApiError.REFUSED, "订单不存在");
    }

    private static JsonObject owned(JsonObject o, Member owner) {
        if (owner == null || !owner.no.equals(Call.text(o, "member")) || DELETED.equals(Call.text(o, "state"))) {
            throw new ApiError(ApiError.REFUSED, "订单不存在");
        }
        return o;
    }

    /** The shop of an order: that of its first line's goods. */
    String shopOf(JsonObject order) {
        return Call.text(goodsOf(Call.text(line(order, 0), "sku")), "shopid");
    }

    static JsonObject line(JsonObject order, int i) {
        return order.getAsJsonArray("lines").get(i).getAsJsonObject();
    }

    /** The goods amount of an order: price x quantity over its lines. */
    static double goodsAmount(JsonObject order) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement l : order.getAsJsonArray("lines")) {
            JsonObject line = l.getAsJsonObject();
            sum = sum.add(BigDecimal.valueOf(line.get("price").getAsDouble()).multiply(BigDecimal.valueOf(line.get("qty").getAsInt())));
        }
        return money(sum);
    }

    /** What the member pays: goods amount plus fare. */
    static double total(JsonObject order) {
        return money(BigDecimal.valueOf(goodsAmount(order)).add(BigDecimal.valueOf(order.get("fare").getAsDouble())));
    }

    /**
     * The fare of goods lines ({sku, qty}) to a delivery address: each goods' Fare per unit, none
     * for a line whose quantity reaches the goods' freefareamount (when set), plus the seed's
     * extra for the address's province.
     */
    double fare(JsonArray lines, double provinceExtra) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement l : lines) {
            JsonObject line = l.getAsJsonObject();
            JsonObject g = goodsOf(Call.text(line, "sku"));
            int qty = line.get("qty").getAsInt();
            int free = g.get("freefareamount").getAsInt();
            if (free > 0 && qty >= free) continue;
            sum = sum.add(BigDecimal.valueOf(g.get("Fare").getAsDouble()).multiply(BigDecimal.valueOf(qty)));
        }
        return money(sum.add(BigDecimal.valueOf(provinceExtra)));
    }

    /** Takes quantity off a spec's stock; REFUSED ("库存不足") when it is short or the quantity < 1. */
    void takeStock(String sku, int qty) {
        JsonObject s = spec(sku);
        int stock = s.get("InventoryQty").getAsInt();
        if (qty < 1) throw new ApiError(ApiError.BAD_REQUEST, "数量不正确");
        if (qty > stock) throw new ApiError(ApiError.REFUSED, "库存不足");
        s.addProperty("InventoryQty", stock - qty);
    }

    static double money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }
}
