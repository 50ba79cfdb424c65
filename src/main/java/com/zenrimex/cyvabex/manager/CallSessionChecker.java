package com.zenrimex.cyvabex.manager;

/**
 * Tells whether a call is going on, for the background report in App.
 */
public class CallSessionChecker {

    private static final CallSessionChecker instance = new CallSessionChecker();

    public static CallSessionChecker getInstance() {
        return instance;
    }

    public boolean isActive() {
        return CallManager.getInstance().isInCall();
    }
}
