/*
 * Lazily created singleton that runs SDK callbacks on the main thread through a handler bound to
 * the main looper; post queues a task now, and postDelayed queues it after the delay in
 * milliseconds.
 */
package com.zenrimex.cloud;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread the SDK runs its callbacks on: the main looper.
 */
class JCClientThreadImpl {

    private static JCClientThreadImpl sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    static synchronized JCClientThreadImpl getInstance() {
        if (sInstance == null) {
            sInstance = new JCClientThreadImpl();
        }
        return sInstance;
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
