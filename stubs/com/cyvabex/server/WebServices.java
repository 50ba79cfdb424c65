/*
 * Answers each routed request from fixed local tables and from static order, membership and
 * certification records, not from the real services. register adds the routes to ApiServer, and
 * reset empties the records and starts order numbers again at 1. The order and certification
 * handlers run under the class lock through locked, the same lock the synchronized test hooks
 * hold.
 */
package com.cyvabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-ins, part of ApiServer, for the web APIs the app calls besides its account API: the GIF
 * search (Giphy: /v1/gifs/search and /trending over a small local set of GIFs), the place search
 * (Google Places web service under /maps/api/place/, over a small local set of places), the meeting
 * membership orders (/userorder/..., /usermenber/info, /product/info) and the real-name
 * certification (/legalize/...). Orders stay unpaid and nobody is a meeting member unless a test
 * calls setConfMember; a submission stays under review until a test reviews it (reviewPerson).
 */
public class WebServices {

    /** id, title, rating of each local GIF; rating "y" is fit for kids, "g" for all others. */
    private static final String[][] GIFS = {
            {"gif1", "happy cat dance", "y"},
            {"gif2", "thumbs up", "y"},
            {"gif3", "birthday cake candles", "y"},
            {"gif4", "happy dog running", "g"},
            {"gif5", "facepalm", "g"},
    };

    /** place_id, name, lat, lng, vicinity of each local place. */
    private static final String[][] PLACES = {
            {"place1", "Central Station", "39.9042", "116.4074", "1 Station Road"},
            {"place2", "City Library", "39.9060", "116.4100", "12 Book Street"},
            {"place3", "Harbour Museum", "31.2304", "121.4737", "3 Quay Lane"},
    };

    private static final String PRODUCT_PLATFORM = "common";

    private static final List<JsonObject> sOrders = new ArrayList<>();
    private static final Map<String, Long> sConfMembers = new HashMap<>();
    private static final Map<String, JsonObject> sPersonCertifications = new HashMap<>();
    private static final Map<String, List<JsonObject>> sCompanyCertifications = new HashMap<>();
    private static int sNextOrder = 1;

    /** Makes uid a meeting member until expireTime (ms), as a paid order would. */
    public static synchronized void setConfMember(String uid, long expireTime) {
        sConfMembers.put(uid, expireTime);
    }

    /** The reviewer's decision on the person submission made with this mobile: 1 verified, 2 refused. */
    public static synchronized void reviewPerson(String mobile, int status) {
        JsonObject record = sPersonCertifications.get(mobile);
        if (record != null) record.addProperty("status", status);
    }

    static synchronized void reset() {
        sOrders.clear();
        sConfMembers.clear();
        sPersonCertifications.clear();
        sCompanyCertifications.clear();
        sNextOrder = 1;
    }

    static void register() {
        ApiServer.route("/v1/gifs/search", (q, b) -> gifs(q, q.get("q")));
        ApiServer.route("/v1/gifs/trending", (q, b) -> gifs(q, null));
        ApiServer.route("/maps/api/place/nearbysearch/json", (q, b) -> nearby(q));
        ApiServer.route("/maps/api/place/queryautocomplete/json", (q, b) -> autocomplete(q));
        ApiServer.route("/maps/api/place/findplacefromtext/json", (q, b) -> findPlace(q));
        ApiServer.route("/maps/api/place/details/json", (q, b) -> details(q));
        ApiServer.route("/userorder/create", (q, b) -> locked(() -> createOrder(b)));
        ApiServer.route("/usermenber/info", (q, b) -> locked(() -> memberInfo(b)));
        ApiServer.route("/product/info", (q, b) -> locked(() -> products(b)));
        ApiServer.route("/userorder/orderlist", (q, b) -> locked(() -> orderList(b)));
        ApiServer.route("/userorder/pay", (q, b) -> locked(() -> pay(b)));
        ApiServer.route("/userorder/deleteorder", (q, b) -> locked(() -> deleteOrder(b)));
        ApiServer.route("/legalize/status", (q, b) -> locked(() -> certificationStatus(b)));
        ApiServer.route("/legalize/info/receive", (q, b) -> locked(() -> receiveCertification(b)));
    }

    private static ApiServer.Reply locked(AccountService.Answer answer) {
        synchronized (WebServices.class) {
            return ApiServer.Reply.json(answer.get());
        }
    }

