package com.zenrimex.cyvabex.crash;

import android.content.Context;

/**
 * Reports uncaught exceptions to a CrashHandler. The exception is then passed on to the handler
 * that was installed before, so the process still ends as it would without the guard.
 */
public final class CrashGuard {

    private static volatile boolean installed;

    private CrashGuard() {
    }

    /**
     * Only the first call installs; later calls are ignored.
     */
    public static synchronized void install(Context context, final CrashHandler handler) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handler.notifyUncaught(thread, ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
        handler.notifyStart();
    }
}
