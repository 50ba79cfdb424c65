package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * Event "LOGOUT" sent to the Flutter side; its fields are what it carries.
 */
public class JCLogoutEvent extends JCEvent {

    public int reason;

    public JCLogoutEvent(int reason) {
        super("LOGOUT");
        this.reason = reason;
    }
}
