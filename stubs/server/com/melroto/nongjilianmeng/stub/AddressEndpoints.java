// Part of the backend stand-in (stubs/server) used by the tests and the start; not shipped with the app.
package com.melroto.nongjilianmeng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Addresses and pickup stores: a member's addresses, the region lists and the shop list. */
final class AddressEndpoints {
    /** The fields MemberAddressOperation's dataList carries into a stored address. */
    private static final String[] ADDRESS_FIELDS = {"Contact", "Mobile", "Area", "Address", "DefaultAddr",
            "provcode", "provname", "citycode", "cityname", "borocode", "boroname"};

    private AddressEndpoints() {
    }

    static void register(Map<String, BackendServer.Handler> routes) {
        routes.put("Member/MemberAddressList", AddressEndpoints::addressList);
        routes.put("Member/MemberAddressOperation", AddressEndpoints::addressOperation);
        routes.put("Sys/GetProviceInfo", call -> provinces(call.store));
        routes.put("Sys/GetCityInfo", AddressEndpoints::cities);
        routes.put("Sys/GetTownInfo", AddressEndpoints::towns);
        routes.put("Shop/ShopList", AddressEndpoints::shopList);
    }

    /** basedata para1 = member number; one page of that member's addresses. */
    static Object addressList(Call call) {
        Member m = call.requireMember(call.para(1));
        return call.page(call.store.addresses(m.no));
    }

    /**
     * basedata para1 = Add / Edit / Del; dataList {MemberNo, ID, Contact, ...}. A default address
     * clears the flag on the member's others. Answers the member's addresses after the change.
     */
    static Object addressOperation(Call call) {
        JsonObject dl = call.data();
        Member m = call.requireMember(Call.text(dl, "MemberNo"));
        List<JsonObject> list = call.store.addresses(m.no);
        String action = call.para(1);
        JsonObject address;
        if (action.equals("Add")) {
            address = new JsonObject();
            address.addProperty("ID", String.valueOf(++call.store.lastAddressId));
            list.add(address);
        } else if (action.equals("Edit") || action.equals("Del")) {
            address = list.stream().filter(a -> a.get("ID").getAsString().equals(Call.text(dl, "ID")))
                    .findFirst().orElseThrow(() -> new ApiError(ApiError.REFUSED, "地址不存在"));
            if (action.equals("Del")) {
                list.remove(address);
                return list;
            }
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "未知操作" + action);
        }
        for (String f : ADDRESS_FIELDS) {
            JsonElement v = dl.get(f);
            address.add(f, v == null ? null : v.deepCopy());
        }
        if (Call.text(address, "DefaultAddr").equals("true")) {
            for (JsonObject other : list) {
                if (other != address) other.addProperty("DefaultAddr", false);
            }
        }
        return list;
    }

    static JsonArray provinces(Store store) {
        JsonArray out = new JsonArray();
        for (JsonElement p : store.regions) out.add(without(p.getAsJsonObject(), "cities"));
        return out;
    }

    /** Query provCode; the cities of that province ({cityCode, cityName}). */
    static Object cities(Call call) {
        for (JsonElement p : call.store.regions) {
            JsonObject province = p.getAsJsonObject();
            if (Call.text(province, "provCode").equals(call.field("provCode"))) {
                JsonArray out = new JsonArray();
                for (JsonElement c : province.getAsJsonArray("cities")) out.add(without(c.getAsJsonObject(), "towns"));
                return out;
            }
        }
        throw new ApiError(ApiError.REFUSED, "省份不存在");
    }

    /** Query cityCode; the towns of that city ({boroCode, boroName}). */
    static Object towns(Call call) {
        for (JsonElement p : call.store.regions) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                if (Call.text(c.getAsJsonObject(), "cityCode").equals(call.field("cityCode"))) {
                    return c.getAsJsonObject().getAsJsonArray("towns");
                }
            }
        }
        throw new ApiError(ApiError.REFUSED, "城市不存在");
    }

    private static JsonObject without(JsonObject o, String member) {
        JsonObject copy = o.deepCopy();
        copy.remove(member);
        return copy;
    }

    /**
     * dataList {lat, lng, shopname, property, cityno, townno, orderby}: the shops matching the
     * non-empty filters (name contains shopname), each with its distance in km from (lat, lng);
     * orderby "01" puts the nearest first. One page by basedata.
     */
    static Object shopList(Call call) {
        JsonObject dl = call.data();
        double lat = dl.get("lat").getAsDouble(), lng = dl.get("lng").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : call.store.shops) {
            if (!Call.text(shop, "shopname").contains(Call.text(dl, "shopname"))) continue;
            if (!matches(shop, dl, "property") || !matches(shop, dl, "cityno") || !matches(shop, dl, "townno")) continue;
            JsonObject out = shop.deepCopy();
            double km = distanceKm(lat, lng, shop.get("Latitude").getAsDouble(), shop.get("Longitude").getAsDouble());
            out.addProperty("distance", String.format(java.util.Locale.ROOT, "%.3f", km));
            found.add(out);
        }
        if (Call.text(dl, "orderby").equals("01")) {
            found.sort(Comparator.comparingDouble(s -> Double.parseDouble(s.get("distance").getAsString())));
        }
        return call.page(found);
    }

    private static boolean matches(JsonObject shop, JsonObject query, String field) {
        String wanted = Call.text(query, field);
        return wanted.isEmpty() || wanted.equals(Call.text(shop, field));
    }

    /** Great-circle distance (haversine, earth radius 6371 km). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
