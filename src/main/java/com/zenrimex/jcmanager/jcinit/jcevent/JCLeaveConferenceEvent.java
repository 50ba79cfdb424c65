package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * Event "LEAVE_CONFERENCE" sent to the Flutter side; its fields are what it carries.
 */
public class JCLeaveConferenceEvent extends JCEvent {

    public int reason;

    public JCLeaveConferenceEvent(int reason) {
        super("LEAVE_CONFERENCE");
        this.reason = reason;
    }
}
