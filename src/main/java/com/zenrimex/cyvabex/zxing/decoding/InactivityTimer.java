/*
 * Keeps a single finish task posted on the main looper. Each onActivity call cancels and reposts
 * it, which restarts the countdown, and shutdown cancels it.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanning activity after five minutes without a decode.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        // The Runnable is held in a field because removeCallbacks matches by identity, so a new
        // method reference would not cancel the one already posted.
        this.finishTask = activity::finish;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
