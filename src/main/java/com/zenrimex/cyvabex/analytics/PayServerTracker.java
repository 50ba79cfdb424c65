/*
 * Reports a server-side payment step and its outcome. The type, action, from and product pairs
 * identify the step in both events, so a start and its result can be matched.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Report event: {payServer}
 * Report event: {payServerResult}
 */
public class PayServerTracker {

    public static void reportPayServer(Context context, String type, String action, String from, String product) {
        EventTracker.trackEventPairs(context, "payServer",
                                "type", type,
                                "action", action,
                                "from", from,
                                "product", product);
    }

    /**
     * Success adds result ok to the same four pairs.
     */
    public static void reportPayServerSuccess(Context context, String type, String action, String from, String product) {
        EventTracker.trackEventPairs(context, "payServerResult",
                                "type", type,
                                "action", action,
                                "from", from,
                                "product", product,
                                "result", "ok");
    }

    /**
     * Failure adds result fail and the error text, and error is the only pair that the start event
     * does not have.
     */
    public static void reportPayServerFailure(Context context, String type, String action, String from, String product, String error) {
        EventTracker.trackEventPairs(context, "payServerResult",
                                "type", type,
                                "action", action,
                                "from", from,
                                "product", product,
                                "result", "fail",
                                "error", error);
    }
}
