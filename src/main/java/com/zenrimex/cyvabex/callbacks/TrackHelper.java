package com.zenrimex.cyvabex.callbacks;

import android.content.Context;

import com.zenrimex.cyvabex.analytics.EventTracker;

/**
 * Reports page views and button taps of the add-friend screens, each with the tracking path the
 * screen was opened from.
 */
public class TrackHelper {

    public static void trackPage(Context context, String fromPath) {
        EventTracker.trackEventPairs(context, "pageShow", "path", fromPath);
    }

    public static void trackClick(Context context, String fromPath, String action) {
        EventTracker.trackEventPairs(context, "click", "path", fromPath, "action", action);
    }
}
