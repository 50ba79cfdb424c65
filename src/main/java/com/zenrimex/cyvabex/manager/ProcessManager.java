/*
 * Counts active start reasons with an atomic counter. hitStart increments it; hitStop decrements
 * it and then asks App whether to report the background state. isActive is true while the count is
 * above 0.
 */
package com.zenrimex.cyvabex.manager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class ProcessManager {

    private static final String TAG = "MtcProcessManager";

    private ProcessManager() {
    }

    private AtomicInteger hitCount = new AtomicInteger();

    public void hitStart(String reason) {
        Logger.info(TAG, "hit start:" + hitCount.incrementAndGet() + ", " + reason);
    }

    public void hitStop(String reason) {
        Logger.info(TAG, "hit stop:" + hitCount.decrementAndGet() + ", " + reason);
        App.maybeReportBackground(App.getInstance());
    }

    /**
     * Example: two starts and one stop leave 1, which is active. A stop with no matching start
     * takes the count below 0, and isActive stays false until starts outnumber stops again.
     */
    public boolean isActive() {
        return hitCount.get() > 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Singleton
    ///////////////////////////////////////////////////////////////////////////

    private static class InstanceHolder {
        private static final ProcessManager INSTANCE = new ProcessManager();
    }

    public static ProcessManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
