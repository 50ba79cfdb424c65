package com.zenrimex.cyvabex.session;

import com.cyvabex.ui.MtcDelegate;
import com.zenrimex.cyvabex.profile.ProfileManager;

/**
 * The session around a sign-in: dropped when an account signs in, refreshed once the client is
 * logged in.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the cached profile, so the next read loads the newly signed-in account.
     */
    public void reset() {
        ProfileManager.reset();
    }

    /**
     * Asks the client to refresh its state from the server.
     */
    public void refresh() {
        MtcDelegate.refresh();
    }
}
