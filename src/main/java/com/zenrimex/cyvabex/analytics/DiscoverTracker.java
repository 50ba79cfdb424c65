package com.zenrimex.cyvabex.analytics;

import android.content.Context;

public class DiscoverTracker {

    /**
     * Only items 2, 3, 5 and 7 have names; any other value reports "unknown".
     */
    public static void reportDiscoverItemClick(Context context, int item) {
        String value;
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
