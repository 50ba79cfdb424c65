/*
 * Remembers per tag when an action was last recorded and reports whether that was under five
 * minutes ago. It uses SystemClock.elapsedRealtime, so wall-clock changes do not matter; times
 * stay in a static map for the life of the process.
 */
package com.zenrimex.cyvabex;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ClickThrottle {

    private static final long intervalMillis = TimeUnit.MINUTES.toMillis(5);
    private static Map<String, Long> lastActionTimes = new HashMap<>();

    public static boolean isWithinInterval(String tag) {
        Long lastActionTime = lastActionTimes.get(tag);
        if (lastActionTime != null) {
            long current = SystemClock.elapsedRealtime();
            return current - lastActionTime < intervalMillis;
        }
        return false;
    }

    public static void recordAction(String tag) {
        long current = SystemClock.elapsedRealtime();
        lastActionTimes.put(tag, current);
    }
}
