package com.zenrimex.jcmanager.jcinit.jcevent;

import com.zenrimex.cloud.JCConferenceParticipant;

/**
 * Event "CONFERENCE_PARTP_UPDATE" sent to the Flutter side; its fields are what it carries.
 */
public class JCPartpUpdateEvent extends JCEvent {

    public JCConferenceParticipant participant;
    public JCConferenceParticipant.ChangedParam changedParam;

    public JCPartpUpdateEvent(JCConferenceParticipant participant, JCConferenceParticipant.ChangedParam changedParam) {
        super("CONFERENCE_PARTP_UPDATE");
        this.participant = participant;
        this.changedParam = changedParam;
    }
}
