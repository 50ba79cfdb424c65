package com.zenrimex.cyvabex.utils;

import android.os.SystemClock;

/**
 * Click throttler that prevents rapid consecutive operations.
 */
public class ClickThrottle {

    /**
     * Shared by every caller: one accepted click blocks clicks anywhere for 300 ms.
     */
    private static long lastClickTime;

    /**
     * Check if the current click is considered rapid.
     *
     * @return True if the click should be blocked
     */
    public static boolean isRapidClick() {
        long currentTime = SystemClock.elapsedRealtime();
        // A blocked click does not move lastClickTime, so the window always runs from the last
        // accepted click.
        if ((currentTime - lastClickTime) < 300) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