    // ---- GIFs ----

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * GIFs whose title holds every word of text (all GIFs when text is null), fit for the asked
     * rating, paged by limit and offset. Without api_key the reply is 401, as Giphy's.
     */
    private static ApiServer.Reply gifs(Map<String, String> query, String text) {
        JsonObject meta = new JsonObject();
        JsonObject reply = new JsonObject();
        // Any non-empty api_key is accepted here, whereas Giphy also rejects a key it does not
        // know.
        if (query.get("api_key") == null || query.get("api_key").isEmpty()) {
            meta.addProperty("status", 401);
            meta.addProperty("msg", "No API key found in request");
            reply.add("meta", meta);
            return new ApiServer.Reply(401, ApiServer.GSON.toJson(reply), null);
        }
        boolean kids = "y".equals(query.get("rating"));
        List<String[]> found = new ArrayList<>();
        for (String[] gif : GIFS) {
            if (kids && !"y".equals(gif[2])) continue;
            if (text != null && !containsWords(gif[1], text)) continue;
            found.add(gif);
        }
        int limit = intParam(query, "limit", 25);
        int offset = intParam(query, "offset", 0);
        JsonArray data = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            String[] gif = found.get(i);
            String url = ApiServer.url() + "/media/" + gif[0] + ".gif";
            JsonObject image = new JsonObject();
            image.addProperty("url", url);
            // Width, height and size go out as JSON numbers here, while Giphy's image objects give
            // them as strings. All six renditions share this one 200-by-200 object.
            image.addProperty("width", 200);
            image.addProperty("height", 200);
            image.addProperty("size", 1024);
            JsonObject images = new JsonObject();
            for (String size : new String[]{"fixed_height", "fixed_height_small", "fixed_width",
                    "fixed_width_small", "original", "preview_gif"}) {
                images.add(size, image);
            }
            JsonObject item = new JsonObject();
            item.addProperty("type", "gif");
            item.addProperty("id", gif[0]);
            item.addProperty("title", gif[1]);
            item.addProperty("rating", gif[2]);
            item.addProperty("url", url);
            item.add("images", images);
            data.add(item);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        pagination.addProperty("total_count", found.size());
        meta.addProperty("status", 200);
        meta.addProperty("msg", "OK");
        reply.add("data", data);
        reply.add("pagination", pagination);
        reply.add("meta", meta);
        return ApiServer.Reply.json(reply);
    }

