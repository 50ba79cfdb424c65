/*
 * Reports the Discover tab being opened and clicks on its items.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Discover tab tracking.
 */
public class DiscoverTracker {
    /**
     * This static flag is set on the first open, so later calls send nothing until the process
     * restarts, because nothing resets it.
     */
    private static boolean opened = false;

    public static void reportDiscoverOpened(Context context) {
        if (opened) return;
        opened = true;

        EventTracker.trackEventPairs(context,
                "discoverOpened", new String[0]);
    }

    public static void reportDiscoverItemClick(Context context, int item) {
        String value;
        // Only item codes 2, 3, 5 and 7 have names, and every other code, including 0, is reported
        // as unknown.
        switch (item) {
            case 2:
                value = "meeting";
                break;
            case 3:
                value = "out";
                break;
            case 5:
                value = "qrCode";
                break;
            case 7:
                value = "invite";
                break;
            default:
                value = "unknown";
                break;
        }
        EventTracker.trackEventPairs(context, "discoverItemClick",
                "item", value);
    }
}
