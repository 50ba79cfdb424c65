/*
 * Callbacks a media channel client implements to hear about joining, stopping and leaving a
 * channel, participant arrivals, departures and updates, channel state and property changes,
 * received messages, and query results with their success flag and error code.
 */
package com.zenrimex.cloud;

public interface JCMediaChannelCallback {

    void onJoin(boolean success, int statusCode, String reason);

    void onStop(boolean success, int statusCode);

    void onLeave(int reason, String extra);

    void onParticipantJoin(JCMediaChannelParticipant participant);

    void onParticipantLeft(JCMediaChannelParticipant participant);

    void onParticipantUpdate(JCMediaChannelParticipant participant, JCMediaChannelParticipant.ChangeParam changeParam);

    void onMediaChannelStateChange(int newState, int reason);

    void onMediaChannelPropertyChange(JCMediaChannel.PropChangeParam changeParam);

    void onMessageReceive(String messageId, String content, String extra);

    void onQuery(int type, boolean success, int err, JCMediaChannelQueryInfo queryInfo);
}
