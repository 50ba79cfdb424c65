/*
 * Holds at most one proximity screen-off wake lock in a static field and reports each start and
 * stop to ProximityTracker. acquire does nothing while a lock is held, and release drops the lock
 * so the next acquire creates a new one.
 */
package com.cyvabex.ui;

import android.content.Context;
import android.os.PowerManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.ProximityTracker;
import com.zenrimex.cyvabex.utils.Logger;

public class ProximityLock {
    private static PowerManager.WakeLock wakeLock = null;

    public static void acquire(String tag) {
        if (wakeLock != null) {
            return;
        }
        ProximityTracker.reportProximityStart(tag);
        PowerManager powerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
        // The tag only goes to ProximityTracker; the wake lock always uses the same fixed name.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "CyvaBex:MtcProximity");
        try {
            // If acquire throws, the field stays set, so later acquire calls return early until
            // release is called.
            wakeLock.acquire();
            Logger.info("MtcProximity", "start");
        } catch (Exception e) {
            Logger.errorWithException("MtcProximity", "start fail", e);
        }
    }

    public static void release(String tag) {
        if (wakeLock == null) {
            return;
        }
        ProximityTracker.reportProximityStop(tag);
        try {
            wakeLock.release();
            Logger.info("MtcProximity", "stop");
        } catch (Exception e) {
            Logger.errorWithException("MtcProximity", "stop fail", e);
        }
        // Cleared even when release threw, so the next acquire creates a new lock.
        wakeLock = null;
    }
}
