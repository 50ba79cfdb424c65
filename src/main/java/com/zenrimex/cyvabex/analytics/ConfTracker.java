/*
 * Reports the conference lifecycle: starting, retrying and joining a meeting, accepting, sending
 * and receiving invitations, ending it, and screen sharing. The start, retry, join, rejoin and
 * accept attempts all share the confJoin event and are told apart by the action value, and their
 * outcomes share confJoinResult with the same action. The conference type is discover when the
 * ConfInfo uid is empty and group otherwise. Result durations come from the ConfInfo join base
 * time through getElapsed, so that time must be set before a result is reported, or the duration
 * is 0.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

/**
 * Related events: {confJoin}
 * Related events: {confJoinResult}
 * Related event: {confInvite}
 * Related event: {confInviteResult}
 * Related event: {confReceived}
 * Related event: {confReceivedResult}
 * Related event: {confEnd}
 * Related event: {confScreenShareStart}
 * Related event: {confScreenShareStop}
 */

public class ConfTracker {

    /**
     * count is the participant list size minus one, so a list of four reports 3 and an empty list
     * reports -1. getParticipants() must not return null.
     */
    public static void reportConfJoin(Context context, ConfInfo info) {
        EventTracker.trackEventPairs(context, "confJoin",
                "action", "start",
                "type", TextUtils.isEmpty(info.getUid()) ? "discover" : "group",
                "count", String.valueOf(info.getParticipants().size() - 1));
    }

