/*
 * Reports the payment funnel: a payShow when goods are offered, a payClick when a purchase starts,
 * and one payResult per outcome with result ok, cancel or fail. Every event carries goods under
 * type and the caller's source under from. Click and result events also carry the SKU under action
 * and the item under product.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Payment flow tracking.
 */
public class PayTracker {

    public static void reportPayShow(Context context, String goods, String from) {
        EventTracker.trackEventPairs(context,
                "payShow",
                new String[]{"type", goods,
                        "from", from});
    }

    /**
     * Joins with a dot and no escaping, so joinKey("vip", "month") gives "vip.month", and a null
     * part is written as the text null.
     */
    public static String joinKey(String category, String value) {
        return category + "." + value;
    }

    public static void reportPayClick(Context context, String goods, String paySku, String from, String purchaseItem) {
        EventTracker.trackEventPairs(context,
                "payClick",
                new String[]{
                        "type", goods,
                        "action", paySku,
                        "from", from,
                        "product", purchaseItem
                });
    }

    public static void reportPaySuccess(Context context, String goods, String paySku, String from, String purchaseItem) {
        EventTracker.trackEventPairs(context, "payResult",
                new String[]{
                        "type", goods,
                        "action", paySku,
                        "from", from,
                        "product", purchaseItem,
                        "result", "ok"
                });
    }

    public static void reportPayCancel(Context context, String goods, String paySku, String from, String purchaseItem) {
        EventTracker.trackEventPairs(context, "payResult",
                new String[]{
                        "type", goods,
                        "action", paySku,
                        "from", from,
                        "product", purchaseItem,
                        "result", "cancel"
                });
    }

    /**
     * Only the failure result adds an error pair; cancel is its own result value, separate from
     * fail.
     */
    public static void reportPayFailure(Context context, String goods, String paySku, String from, String purchaseItem, String result) {
        EventTracker.trackEventPairs(context, "payResult",
                new String[]{
                        "type", goods,
                        "action", paySku,
                        "from", from,
                        "product", purchaseItem,
                        "result", "fail",
                        "error", result});
    }
}
