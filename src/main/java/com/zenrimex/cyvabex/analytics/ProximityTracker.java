/*
 * Sends proximityStart and proximityStop events tagged with the caller's source, using
 * App.getInstance() instead of a context supplied by the caller.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;

/**
 * Proximity sensor tracking.
 */
public class ProximityTracker {

    public static void reportProximityStart(String from) {
        EventTracker.trackEventPairs(App.getInstance(), "proximityStart",
                new String[]{"from", from});
    }

    public static void reportProximityStop(String from) {
        EventTracker.trackEventPairs(App.getInstance(), "proximityStop",
                new String[]{"from", from});
    }
}
