/*
 * Reports each step of a call, outgoing and incoming: setup, alerting, answer or decline,
 * connecting, talking and termination, plus poor-connection and Santa game events. Each method
 * sends a single event through EventTracker with the caller's values turned into strings. Only the
 * talking and termination reports change their time arguments before sending.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Event: {call}
 * Event: {callOutgoing}
 * Event: {callTrying}
 * Event: {callAlerted}
 * Event: {callIncoming}
 * Event: {callAlert}
 * Event: {callAnswer}
 * Event: {callDecline}
 * Event: {callConnecting}
 * Event: {callTalking}
 * Event: {callTermed}
 * Event: {callPoorConnection}
 * Event: {callSantaGamePlay}
 */

public class CallTracker {

    public static void reportCall(Context context, String from, String to, String type) {
        EventTracker.trackEventPairs(context, "call",
                "from", from,
                "to", to,
                "type", type);
    }

    public static void reportCallOutgoing(Context context) {
        EventTracker.trackEventPairs(context, "callOutgoing");
    }

    public static void reportCallTrying(Context context) {
        EventTracker.trackEventPairs(context, "callTrying");
    }

    /**
     * alertTime is sent under the type key as a plain number string.
     */
    public static void reportCallAlerted(Context context, int alertTime) {
        EventTracker.trackEventPairs(context, "callAlerted",
                "type", String.valueOf(alertTime));
    }

    public static void reportCallIncoming(Context context, String from, String type) {
        EventTracker.trackEventPairs(context, "callIncoming",
                "from", from,
                "type", type);
    }

    public static void reportCallAlert(Context context, int alertTime) {
        EventTracker.trackEventPairs(context, "callAlert",
                "type", String.valueOf(alertTime));
    }

    public static void reportCallAnswer(Context context) {
        EventTracker.trackEventPairs(context, "callAnswer");
    }

    public static void reportCallDecline(Context context) {
        EventTracker.trackEventPairs(context, "callDecline");
    }

    /**
     * The type argument is sent under the incoming key, here and in the talking and termination
     * reports.
     */
    public static void reportCallConnecting(Context context, String type) {
        EventTracker.trackEventPairs(context, "callConnecting",
                "incoming", type);
    }

    public static void reportCallTalking(Context context, String type, long ms) {
        // Adding 500 before the integer division rounds to the nearest second: 1499 gives 1 and
        // 1500 gives 2.
        ms = (ms + 500) / 1000; // rounded to seconds
        EventTracker.trackEventPairs(context, "callTalking",
                "incoming", type,
                "connectingTime", String.valueOf(ms));
    }

    /**
     * talkingTime is in whole minutes, cut down by integer division: 119999 ms reports 1 and
     * anything under 60000 reports 0. This differs from the rounding up used for call recordings.
     */
    public static void reportCallTermed(Context context, String type, String from, String state, int reason, long ms) {
        EventTracker.trackEventPairs(context, "callTermed",
                "incoming", type,
                "from", from,
                "state", state,
                "reason", String.valueOf(reason),
                "talkingTime", String.valueOf(ms / 60 / 1000));
    }

    /**
     * times and status are sent as their decimal strings.
     */
    public static void reportPoorConnection(Context context, int times, int status) {
        EventTracker.trackEventPairs(context, "callPoorConnection",
                "times", String.valueOf(times),
                "status", String.valueOf(status));
    }

    public static void reportSantaGamePlay(Context context) {
        EventTracker.trackEventPairs(context, "callSantaGamePlay");
    }

}
