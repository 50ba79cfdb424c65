package com.zenrimex.jcmanager.jcinit.jcevent;

import com.zenrimex.cloud.JCConferenceParticipant;

/**
 * Event "CONFERENCE_PARTP_JOIN" sent to the Flutter side; its fields are what it carries.
 */
public class JCPartpJoinEvent extends JCEvent {

    public JCConferenceParticipant participant;

    public JCPartpJoinEvent(JCConferenceParticipant participant) {
        super("CONFERENCE_PARTP_JOIN");
        this.participant = participant;
    }
}
