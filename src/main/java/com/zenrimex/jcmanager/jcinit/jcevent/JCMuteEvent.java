package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * Event "CONFERENCE_MUTE" sent to the Flutter side; its fields are what it carries.
 */
public class JCMuteEvent extends JCEvent {

    public String userId;
    public boolean mute;

    public JCMuteEvent(String userId, boolean mute) {
        super("CONFERENCE_MUTE");
        this.userId = userId;
        this.mute = mute;
    }
}
