package com.zenrimex.cyvabex.conference;

/**
 * Whether a meeting is going on, asked before a meeting page starts or joins another.
 */
public class ConfEngine {

    private static final String TAG = "ConfEngine";

    private ConfEngine() {
    }

    public static ConfEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isInConf(boolean needLog) {
        return com.zenrimex.cyvabex.manager.ConfManager.getInstance().isInCyvaBexConfCall(needLog, TAG);
    }

    private static class InstanceHolder {
        private static final ConfEngine INSTANCE = new ConfEngine();
    }
}