    private static boolean containsWords(String title, String text) {
        for (String word : text.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!title.contains(word)) return false;
        }
        return true;
    }

    // ---- places ----

    private static JsonObject place(String[] place) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", Double.parseDouble(place[2]));
        location.addProperty("lng", Double.parseDouble(place[3]));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject item = new JsonObject();
        item.addProperty("place_id", place[0]);
        item.addProperty("name", place[1]);
        item.addProperty("vicinity", place[4]);
        item.addProperty("formatted_address", place[4]);
        item.add("geometry", geometry);
        return item;
    }

    /** Google's own reply when the key is missing, or null when there is a key. */
    private static ApiServer.Reply denied(Map<String, String> query) {
        // Any non-empty key passes here, while Google also answers REQUEST_DENIED for a key it
        // does not accept.
        if (query.get("key") != null && !query.get("key").isEmpty()) return null;
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "REQUEST_DENIED");
        reply.addProperty("error_message", "You must use an API key to authenticate each request.");
        return ApiServer.Reply.json(reply);
    }

    private static ApiServer.Reply placesReply(String listName, JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.add(listName, items);
        reply.addProperty("status", items.size() == 0 ? "ZERO_RESULTS" : "OK");
        return ApiServer.Reply.json(reply);
    }

    /** Distance in metres between two points on the earth. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static ApiServer.Reply nearby(Map<String, String> query) {
        ApiServer.Reply denied = denied(query);
        if (denied != null) return denied;
        // Only location and radius are read: keyword, type and rankby are ignored. Hits come in
        // table order with no next_page_token, and a missing radius means 1000 m instead of an
        // error.
        String[] latLng = String.valueOf(query.get("location")).split(",");
        if (latLng.length != 2) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "INVALID_REQUEST");
            return ApiServer.Reply.json(reply);
        }
        double lat = Double.parseDouble(latLng[0].trim());
        double lng = Double.parseDouble(latLng[1].trim());
        int radius = intParam(query, "radius", 1000);
        JsonArray results = new JsonArray();
        for (String[] place : PLACES) {
            if (distance(lat, lng, Double.parseDouble(place[2]), Double.parseDouble(place[3])) <= radius) {
                results.add(place(place));
            }
        }
        return placesReply("results", results);
    }

    private static ApiServer.Reply autocomplete(Map<String, String> query) {
        ApiServer.Reply denied = denied(query);
        if (denied != null) return denied;
        JsonArray predictions = new JsonArray();
        String input = String.valueOf(query.get("input")).toLowerCase(Locale.ROOT);
        for (String[] place : PLACES) {
            if (!place[1].toLowerCase(Locale.ROOT).contains(input)) continue;
            JsonObject prediction = new JsonObject();
            prediction.addProperty("place_id", place[0]);
            prediction.addProperty("description", place[1] + ", " + place[4]);
            predictions.add(prediction);
        }
        return placesReply("predictions", predictions);
    }

    /**
     * inputtype is never read here, though Google requires it. Each candidate also carries every
     * place field, whatever the fields parameter asks for.
     */
    private static ApiServer.Reply findPlace(Map<String, String> query) {
        ApiServer.Reply denied = denied(query);
        if (denied != null) return denied;
        JsonArray candidates = new JsonArray();
        String input = String.valueOf(query.get("input")).toLowerCase(Locale.ROOT);
        for (String[] place : PLACES) {
            if (place[1].toLowerCase(Locale.ROOT).contains(input)) candidates.add(place(place));
        }
        return placesReply("candidates", candidates);
    }

    private static ApiServer.Reply details(Map<String, String> query) {
        ApiServer.Reply denied = denied(query);
        if (denied != null) return denied;
        JsonObject reply = new JsonObject();
        for (String[] place : PLACES) {
            // Only the parameter name placeid is read, so a request that names the place with
            // place_id, the name Google's details service documents, gets NOT_FOUND here.
            if (place[0].equals(query.get("placeid"))) {
                reply.add("result", place(place));
                reply.addProperty("status", "OK");
                return ApiServer.Reply.json(reply);
            }
        }
        reply.addProperty("status", "NOT_FOUND");
        return ApiServer.Reply.json(reply);
    }

    // ---- meeting membership ----

    private static JsonObject coded(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject sku() {
        JsonObject sku = new JsonObject();
        sku.addProperty("skuId", 1);
        sku.addProperty("productId", 1);
        sku.addProperty("productCode", 100);
        sku.addProperty("skuName", "Meeting monthly");
        sku.addProperty("skuDesc", "30 days");
        sku.addProperty("skuTime", 30);
        sku.addProperty("skuLevel", 1);
        sku.addProperty("priceAmount", 9.99f);
        sku.addProperty("discountPriceAmount", 9.99f);
        sku.addProperty("maxSender", 9);
        sku.addProperty("personLimit", 100);
        sku.addProperty("platform", PRODUCT_PLATFORM);
        sku.addProperty("platformProductId", "meeting_monthly");
        sku.addProperty("status", "1");
        return sku;
    }

    private static JsonObject product() {
        JsonArray skus = new JsonArray();
        skus.add(sku());
        JsonObject product = new JsonObject();
        product.addProperty("productId", 1);
        product.addProperty("productName", "Meeting membership");
        product.addProperty("productDesc", "Longer and larger meetings");
        product.addProperty("productCopywriting", "Meet without limits");
        product.addProperty("status", 1);
        product.add("productSkuEntities", skus);
        product.add("rightsInfoEntities", new JsonArray());
        return product;
    }

    private static JsonObject products(JsonObject body) {
        JsonArray list = new JsonArray();
        if (PRODUCT_PLATFORM.equals(ApiServer.str(body, "platform"))) list.add(product());
        return coded(0, "ok", list);
    }

    private static JsonObject createOrder(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        if (uid == null || !body.has("skuId")) return coded(1000, "uid or sku missing", null);
        if (body.get("skuId").getAsInt() != 1) return coded(1001, "unknown sku", null);
        JsonObject order = new JsonObject();
        String orderId = "order" + sNextOrder++;
        order.addProperty("orderId", orderId);
        order.addProperty("id", sOrders.size() + 1);
        order.addProperty("uid", uid);
        order.addProperty("orderName", "Meeting membership");
        order.addProperty("productName", "Meeting membership");
        order.addProperty("skuName", "Meeting monthly");
        order.addProperty("productCode", 100);
        order.addProperty("priceAmount", 9.99f);
        order.addProperty("payPlatform", ApiServer.str(body, "payPlatform"));
        order.addProperty("createTime", System.currentTimeMillis());
        order.addProperty("skuTime", 30);
        order.addProperty("status", 0);
        sOrders.add(order);
        return coded(0, "ok", new com.google.gson.JsonPrimitive(orderId));
    }

    private static JsonObject findOrder(String orderId) {
        for (JsonObject order : sOrders) {
            if (order.get("orderId").getAsString().equals(orderId)) return order;
        }
        return null;
    }

    /**
     * Starts the payment of an order: the answer is the token the payment platform takes. The
     * order itself stays unpaid (status 0); the platform decides.
     */
    private static JsonObject pay(JsonObject body) {
        JsonObject order = findOrder(ApiServer.str(body, "orderId"));
        if (order == null) return coded(1001, "unknown order", null);
        return coded(0, "ok", new com.google.gson.JsonPrimitive("token-" + order.get("orderId").getAsString()));
    }

    private static JsonObject deleteOrder(JsonObject body) {
        JsonObject order = findOrder(ApiServer.str(body, "orderId"));
        if (order == null) return coded(1001, "unknown order", null);
        sOrders.remove(order);
        return coded(0, "ok", new com.google.gson.JsonPrimitive(order.get("orderId").getAsString()));
    }

    private static JsonObject orderList(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        int pageNum = body.has("pageNum") ? body.get("pageNum").getAsInt() : 1;
        int pageSize = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : sOrders) {
            if (order.get("uid").getAsString().equals(uid)) mine.add(order);
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pageNum - 1) * pageSize); i < mine.size() && page.size() < pageSize; i++) {
            page.add(mine.get(i));
        }
        return coded(0, "ok", page);
    }

    /** The member's record, or data null for anyone who is no member (or no longer one). */
    private static JsonObject memberInfo(JsonObject body) {
        String uid = ApiServer.str(body, "uid");
        Long expireTime = uid == null ? null : sConfMembers.get(uid);
        if (expireTime == null || expireTime < System.currentTimeMillis()) return coded(0, "ok", null);
        JsonObject productInfo = product();
        productInfo.remove("productSkuEntities");
        productInfo.remove("rightsInfoEntities");
        JsonObject info = new JsonObject();
        info.addProperty("uid", uid);
        info.addProperty("id", 1);
        info.addProperty("expireTime", expireTime);
        info.addProperty("status", 1);
        info.addProperty("periodStatus", 0);
        info.add("productInfoEntity", productInfo);
        info.add("productSkuEntity", sku());
        info.add("rightsInfoEntities", new JsonArray());
        return coded(0, "ok", info);
    }

    // ---- real-name certification ----

    /** The submissions made with this mobile: person (status 0, under review) and companies. */
    private static JsonObject certificationStatus(JsonObject body) {
        String mobile = ApiServer.str(body, "mobile");
        if (mobile == null) return coded(1000, "mobile missing", null);
        JsonObject data = new JsonObject();
        data.add("legalizePersonInfo", sPersonCertifications.get(mobile));
        JsonArray companies = new JsonArray();
        for (JsonObject company : sCompanyCertifications.getOrDefault(mobile, new ArrayList<>())) companies.add(company);
        data.add("legalizeCompanyInfo", companies);
        return coded(0, "ok", data);
    }

    /**
     * Takes a person's submission (with "mobile") or a company's (with "companyName" and
     * "submitterMobile"); it is kept under review (status 0).
     */
    private static JsonObject receiveCertification(JsonObject body) {
        String company = ApiServer.str(body, "companyName");
        String mobile = ApiServer.str(body, company != null ? "submitterMobile" : "mobile");
        if (mobile == null) return coded(1000, "mobile missing", null);
        JsonObject record = body.deepCopy();
        record.addProperty("status", 0);
        record.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        if (company != null) {
            sCompanyCertifications.computeIfAbsent(mobile, k -> new ArrayList<>()).add(record);
        } else {
            sPersonCertifications.put(mobile, record);
        }
        return coded(0, "ok", new com.google.gson.JsonPrimitive("received"));
    }
}
