package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * Event "CONFERENCE_CHANGE_CHAIRMAN" sent to the Flutter side; its fields are what it carries.
 */
public class JCChangeChairmanEvent extends JCEvent {

    public String previousChairmanUserId;
    public String currentChairmanUserId;

    public JCChangeChairmanEvent(String previousChairmanUserId, String currentChairmanUserId) {
        super("CONFERENCE_CHANGE_CHAIRMAN");
        this.previousChairmanUserId = previousChairmanUserId;
        this.currentChairmanUserId = currentChairmanUserId;
    }
}
