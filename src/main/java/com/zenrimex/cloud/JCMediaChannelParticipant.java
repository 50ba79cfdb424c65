package com.zenrimex.cloud;

/**
 * Participant of a media channel: only its change set is used.
 */
public class JCMediaChannelParticipant {

    /** What changed in a participant. */
    public static class ChangeParam {
    }
}
