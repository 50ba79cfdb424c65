/*
 * Keeps one shared partial wake lock that holds the CPU awake for at most 30 seconds per acquire.
 * acquireWakeLock creates the lock lazily and releases it first if held, so repeated calls restart
 * the timeout instead of stacking reference-counted holds. releaseWakeLock logs release failures
 * instead of throwing them.
 */
package com.cyvabex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.zenrimex.cyvabex.utils.Logger;

import java.util.concurrent.TimeUnit;

public class WakeLockHelper {
    private static final String TAG = "MtcWakeLock";
    private static final long WAKE_LOCK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    private static PowerManager.WakeLock wakeLock;

    @SuppressLint("Wakelock")
    public static void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    context.getPackageName() + ":MtcWakeLock");
            Logger.info(TAG, "new wake lock");
        } else if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
                Logger.info(TAG, "released");
            } catch (Throwable throwable) {
                Logger.errorWithException(TAG, "release fail", throwable);
            }
        }
        // The timeout lets the lock lapse even if releaseWakeLock is never called.
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        Logger.info(TAG, "acquire");
    }

    /**
     * Does nothing if the lock was never created or is no longer held, for example after its
     * timeout has expired.
     */
    public static void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
                Logger.info(TAG, "released");
            } catch (Throwable throwable) {
                Logger.errorWithException(TAG, "release fail", throwable);
            }
        }
    }
}
