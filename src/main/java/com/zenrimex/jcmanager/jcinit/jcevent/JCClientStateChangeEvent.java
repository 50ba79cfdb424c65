package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * Event "CLIENT_STATE_CHANGE" sent to the Flutter side; its fields are what it carries.
 */
public class JCClientStateChangeEvent extends JCEvent {

    public int state;
    public int errCode;

    public JCClientStateChangeEvent(int state, int errCode) {
        super("CLIENT_STATE_CHANGE");
        this.state = state;
        this.errCode = errCode;
    }
}
