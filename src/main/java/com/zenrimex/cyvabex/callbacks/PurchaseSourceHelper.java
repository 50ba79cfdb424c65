package com.zenrimex.cyvabex.callbacks;

import com.zenrimex.cyvabex.analytics.PayTracker;

/**
 * The "from" of a purchase dialog: the feature that asked for the purchase and the screen it was
 * asked on, joined as PayTracker joins its keys ("phone", "settings" gives "phone.settings").
 * build, create and buildSource are the same call under the names the screens use.
 */
public class PurchaseSourceHelper {

    public static String build(String feature, String screen) {
        return PayTracker.joinKey(feature, screen);
    }

    public static String create(String feature, String screen) {
        return build(feature, screen);
    }

    public static String buildSource(String feature, String screen) {
        return build(feature, screen);
    }
}
