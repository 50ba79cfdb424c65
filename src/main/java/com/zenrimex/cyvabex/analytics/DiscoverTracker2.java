package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Discover tab tracking.
 */
public class DiscoverTracker2 {
    /**
     * Set before the event is sent, so only the first call per process reports.
     */
    private static boolean opened = false;

    public static void reportDiscoverOpened(Context context) {
        if (opened) return;
        opened = true;

        EventTracker.trackEventPairs(context,
                "discoverOpened", new String[0]);
    }
}
