package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Events for outbound calls: call placed, talking, and terminated.
 */
public class OutCallTracker {
    /**
     * Report when a outbound call is made.
     */
    public static void reportOutCall(Context context, String from, String toType, String ujCurrentUser) {
        EventTracker.trackEventPairs(context,
                "outCall",
                new String[]{"from", from,
                        "to", toType,
                        "cyvabex", ujCurrentUser});
    }

    /**
     * Report when a outbound call is talking.
     */
    public static void reportOutCallTalking(Context context, String toType) {
        // toType is sent under the key "country".
        EventTracker.trackEventPairs(context,
                "outCallTalking",
                new String[]{"country", toType});
    }

    /**
     * Report when outbound call is terminated.
     *
     * @param durationMillis The duration of the call in milliseconds
     */
    public static void reportOutCallTermed(Context context, String finishFrom, String state, long durationMillis, String description) {
        // talkingTime is in whole minutes, truncated. For example, 119000 ms gives 1, and anything
        // under 60000 ms gives 0.
        EventTracker.trackEventPairs(context,
                "outCallTermed",
                new String[]{"from", finishFrom,
                        "state", state,
                        "talkingTime", String.valueOf(durationMillis / 60L / 1000L),
                        "country", description});
    }
}
