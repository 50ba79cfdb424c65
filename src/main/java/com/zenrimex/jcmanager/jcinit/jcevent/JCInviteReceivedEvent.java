/*
 * Carries a received invite to the Flutter side as three public fields: conference, participant
 * and invite information. JCEvent holds only the type string.
 */
package com.zenrimex.jcmanager.jcinit.jcevent;

import com.zenrimex.cloud.JCConferenceInfo;
import com.zenrimex.cloud.JCConferenceInviteInfo;
import com.zenrimex.cloud.JCConferenceParticipant;

/**
 * Event "INVITE_RECEIVED" sent to the Flutter side; its fields are what it carries.
 */
public class JCInviteReceivedEvent extends JCEvent {

    public JCConferenceInfo conferenceInfo;
    public JCConferenceParticipant participant;
    public JCConferenceInviteInfo inviteInfo;

    /**
     * The three references are stored as given, so a null argument stays null in the event.
     */
    public JCInviteReceivedEvent(JCConferenceInfo conferenceInfo, JCConferenceParticipant participant, JCConferenceInviteInfo inviteInfo) {
        super("INVITE_RECEIVED");
        this.conferenceInfo = conferenceInfo;
        this.participant = participant;
        this.inviteInfo = inviteInfo;
    }
}
