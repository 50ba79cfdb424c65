/*
 * Holds one shared runner, created lazily under the class lock, that posts work to the main looper
 * or queues it on one background thread.
 */
package com.zenrimex.conference;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs conference tasks: post and postDelayed on the main looper, execute on a background thread.
 */
class TaskRunner {

    private static TaskRunner sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs executed tasks one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    static synchronized TaskRunner getInstance() {
        if (sInstance == null) {
            sInstance = new TaskRunner();
        }
        return sInstance;
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    void postDelayed(Runnable runnable, long delayMillis) {
        // delayMillis counts from now, on the main thread.
        handler.postDelayed(runnable, delayMillis);
    }

    void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
