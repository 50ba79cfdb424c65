package com.zenrimex.cyvabex.login.account;

/**
 * Login state change that MtcDelegate posts on RxBus; its fields are what it carries.
 */
public class LoginStateEvent {

    public final int state;
    public final int statCode;

    public LoginStateEvent(int state, int statCode) {
        this.state = state;
        this.statCode = statCode;
    }

    /**
     * The new login state: 16 logged in, 15 and 19 failed.
     */
    public int getEventType() {
        return state;
    }

    public int getErrorCode() {
        return statCode;
    }
}
