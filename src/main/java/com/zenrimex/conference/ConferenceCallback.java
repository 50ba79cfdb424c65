/*
 * Defines the conference listener that the app implements and maps the event names
 * ConferenceClient reports under onto it. Each forwarding default passes its arguments unchanged
 * and in order to one abstract callback, so an app needs to implement only the abstract set.
 * Overriding a default replaces its forwarding for that event. Six defaults have empty bodies,
 * from onSipInvite to onQuerySingle, so those events reach the app only if it overrides them.
 */
package com.zenrimex.conference;

import java.util.List;

/**
 * Conference events for the app. The abstract methods are the callbacks the app implements;
 * the default methods are the names ConferenceClient reports under, each passing its event on to
 * the callback of the same meaning, or dropping it where the app takes no such event.
 */
public interface ConferenceCallback {

    /**
     * state is the new state and oldState the previous one; onStateChanged keeps that order.
     */
    void onConferenceStateChange(int state, int oldState);

    void onConferenceJoin(boolean result, int reason);

    void onConferenceLeave(int reason);

    void onConferenceParticipantJoin(ConfMember member);

    void onConferenceParticipantLeft(ConfMember member);

    void onConferenceParticipantUpdate(ConfMember member, ConfMember.MemberDiff memberDiff);

    void onConferenceCandidatesChanged(List<String> addList, List<String> removeList);

    /**
     * No default method in this interface forwards to this callback.
     */
    void onConferenceInfoChanged(ConfEventInfo info, ConfMember member, ConfChangeInfo change);

    void onReserveResult(int operationId, boolean result, int reason, ConfInfo2 conferenceInfo);

    void onCancelReserveResult(int operationId, boolean result, int reason);

    void onUpdateReserveResult(int operationId, boolean result, int reason, ConfInfo2 conferenceInfo);

    /**
     * tag is the timestamp of the refresh; removeList holds conference ids as strings rather than
     * ConfInfo2 records.
     */
    void onRefreshReservedConfResult(int operationId, boolean result, int reason, long tag,
                                     List<ConfInfo2> addList, List<ConfInfo2> updateList,
                                     List<String> removeList);

    void onReservedConfChanged(ConfInfo2 info);

    void onQueryReservedConfResult(int operationId, boolean result, int reason, ConfStatusResult statusResult);

    void onQueryGoingConfResult(int operationId, boolean result, int reason, ConfEventInfo curConferenceInfo,
                                List<ConfMember> memberList);

    /**
     * No default method here forwards to this callback or to the ones that follow it through
     * onSendCommandResult.
     */
    void onLockResult(int operationId, boolean result, int reason);

    void onUnlockResult(int operationId, boolean result, int reason);

    void onImportCandidatesResult(int operationId, boolean result, int reason);

    void onInviteResult(int operationId, boolean result, int reason);

    void onKickResult(int operationId, boolean result, int reason);

    void onSetTitleResult(int operationId, boolean result, int reason);

    void onMuteAllResult(int operationId, boolean result, int reason);

    void onSendCommandResult(int operationId, boolean result, int reason);

    void onCommandReceivedResult(ConfCommand cmd);

    void onMessageReceived(String type, String content, String fromUid);

    default void onStateChanged(int newState, int oldState) {
        onConferenceStateChange(newState, oldState);
    }

    /**
     * errorCode arrives as reason; every forwarding default below maps it the same way.
     */
    default void onJoinResult(boolean result, int errorCode) {
        onConferenceJoin(result, errorCode);
    }

    default void onLeave(int errorCode) {
        onConferenceLeave(errorCode);
    }

    default void onMemberJoined(ConfMember member) {
        onConferenceParticipantJoin(member);
    }

    default void onMemberLeft(ConfMember member) {
        onConferenceParticipantLeft(member);
    }

    default void onMemberUpdated(ConfMember member, ConfMember.MemberDiff memberDiff) {
        onConferenceParticipantUpdate(member, memberDiff);
    }

    default void onCandidatesChanged(List<String> addList, List<String> removeList) {
        onConferenceCandidatesChanged(addList, removeList);
    }

    /**
     * info is passed on as it is, so a failed reservation may hand the app whatever
     * ConferenceClient supplied, including null.
     */
    default void onReserve(int operationId, boolean result, int errorCode, ConfInfo2 info) {
        onReserveResult(operationId, result, errorCode, info);
    }

    default void onCancelReserve(int operationId, boolean result, int errorCode) {
        onCancelReserveResult(operationId, result, errorCode);
    }

    /** The update result carries no conference info. */
    default void onUpdateReserve(int operationId, boolean result, int errorCode) {
        onUpdateReserveResult(operationId, result, errorCode, null);
    }

    default void onReserveList(int operationId, boolean result, int errorCode, long timeStamp,
                               List<ConfInfo2> reserveConfs, List<ConfInfo2> canceledConfs,
                               List<String> endedConfs) {
        // The lists map by position: reserveConfs goes to addList, canceledConfs to updateList,
        // and endedConfs to removeList.
        onRefreshReservedConfResult(operationId, result, errorCode, timeStamp, reserveConfs, canceledConfs,
                endedConfs);
    }

    default void onReserveInfo(ConfInfo2 info) {
        onReservedConfChanged(info);
    }

    default void onQueryResult(int operationId, boolean result, int errorCode, ConfStatusResult statusResult) {
        onQueryReservedConfResult(operationId, result, errorCode, statusResult);
    }

    default void onQueryConference(int index, boolean result, int errorCode, ConfEventInfo info,
                                   List<ConfMember> members) {
        // The query's index is handed on as the operation id.
        onQueryGoingConfResult(index, result, errorCode, info, members);
    }

    default void onImportResult(int operationId, boolean result, int errorCode) {
        onImportCandidatesResult(operationId, result, errorCode);
    }

    default void onInvite(int operationId, boolean result, int errorCode) {
        onInviteResult(operationId, result, errorCode);
    }

    default void onCommand(ConfCommand command) {
        onCommandReceivedResult(command);
    }

    default void onMessage(String type, String content, String sender) {
        onMessageReceived(type, content, sender);
    }

    /**
     * Dropped, since no abstract callback takes a SIP invite result; the same holds for the empty
     * defaults below.
     */
    default void onSipInvite(int operationId, boolean result, int errorCode) {
    }

    default void onDelayResult(int operationId, boolean result, int errorCode) {
    }

    default void onChairmanChanged(int operationId, boolean result, int errorCode) {
    }

    default void onMemberExtInfo(int operationId, boolean result, int errorCode) {
    }

    /**
     * The invitation's conference, self and other member's extra information are dropped unless
     * the app overrides this method.
     */
    default void onInviteInfo(ConfEventInfo info, ConfMember self, MemberExt other) {
    }

    default void onQuerySingle(int operationId, boolean result, int errorCode, ConfInfo2 info) {
    }
}
