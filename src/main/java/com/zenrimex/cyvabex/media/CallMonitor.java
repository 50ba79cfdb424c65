package com.zenrimex.cyvabex.media;

import com.zenrimex.cyvabex.manager.CallManager;
import com.cyvabex.ui.CallLauncher;

/**
 * Whether another call holds the microphone, so a new phone-number call has to ask first.
 */
public class CallMonitor {

    private static class InstanceHolder {
        private static final CallMonitor INSTANCE = new CallMonitor();
    }

    public static CallMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * True during a regular phone call or an app call; a ringing incoming app call counts only
     * when includeRinging is set.
     */
    public boolean isBusy(boolean includeRinging) {
        if (CallLauncher.isInCall()) {
            return true;
        }
        CallManager calls = CallManager.getInstance();
        return includeRinging ? calls.isInCall() : calls.checkInCall(false, null);
    }
}
