package com.cyvabex.cloud.lemon;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the app's order server behind the payment service (through MtcPayment): the
 * pre-orders of a one-time Alipay (cyvabexAlipayPreOrder) or WeChat Pay (cyvabexWxpayPreOrder)
 * payment. Each request creates an unpaid order for the logged-in account and the product asked
 * for, kept here by its trade number, and answers what the pay SDK needs to start the payment:
 * Alipay's signed order string (orderInfo), WeChat's pay request fields (appid, partnerid,
 * prepayid, package, noncestr, timestamp, sign, out_trade_no). Nothing marks an order paid.
 * An answer is MtcPaymentExecuteActionOkNotification with MtcPaymentInformationKey and reason 1;
 * logged out or without a product id, MtcPaymentExecuteActionDidFailNotification.
 */
final class MtcPayOrder {

    /** Unpaid orders by trade number: productId, uid, channel. */
    static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private static int nextOrder = 1;

    private MtcPayOrder() {
    }

    static boolean serves(String name) {
        return "cyvabexAlipayPreOrder".equals(name) || "cyvabexWxpayPreOrder".equals(name);
    }

    static int request(long cookie, String name, String info) {
        synchronized (MtcCloud.class) {
            JSONObject in = parse(info);
            String productId = in.optString("productId");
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
