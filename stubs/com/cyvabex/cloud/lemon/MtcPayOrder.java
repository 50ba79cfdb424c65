package com.cyvabex.cloud.lemon;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's order server behind the payment service (through MtcPayment): the
 * pre-orders of a one-time Alipay (cyvabexAlipayPreOrder) or WeChat Pay (cyvabexWxpayPreOrder)
 * payment. Each request creates an unpaid order for the logged-in account and the product asked
 * for, kept here by its trade number, and answers what the pay SDK needs to start the payment:
 * Alipay's signed order string (orderInfo), WeChat's pay request fields (appid, partnerid,
 * prepayid, package, noncestr, timestamp, sign, out_trade_no). Nothing marks an order paid.
 * It also answers the queries of the plan pages and of the restore at login: cyvabexProduct gives
 * the price of each product asked for (alipayProductIdList or wxpayProductIdList) from the small
 * price table below, as alipayProductInfo (productId, amount) or wxpayProductInfo (productId,
 * totalFee), in yuan; cyvabexActiveSubs gives the account's active products (activeProductId),
 * none, since no order is paid; cyvabexSubscriptionStatus gives isPlus and isPremium false.
 * An answer is MtcPaymentExecuteActionOkNotification with MtcPaymentInformationKey and reason 1;
 * logged out or without a product id, MtcPaymentExecuteActionDidFailNotification.
 */
final class MtcPayOrder {

    /** Unpaid orders by trade number: productId, uid, channel. */
    static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private static int nextOrder = 1;

    /** Prices in yuan by plan and period, as they stand in a product id (com.cyvabex.premium.monthly.iap...). */
    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("premium.monthly", "18");
        PRICES.put("premium.6months", "88");
        PRICES.put("premium.annually", "158");
        PRICES.put("plus.monthly", "12");
        PRICES.put("plus.6months", "58");
        PRICES.put("plus.annually", "98");
        PRICES.put("family.monthly", "30");
        PRICES.put("family.6months", "150");
        PRICES.put("family.annually", "268");
        PRICES.put("kids.month", "15");
        PRICES.put("kids.months6", "68");
        PRICES.put("kids.year", "118");
        PRICES.put("kids.lifetime", "298");
    }

    private MtcPayOrder() {
    }

    static boolean serves(String name) {
        return "cyvabexAlipayPreOrder".equals(name) || "cyvabexWxpayPreOrder".equals(name)
                || "cyvabexProduct".equals(name) || "cyvabexActiveSubs".equals(name)
                || "cyvabexSubscriptionStatus".equals(name);
    }

    static int request(long cookie, String name, String info) {
        synchronized (MtcCloud.class) {
            JSONObject in = parse(info);
            String productId = in.optString("productId");
            boolean query = !name.endsWith("PreOrder");
            if (MtcCloud.cliState == 2 && MtcCloud.self != null && query) {
                MtcCloud.post("MtcPaymentExecuteActionOkNotification", cookie,
                        MtcCloud.json("MtcPaymentInformationKey", answer(name, in)));
                return Mtc.ZOK;
            }
            if (MtcCloud.cliState != 2 || MtcCloud.self == null || productId.isEmpty()) {
                MtcCloud.post("MtcPaymentExecuteActionDidFailNotification", cookie,
                        MtcCloud.json("MtcPaymentInformationKey", MtcCloud.json("reason", "no order")));
                return Mtc.ZOK;
            }
            boolean alipay = "cyvabexAlipayPreOrder".equals(name);
            String tradeNo = String.format("%s%08d", alipay ? "A" : "W", nextOrder++);
            orders.put(tradeNo, MtcCloud.json("productId", productId, "uid", MtcCloud.self.uid,
                    "channel", alipay ? "alipay" : "wxpay"));
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            JSONObject answer;
            if (alipay) {
                String order = "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                        + "&product_id=" + productId + "&timestamp=" + timestamp;
                answer = MtcCloud.json("orderInfo", order + "&sign=" + md5(order), "reason", 1);
            } else {
                String prepayId = "wx" + tradeNo;
                String nonce = md5(tradeNo).substring(0, 16);
                String signed = "appid=" + in.optString("app_id") + "&noncestr=" + nonce
                        + "&package=Sign=WXPay&partnerid=standin&prepayid=" + prepayId + "&timestamp=" + timestamp;
                answer = MtcCloud.json("appid", in.optString("app_id"), "partnerid", "standin", "prepayid", prepayId,
                        "package", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp, "sign", md5(signed),
                        "out_trade_no", tradeNo, "reason", 1);
            }
            MtcCloud.post("MtcPaymentExecuteActionOkNotification", cookie, MtcCloud.json("MtcPaymentInformationKey", answer));
            return Mtc.ZOK;
        }
    }

    private static JSONObject answer(String name, JSONObject in) {
        if ("cyvabexActiveSubs".equals(name)) {
            return MtcCloud.json("activeProductId", "", "reason", 1);
        }
        if ("cyvabexSubscriptionStatus".equals(name)) {
            return MtcCloud.json("isPlus", false, "isPremium", false, "reason", 1);
        }
        boolean alipay = in.has("alipayProductIdList");
        JSONArray products = new JSONArray();
        for (String id : in.optString(alipay ? "alipayProductIdList" : "wxpayProductIdList").split(",")) {
            String[] parts = id.split("\\.");
            String price = parts.length > 3 ? PRICES.get(parts[2] + "." + parts[3]) : null;
            if (price != null) {
                products.put(MtcCloud.json("productId", id, alipay ? "amount" : "totalFee", price));
            }
        }
        return MtcCloud.json(alipay ? "alipayProductInfo" : "wxpayProductInfo", products.toString(), "reason", 1);
    }

    private static JSONObject parse(String info) {
        try {
            return new JSONObject(info);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
