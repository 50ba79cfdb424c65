/*
 * Static conference calls that keep no state: leaving goes to MtcCloud.confLeave; mute, video
 * capture, send and audio-subscribe calls return MtcCloud.confExists for the id; the three join
 * calls return ZMAXUINT; DSP enable returns ZOK; property and statistics getters return an empty
 * string; the rest go to MtcCloud.refuse with their own name.
 */
package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the conferences (first generation) of the native SDK. Leaving a conference of
 * MtcCloud is served; rooms, reservations, commands and media are not, and are refused.
 */
public class MtcConf {

    public static String Mtc_GetJsmVersion() {
        return "stand-in";
    }

    /** No conference property (screen or delivery uri) is set in the stand-in. */
    public static String Mtc_ConfGetProp(int confId, String name) {
        return "";
    }

    public static String Mtc_ConfGetStatistics(int confId, String name, String uri) {
        return "";
    }

    public static int Mtc_ConfDspSetEnable(boolean enable) {
        return Mtc.ZOK;
    }

    public static int Mtc_ConfLeave(int confId) {
        return MtcCloud.confLeave(confId);
    }

    public static int Mtc_ConfSetSpkMute(int confId, boolean mute) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_ConfCancelReservation(long cookie, int confId) {
        return MtcCloud.refuse("Mtc_ConfCancelReservation");
    }

    public static int Mtc_ConfCommand(int confId, String name, String param) {
        return MtcCloud.refuse("Mtc_ConfCommand");
    }

    public static int Mtc_ConfJoin(String channelId, long cookie, String password, int mask, String info) {
        return Mtc.ZMAXUINT;
    }

    public static int Mtc_ConfJoinEx(String uri, long cookie, String displayName, int mask, String info) {
        return Mtc.ZMAXUINT;
    }

    public static int Mtc_ConfJoinRoom(int regionId, String roomId, long cookie, String displayName,
                                       boolean video, String info) {
        return Mtc.ZMAXUINT;
    }

    public static int Mtc_ConfQueryRoom(int regionId, String roomId, long cookie) {
        return MtcCloud.refuse("Mtc_ConfQueryRoom");
    }

    public static int Mtc_ConfSendBypassData(int confId, String type, String content) {
        return MtcCloud.refuse("Mtc_ConfSendBypassData");
    }

    public static int Mtc_ConfSendData(int confId, String toUri, String type, String content) {
        return MtcCloud.refuse("Mtc_ConfSendData");
    }

    public static int Mtc_ConfSendText(int confId, String toUri, String content) {
        return MtcCloud.refuse("Mtc_ConfSendText");
    }

    public static int Mtc_ConfSetProp(int confId, String name, String value) {
        return MtcCloud.refuse("Mtc_ConfSetProp");
    }

    public static int Mtc_ConfSetScreenCapture(int confId, String captureId) {
        return MtcCloud.refuse("Mtc_ConfSetScreenCapture");
    }

    public static int Mtc_ConfSetScreenUser(int confId, String uri, String info) {
        return MtcCloud.refuse("Mtc_ConfSetScreenUser");
    }

    public static int Mtc_ConfSetVideoCapture(int confId, String captureId) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_ConfStartCdn(int confId) {
        return MtcCloud.refuse("Mtc_ConfStartCdn");
    }

    public static int Mtc_ConfStopCdn(int confId) {
        return MtcCloud.refuse("Mtc_ConfStopCdn");
    }

    public static int Mtc_ConfStartSend(int confId, int media) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_ConfStopSend(int confId, int media) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_ConfSubscribeAudio(int confId, boolean on) {
        return MtcCloud.confExists(confId);
    }
}