    /**
     * duration is in seconds
     */
    public static void reportConfJoinResult(Context context, ConfInfo conf, boolean success, int error) {
        // Both branches send the same action, type and duration. On failure, result becomes fail
        // and the error code is added as a string.
        if (success) {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "start",
                    "type", TextUtils.isEmpty(conf.getUid()) ? "discover" : "group",
                    "duration", getElapsed(conf),
                    "result", "ok");
        } else {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "start",
                    "type", TextUtils.isEmpty(conf.getUid()) ? "discover" : "group",
                    "duration", getElapsed(conf),
                    "result", "fail",
                    "error", String.valueOf(error));
        }
    }


    /**
     * Has the same shape as reportConfJoin, but action is retry.
     */
    public static void reportConfRejoin(Context context, ConfInfo info) {
        EventTracker.trackEventPairs(context, "confJoin",
                "action", "retry",
                "type", TextUtils.isEmpty(info.getUid()) ? "discover" : "group",
                "count", String.valueOf(info.getParticipants().size() - 1));
    }

    /**
     * duration is in seconds
     */
    public static void reportConfRejoinResult(Context context, ConfInfo conf, boolean success, int error) {
        if (success) {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "retry",
                    "type", TextUtils.isEmpty(conf.getUid()) ? "discover" : "group",
                    "duration", getElapsed(conf),
                    "result", "ok");
        } else {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "retry",
                    "type", TextUtils.isEmpty(conf.getUid()) ? "discover" : "group",
                    "duration", getElapsed(conf),
                    "result", "fail",
                    "error", String.valueOf(error));
        }
    }

    /**
     * Unlike the reports built from ConfInfo, the type here comes from the caller's flag, and no
     * count is sent.
     */
    public static void reportConfJoinAction(Context context, boolean group) {
        EventTracker.trackEventPairs(context, "confJoin",
                "action", "join",
                "type", group ? "group" : "discover");
    }

    public static void reportConfRejoinAction(Context context, boolean group) {
        EventTracker.trackEventPairs(context, "confJoin",
                "action", "rejoin",
                "type", group ? "group" : "discover");
    }

    /**
     * Reports the outcome of the join action. The action is fixed to join, and the other fields
     * follow the same rules as reportConfJoinResult.
     */
    public static void reportConfJoinActionResult(Context context, ConfInfo conf, boolean success, int error) {
        if (success) {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "join",
                    "type", TextUtils.isEmpty(conf.getUid()) ? "discover" : "group",
                    "duration", getElapsed(conf),
                    "result", "ok");
        } else {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "join",
                    "type", TextUtils.isEmpty(conf.getUid()) ? "discover" : "group",
                    "duration", getElapsed(conf),
                    "result", "fail",
                    "error", String.valueOf(error));
        }
    }

    /**
     * When accepting conference invitation
     */
    public static void reportConfAccept(Context context) {
        // One accept sends two events: confJoin with action accept, and confReceivedResult with
        // result accept, which reportConfMissed sends with missed instead.
        EventTracker.trackEventPairs(context, "confJoin",
                "action", "accept");
        EventTracker.trackEventPairs(context, "confReceivedResult",
                "result", "accept");
    }

    /**
     * Accept outcomes leave out the type pair that the other join results send, but the duration
     * still comes from getElapsed(conf).
     */
    public static void reportConfAcceptResult(Context context, ConfInfo conf, boolean success, int error) {
        if (success) {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "accept",
                    "duration", getElapsed(conf),
                    "result", "ok");
        } else {
            EventTracker.trackEventPairs(context, "confJoinResult",
                    "action", "accept",
                    "result", "fail",
                    "duration", getElapsed(conf),
                    "error", String.valueOf(error));
        }
    }

    /**
     * Inviting participation
     */
    public static void reportConfInvite(Context context, int count) {
        EventTracker.trackEventPairs(context, "confInvite",
                "count", String.valueOf(count));
    }

    /**
     * The invite outcome is either ok alone, or fail with the error code as a string.
     */
    public static void reportConfInviteResult(Context context, boolean success, int error) {
        if (success) {
            EventTracker.trackEventPairs(context, "confInviteResult",
                    "result", "ok");
        } else {
            EventTracker.trackEventPairs(context, "confInviteResult",
                    "result", "fail",
                    "error", String.valueOf(error));
        }
    }

    /**
     * Received a conference invitation
     */
    public static void reportConfReceived(Context context) {
        // Opens the invitation sequence, which ends with a confReceivedResult sent from
        // reportConfAccept or reportConfMissed.
        EventTracker.trackEventPairs(context, "confReceived");
    }

    /**
     * Unanswered Conference Invitation
     */
    public static void reportConfMissed(Context context) {
        EventTracker.trackEventPairs(context, "confReceivedResult",
                "result", "missed");
    }

    /**
     * End of meeting, duration rounded up to 10 minutes
     */
    public static void reportConfEnd(Context context, ConfInfo conf, int reason) {
        // Duration is rounded up to 10-minute steps: 12 minutes gives 20, exactly 10 gives 10. A
        // start time of 0 or less reports 0. count is the maximum participant number, not the
        // current count. getLocalParticipant() must not be null.
        EventTracker.trackEventPairs(context, "confEnd",
                "type", TextUtils.isEmpty(conf.getUid()) ? "discover" : "group",
                "role", conf.getLocalParticipant().isJtCamera() ? "host" : "participant",
                "count", String.valueOf(conf.getMaxParticipantNumber()),
                "duration", String.valueOf(conf.getStartTime() > 0 ? ((int) Math.ceil((SystemClock.elapsedRealtime() - conf.getStartTime()) / (10 * 60 * 1000.0))) * 10 : 0),
                "reason", String.valueOf(reason));
    }

    /**
     * Returns seconds since the join base time, rounded up: 1200 ms elapsed gives 2, and exactly
     * 2000 gives 2. A base time of 0 or less gives 0. The base time must be a
     * SystemClock.elapsedRealtime() reading for the difference to mean anything.
     */
    private static String getElapsed(ConfInfo conf) {
        double ceil = (conf.getJoinBaseTime() > 0) ? Math.ceil((SystemClock.elapsedRealtime() - conf.getJoinBaseTime()) / 1000.0) : 0;
        return String.valueOf((int) ceil);
    }

    public static void reportScreenShareStart(Context context) {
        EventTracker.trackEventPairs(context, "confScreenShareStart");
    }

    /**
     * baseTime must be an elapsedRealtime reading. The duration is in minutes, rounded up to steps
     * of 5: 7 minutes gives 10, exactly 5 gives 5, and a baseTime of 0 or less gives 0.
     */
    public static void reportScreenShareStop(Context context, long baseTime) {
        double ceil = (baseTime > 0) ? Math.ceil((SystemClock.elapsedRealtime() - baseTime) / (5 * 60 * 1000.0)) * 5 : 0;
        EventTracker.trackEventPairs(context, "confScreenShareStop",
                "duration", String.valueOf((int) ceil));
    }
}
