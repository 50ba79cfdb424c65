/*
 * Tells whether the current thread is the main looper's thread. Unregisters a broadcast receiver
 * while swallowing any Throwable, such as the IllegalArgumentException Android throws for a
 * receiver that was never registered.
 */
package com.zenrimex.cyvabex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;

public class SystemUtils {
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            // ignored
        }
    }
}
