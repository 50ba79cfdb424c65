package com.zenrimex.cloud;

/**
 * Client events: login result, logout and client state changes.
 */
public interface JCClientCallback {

    void onLogin(boolean result, int reason);

    void onLogout(int reason);

    void onClientStateChange(int state, int oldState);
}
