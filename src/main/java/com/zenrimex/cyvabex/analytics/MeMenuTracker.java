/*
 * reportMeMenuClick always sends name followUs, so it records only that one item; reportRateUs
 * sends a rate_us event with the caller's source.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Me menu tracking utility.
 */
public class MeMenuTracker {

    public static void reportMeMenuClick(android.content.Context context) {
        EventTracker.trackEventPairs(context, "meMenuClick",
                new String[]{"name", "followUs"});
    }

    public static void reportRateUs(Context context, String from) {
        EventTracker.trackEventPairs(context,
                "rate_us",
                new String[]{"from", from});
    }
}
