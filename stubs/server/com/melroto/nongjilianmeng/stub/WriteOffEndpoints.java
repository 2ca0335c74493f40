// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Write-off at a shop (the shop of an order's goods, as in the order's code "shopid-billno"): a
 * paid order waiting for processing (state 2) is consumed there once, which completes it (state 3,
 * with VerifyDate). Only members who run a shop (m004qty > 0) may list and verify.
 */
final class WriteOffEndpoints {
    private WriteOffEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Order/ShopOrderList", WriteOffEndpoints::shopOrderList);
        routes.put("Shop/VerifyBill", WriteOffEndpoints::verifyBill);
    }

    private static void requireShopKeeper(Call call) {
        Member m = call.caller();
        if (m == null) throw new ApiError(ApiError.TOKEN, "token失效，请重新登录");
        if (m.num("m004qty") <= 0) throw new ApiError(ApiError.REFUSED, "没有核销权限");
    }

    /**
     * basedata para1 ShopID, para2 "1" all, "2" paid and waiting to be consumed, "3" consumed;
     * paged, newest first (ShopOrderListBean).
     */
    static Object shopOrderList(Call call) {
        requireShopKeeper(call);
        String shop = call.para(1), tab = call.para(2);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = call.store.mall.orders.size() - 1; i >= 0; i--) {
            JsonObject o = call.store.mall.orders.get(i);
            boolean waiting = "2".equals(Call.text(o, "state")), consumed = o.has("VerifyDate");
            if (!shop.equals(call.store.mall.shopOf(o)) || !(waiting || consumed)) continue;
            if (tab.equals("2") && !waiting || tab.equals("3") && !consumed) continue;
            Member buyer = call.store.member(Call.text(o, "member"));
            JsonObject row = new JsonObject();
            row.addProperty("sb002", Call.text(o, "SB002"));
            row.addProperty("shopid", shop);
            row.addProperty("Amount", String.valueOf(Mall.total(o)));
            row.addProperty("NickName", buyer.str("MS002"));
            row.addProperty("Mobile", buyer.str("MS008"));
            row.addProperty("HeadImg", call.store.imageUrl(buyer.str("minilogo")));
            row.addProperty("Payment", consumed ? "已消费" : "待消费");
            JsonArray detail = new JsonArray();
            for (JsonElement l : o.getAsJsonArray("lines")) {
                JsonObject line = l.getAsJsonObject(), g = call.store.mall.goodsOf(Call.text(line, "sku"));
                JsonObject d = new JsonObject();
                d.addProperty("picaddress1", call.store.imageUrl(Call.text(g, "PicAddress1")));
                d.addProperty("sbp004", Call.text(line, "sku"));
                d.add("sbp005", g.get("ProductName"));
                d.add("sbp009", line.get("qty"));
                d.addProperty("sbp010", Call.text(line, "price"));
                detail.add(d);
            }
            row.add("detail", detail);
            rows.add(row);
        }
        return call.page(rows);
    }

    /** dataList IsEncryption, IsHasTimeStamp, ScanData (the order's code "shopid-billno"), ShopID. */
    static Object verifyBill(Call call) {
        requireShopKeeper(call);
        JsonObject dl = call.data();
        String shop = Call.text(dl, "ShopID");
        String[] code = Call.text(dl, "ScanData").trim().split("-", 2);
        if (code.length < 2 || shop.isEmpty() || !code[0].equals(shop)) throw new ApiError(ApiError.REFUSED, "不是本店订单");
        JsonObject order = call.store.mall.order(shop, code[1]);
        if (order.has("VerifyDate")) throw new ApiError(ApiError.REFUSED, "订单已核销");
        if (!"2".equals(Call.text(order, "state"))) throw new ApiError(ApiError.REFUSED, "该订单不能核销");
        order.addProperty("state", "3");
        order.addProperty("VerifyDate", Mall.now());
        order.addProperty("confirmdate", Mall.now());
        return null;
    }
}
