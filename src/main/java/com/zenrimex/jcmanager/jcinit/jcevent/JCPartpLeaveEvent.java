package com.zenrimex.jcmanager.jcinit.jcevent;

import com.zenrimex.cloud.JCConferenceParticipant;

/**
 * Event "CONFERENCE_PARTP_LEAVE" sent to the Flutter side; its fields are what it carries.
 */
public class JCPartpLeaveEvent extends JCEvent {

    public JCConferenceParticipant participant;

    public JCPartpLeaveEvent(JCConferenceParticipant participant) {
        super("CONFERENCE_PARTP_LEAVE");
        this.participant = participant;
    }
}
