/*
 * Reports the start and outcome of two login flows, oneLogin and onePass, each as a start event
 * followed by a result event.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Related event: {oneLoginStart}
 * Related event: {oneLoginResult}
 * Related event: {onePassStart}
 * Related event: {onePassResult}
 */
public class OneLoginTracker {

    public static void reportOneLoginStart(Context context) {
        EventTracker.trackEventPairs(context, "oneLoginStart");
    }

    /**
     * The error argument is sent as result and why is sent as message, both passed through as
     * given.
     */
    public static void reportOneLoginResult(Context context, String error, String why) {
        EventTracker.trackEventPairs(context, "oneLoginResult",
                "result", error,
                "message", why);
    }

    public static void reportOnePassStart(Context context) {
        EventTracker.trackEventPairs(context, "onePassStart");
    }

    public static void reportOnePassResult(Context context, String error, String why) {
        EventTracker.trackEventPairs(context, "onePassResult",
                "result", error,
                "message", why);
    }
}
