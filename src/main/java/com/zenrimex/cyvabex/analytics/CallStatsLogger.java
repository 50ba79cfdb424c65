package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Analytics events of phone-number calls ("outCall"): where the call was started from, when it
 * began talking and how it ended.
 */
public class CallStatsLogger {

    private static final String EVENT = "outCall";

    public static void trackEntry(Context context, String pageName) {
        EventTracker.trackEventPairs(context, EVENT, "entry", String.valueOf(pageName));
    }

    public static void trackTalking(Context context, String countryCode) {
        EventTracker.trackEventPairs(context, EVENT, "talking", String.valueOf(countryCode));
    }

    /**
     * @param reason   who ended it: "self", "peer", "server" or "fail"
     * @param stage    how far the call got
     * @param duration milliseconds of talking, 0 when it never talked
     */
    public static void trackEnd(Context context, String reason, String stage, long duration, String countryCode) {
        EventTracker.trackEventPairs(context, EVENT,
                "end", String.valueOf(reason),
                "stage", String.valueOf(stage),
                "duration", String.valueOf(duration / 1000),
                "country", String.valueOf(countryCode));
    }
}
