// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Order/*: fare, order creation, the member's orders by state, confirm, delete, details, courier
 * traces, payment from a balance and the order's code picture; Manager/OrderJump (where a paid
 * order leads) and Marketing/SmashEggs (the one egg draw of a paid package order).
 */
final class OrderEndpoints {
    /** The member counter that each prize kind (LotteryMode) is credited to. */
    private static final Map<String, String> PRIZE_COUNTERS = Map.of("鸡蛋", "egg", "蛋券", "eggcoupon", "鸡", "hen");

    private OrderEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Order/CaluFare", OrderEndpoints::fare);
        routes.put("Order/MallCreateOrder", OrderEndpoints::createOrder);
        routes.put("Order/MallOrderList", OrderEndpoints::orderList);
        routes.put("Order/OrderConfirm", OrderEndpoints::confirm);
        routes.put("Order/OrderStatusDeal", OrderEndpoints::delete);
        routes.put("Order/OrderByMemberDetail", OrderEndpoints::detail);
        routes.put("Order/KdOrderTraces", OrderEndpoints::traces);
        routes.put("Order/PayOrderInfo", OrderEndpoints::pay);
        routes.put("Order/OrderQrCode", OrderEndpoints::qrCode);
        routes.put("Manager/OrderJump", OrderEndpoints::orderJump);
        routes.put("Marketing/SmashEggs", OrderEndpoints::smashEggs);
    }

    /** The member's address with this ID; REFUSED when there is none. */
    private static JsonObject address(Call call, Member m, String id) {
        for (JsonObject a : call.store.addresses(m.no)) {
            if (Call.text(a, "ID").equals(id) && !id.isEmpty()) return a;
        }
        throw new ApiError(ApiError.REFUSED, "收货地址不存在");
    }

    /** The fare of goods lines ({sku, qty}) to an address: the goods' fares and the province's extra. */
    private static double fareTo(Call call, JsonArray lines, JsonObject address) {
        JsonElement extra = call.store.mall.fareExtra.get(Call.text(address, "provcode"));
        return call.store.mall.fare(lines, extra == null ? 0 : extra.getAsDouble());
    }

    /** GoodsDetail [{a product number key, a quantity key}] as lines {sku, qty}. */
    private static JsonArray lines(JsonObject dl, String skuKey, String qtyKey) {
        JsonArray lines = new JsonArray();
        JsonArray detail = dl.getAsJsonArray("GoodsDetail");
        if (detail == null || detail.isEmpty()) throw new ApiError(ApiError.BAD_REQUEST, "没有商品");
        for (JsonElement e : detail) {
            JsonObject line = new JsonObject();
            line.addProperty("sku", Call.text(e.getAsJsonObject(), skuKey));
            line.addProperty("qty", e.getAsJsonObject().get(qtyKey).getAsInt());
            lines.add(line);
        }
        return lines;
    }

    /**
     * dataList CaluFareBean {MemberNo, AddressID, GoodsDetail [{SupplierNo, ProductNo, Quantity}]}:
     * the fare as text ("0.0" while no address is chosen).
     */
    static Object fare(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "MemberNo"));
        if (Call.text(dl, "AddressID").isEmpty()) return "0.0";
        return String.valueOf(fareTo(call, lines(dl, "ProductNo", "Quantity"), address(call, m, Call.text(dl, "AddressID"))));
    }

    /**
     * dataList {shopid, memberno, OnLineSendMode "B" (delivery to OnLineAddressID) or "F" (pickup
     * at BelongShopID), BillSource, GoodsDetail [{SupplierNo, SBP004 spec, SBP009 quantity}]}:
     * a new unpaid order of the member. Prices come from the specs, the fare is computed here
     * (0 for pickup), stock is taken. Answers MallCreateOrderBean.
     */
    static Object createOrder(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "memberno"));
        JsonArray lines = lines(dl, "SBP004", "SBP009");
        String mode = Call.text(dl, "OnLineSendMode");
        double fare = 0;
        String where = "", shop = "";
        if ("B".equals(mode)) {
            JsonObject a = address(call, m, Call.text(dl, "OnLineAddressID"));
            fare = fareTo(call, lines, a);
            where = Call.text(a, "Area") + Call.text(a, "Address") + "【" + Call.text(a, "Contact") + " " + Call.text(a, "Mobile") + "】";
        } else if ("F".equals(mode)) {
            shop = Call.text(dl, "BelongShopID");
            String id = shop;
            if (call.store.shops.stream().noneMatch(s -> Call.text(s, "shopid").equals(id))) throw new ApiError(ApiError.REFUSED, "请选择门店");
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "配送方式不正确");
        }
        for (JsonElement l : lines) {
            JsonObject line = l.getAsJsonObject();
            int qty = line.get("qty").getAsInt();
            if (qty < 1) throw new ApiError(ApiError.BAD_REQUEST, "数量不正确");
            if (qty > call.store.mall.spec(Call.text(line, "sku")).get("InventoryQty").getAsInt()) throw new ApiError(ApiError.REFUSED, "库存不足");
        }
        for (JsonElement l : lines) {
            JsonObject line = l.getAsJsonObject();
            call.store.mall.takeStock(Call.text(line, "sku"), line.get("qty").getAsInt());
            line.add("price", call.store.mall.spec(Call.text(line, "sku")).get("RetailPrice"));
        }
        JsonObject o = new JsonObject();
        int id = call.store.mall.nextOrderId++;
        o.addProperty("orderid", id);
        o.addProperty("SB002", "D" + id);
        o.addProperty("member", m.no);
        o.addProperty("state", "1");
        o.addProperty("BillSource", Call.text(dl, "BillSource").isEmpty() ? "商城订单" : Call.text(dl, "BillSource"));
        o.addProperty("SendMode", mode);
        o.addProperty("fare", fare);
        o.addProperty("address", where);
        o.addProperty("BelongShopID", shop);
        o.addProperty("CREATE_DATE", Mall.now());
        o.add("lines", lines);
        call.store.mall.orders.add(o);
        JsonObject out = new JsonObject();
        out.addProperty("orderid", String.valueOf(id));
        out.addProperty("billno", "D" + id);
        out.addProperty("shopid", call.store.mall.shopOf(o));
        out.addProperty("memberno", m.no);
        out.addProperty("amount", Mall.total(o));
        out.addProperty("orderstatus", "1");
        return out;
    }

    /** basedata para1 member, para2 state ("0" all), paged: MallOrderListBean rows, newest first. */
    static Object orderList(Call call) {
        Member m = call.requireMember(call.para(1));
        String state = call.para(2);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = call.store.mall.orders.size() - 1; i >= 0; i--) {
            JsonObject o = call.store.mall.orders.get(i);
            String s = Call.text(o, "state");
            if (!m.no.equals(Call.text(o, "member")) || Mall.DELETED.equals(s)) continue;
            if (!"0".equals(state) && !state.equals(s)) continue;
            JsonObject row = new JsonObject();
            row.add("orderid", o.get("orderid"));
            row.add("sb002", o.get("SB002"));
            row.add("sb003", o.get("CREATE_DATE"));
            row.addProperty("shopid", call.store.mall.shopOf(o));
            row.addProperty("shopname", shopName(call, o));
            row.addProperty("potype", Mall.STATES.get(s));
            row.addProperty("sb023", Mall.goodsAmount(o));
            row.addProperty("sb028", String.valueOf(o.get("fare").getAsDouble()));
            row.addProperty("sb029", Mall.total(o));
            row.add("udf04", o.get("BillSource"));
            row.add("trackingno", o.get("TrackingNo"));
            row.add("fastcompanycode", o.get("fastcompanycode"));
            JsonArray detail = new JsonArray();
            for (JsonElement l : o.getAsJsonArray("lines")) detail.add(lineOf(call, l.getAsJsonObject(), false));
            row.add("detail", detail);
            rows.add(row);
        }
        return call.page(rows);
    }

    private static String shopName(Call call, JsonObject order) {
        return Call.text(call.store.mall.goodsOf(Call.text(Mall.line(order, 0), "sku")), "SupplierName");
    }

    /** One goods line, as MallOrderListBean.Detail (lower case) or OrderByMemberDetailBean.Goodslist. */
    private static JsonObject lineOf(Call call, JsonObject line, boolean upper) {
        String sku = Call.text(line, "sku");
        JsonObject g = call.store.mall.goodsOf(sku), s = call.store.mall.spec(sku);
        JsonObject d = new JsonObject();
        d.addProperty(upper ? "SBP004" : "sbp004", sku);
        d.add(upper ? "SBP005" : "sbp005", g.get("ProductName"));
        d.add(upper ? "SBP006" : "sbp006", g.get("ProductNo"));
        d.add(upper ? "SBP009" : "sbp009", line.get("qty"));
        d.add(upper ? "SBP010" : "sbp010", line.get("price"));
        d.add(upper ? "SBP026" : "sbp026", s.get("ProductSpec"));
        d.addProperty(upper ? "productimg" : "picaddress1", call.store.imageUrl(Call.text(g, "PicAddress1")));
        return d;
    }

    /** basedata para1 shopid, para2 bill number: the caller's order awaiting receipt becomes done. */
    static Object confirm(Call call) {
        JsonObject o = call.store.mall.order(call.para(1), call.para(2), call.caller());
        if (!"5".equals(Call.text(o, "state"))) throw new ApiError(ApiError.REFUSED, "订单不是待收货状态");
        o.addProperty("state", "3");
        o.addProperty("confirmdate", Mall.now());
        return null;
    }

    /** basedata para1 shopid, para2 bill number: deletes the caller's unpaid or done order (unpaid: stock back). */
    static Object delete(Call call) {
        JsonObject o = call.store.mall.order(call.para(1), call.para(2), call.caller());
        String s = Call.text(o, "state");
        if (!"1".equals(s) && !"3".equals(s)) throw new ApiError(ApiError.REFUSED, "该订单不能删除");
        if ("1".equals(s)) {
            for (JsonElement l : o.getAsJsonArray("lines")) {
                JsonObject spec = call.store.mall.spec(Call.text(l.getAsJsonObject(), "sku"));
                spec.addProperty("InventoryQty", spec.get("InventoryQty").getAsInt() + l.getAsJsonObject().get("qty").getAsInt());
            }
        }
        o.addProperty("state", Mall.DELETED);
        return null;
    }

    /** basedata para1 shopid, para2 bill number: [OrderByMemberDetailBean] of the caller's order. */
    static Object detail(Call call) {
        JsonObject o = call.store.mall.order(call.para(1), call.para(2), call.caller());
        JsonObject d = new JsonObject();
        d.add("orderid", o.get("orderid"));
        d.add("SB002", o.get("SB002"));
        d.addProperty("SHOPID", call.store.mall.shopOf(o));
        d.addProperty("shopname", shopName(call, o));
        d.addProperty("SB023", Mall.goodsAmount(o));
        d.add("SB028", o.get("fare"));
        d.addProperty("SB029", Mall.total(o));
        d.addProperty("SB033", 0.0);
        d.addProperty("UDF12", 0.0);
        d.add("UDF04", o.get("BillSource"));
        d.add("OnLineSendMode", o.get("SendMode"));
        d.addProperty("OnLineAddressDetail", Call.text(o, "address"));
        for (String f : new String[] {"CREATE_DATE", "SB015", "ProcessDate", "confirmdate", "TrackingNo", "fastcompanycode", "transaction_id"}) {
            d.addProperty(f, Call.text(o, f));
        }
        JsonObject t = call.store.mall.traces.getAsJsonObject(Call.text(o, "TrackingNo"));
        d.addProperty("trackinfo", t == null ? "" : Call.text(last(t.getAsJsonArray("Traces")), "AcceptStation"));
        JsonArray goods = new JsonArray();
        for (JsonElement l : o.getAsJsonArray("lines")) goods.add(lineOf(call, l.getAsJsonObject(), true));
        d.add("goodslist", goods);
        JsonArray list = new JsonArray();
        list.add(d);
        return list;
    }

    private static JsonObject last(JsonArray a) {
        return a.get(a.size() - 1).getAsJsonObject();
    }

    /** dataList {ShipperCode, LogisticCode}: the traces kept for a tracking number of the caller's orders. */
    static Object traces(Call call) {
        JsonObject dl = call.data();
        String no = Call.text(dl, "LogisticCode");
        boolean mine = false;
        for (JsonObject o : call.store.mall.orders) {
            if (call.caller() != null && call.caller().no.equals(Call.text(o, "member")) && no.equals(Call.text(o, "TrackingNo"))) mine = true;
        }
        if (!mine) throw new ApiError(ApiError.REFUSED, "运单不存在");
        JsonObject t = call.store.mall.traces.getAsJsonObject(no);
        JsonObject out = t == null ? new JsonObject() : t.deepCopy();
        out.addProperty("LogisticCode", no);
        out.addProperty("Success", t != null);
        out.addProperty("State", t == null ? 0 : 2);
        if (t == null) {
            out.addProperty("Reason", "暂无轨迹信息");
            out.add("Traces", new JsonArray());
        }
        return out;
    }

    /**
     * dataList PayOrderInfo {memberno, orderid, paytype, ...}: the member's unpaid order is paid
     * from a balance, paytype "0" 基珍 (cash), "1" 会员卡 (buycash); its total (computed here) must
     * not pass that balance. The order then waits for processing.
     */
    static Object pay(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "memberno"));
        JsonObject o = call.store.mall.order(dl.get("orderid").getAsInt(), m);
        if (!"1".equals(Call.text(o, "state"))) throw new ApiError(ApiError.REFUSED, "订单已支付");
        String balance = switch (Call.text(dl, "paytype")) {
            case "0" -> "cash";
            case "1" -> "buycash";
            default -> throw new ApiError(ApiError.BAD_REQUEST, "请选择支付方式");
        };
        BigDecimal left = BigDecimal.valueOf(m.num(balance)).subtract(BigDecimal.valueOf(Mall.total(o)));
        if (left.signum() < 0) throw new ApiError(ApiError.REFUSED, "余额不足");
        if ("cash".equals(balance)) m.set("cash", Mall.money(left));
        else m.set("buycash", left.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        o.addProperty("state", "2");
        o.addProperty("SB015", Mall.now());
        o.addProperty("transaction_id", "T" + o.get("orderid").getAsInt() + System.currentTimeMillis() % 100000);
        return null;
    }

    /** The grade of a package order's goods (M002, M003, M004), "" for a mall order. */
    private static String grade(Call call, JsonObject order) {
        return Call.text(call.store.mall.goodsOf(Call.text(Mall.line(order, 0), "sku")), "membergrade");
    }

    /** basedata para1 order id: where the caller's paid order leads, as the message (the package grade). */
    static Object orderJump(Call call) {
        JsonObject o = call.store.mall.order(Integer.parseInt(call.para(1)), call.caller());
        if ("1".equals(Call.text(o, "state"))) throw new ApiError(ApiError.REFUSED, "订单未支付");
        String g = grade(call, o);
        return new BackendServer.Reply(g.isEmpty() ? "成功" : g, null);
    }

    /**
     * basedata para1 member, para2 order id: the one draw of a paid M002/M003 package order, from
     * the prizes of that grade (picked by the order id), kept with the order and its qty credited to
     * the member's counter that its LotteryMode names; a second smash is refused. Answers [LotteryBean].
     */
    static Object smashEggs(Call call) {
        Member m = call.requireMember(call.para(1));
        JsonObject o = call.store.mall.order(Integer.parseInt(call.para(2)), m);
        JsonArray prizes = call.store.mall.prizes.getAsJsonArray(grade(call, o));
        if (prizes == null || "1".equals(Call.text(o, "state"))) throw new ApiError(ApiError.REFUSED, "该订单没有砸金蛋机会");
        if (o.has("lottery")) throw new ApiError(ApiError.REFUSED, "该订单已砸过金蛋");
        int id = o.get("orderid").getAsInt();
        JsonObject draw = prizes.get(id % prizes.size()).getAsJsonObject().deepCopy();
        draw.addProperty("SysID", id);
        o.add("lottery", draw);
        String counter = PRIZE_COUNTERS.get(Call.text(draw, "LotteryMode"));
        m.set(counter, (long) m.num(counter) + draw.get("qty").getAsLong());
        JsonArray list = new JsonArray();
        list.add(draw);
        return list;
    }

    /**
     * Fields content ("shopid-billno "), encrypt: a PNG of the code for a paid order awaiting
     * processing, one 8-pixel square per bit of the content's bytes.
     */
    static Object qrCode(Call call) {
        String content = call.field("content");
        String[] parts = content.trim().split("-", 2);
        boolean known = false;
        for (JsonObject o : call.store.mall.orders) {
            if (parts.length == 2 && parts[1].equals(Call.text(o, "SB002")) && parts[0].equals(call.store.mall.shopOf(o))
                    && "2".equals(Call.text(o, "state"))) known = true;
        }
        if (!known) throw new ApiError(ApiError.REFUSED, "订单不存在");
        return new BackendServer.Raw("image/png", codePng(content));
    }

    /** A PNG of the content's bits, one 8-pixel black square per set bit, in a white border. */
    static byte[] codePng(String content) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        int side = (int) Math.ceil(Math.sqrt(bytes.length * 8.0)), cell = 8;
        BufferedImage img = new BufferedImage((side + 2) * cell, (side + 2) * cell, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int bit = (y / cell - 1) * side + (x / cell - 1);
                boolean inside = x >= cell && y >= cell && x < (side + 1) * cell && y < (side + 1) * cell;
                boolean on = inside && bit < bytes.length * 8 && ((bytes[bit / 8] >> (7 - bit % 8)) & 1) == 1;
                img.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
