package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the conferences (second generation) of the native SDK. Starting or joining a
 * conference by its number and leaving it are kept in the conferences of MtcCloud; the members
 * are the accounts of this cloud that joined. Reserving a conference gives it a number that
 * starts the conference when joined, and a uuid that cancels it. The chairman mutes and unmutes
 * members. Media, roles, edits of
 * reservations and queries are not served: those requests are refused.
 */
public class MtcConf2 {

    public static int Mtc_Conf2Start(int type, String confNumber, long cookie, String displayName,
                                     boolean video, String info) {
        return MtcCloud.confJoin(confNumber, cookie, true);
    }

    public static int Mtc_Conf2Join(int type, String confNumber, long cookie, String displayName,
                                    boolean video, String info) {
        return MtcCloud.confJoin(confNumber, cookie, false);
    }

    public static int Mtc_Conf2Leave(int confId) {
        return MtcCloud.confLeave(confId);
    }

    public static int Mtc_Conf2Leave2(int confId) {
        return MtcCloud.confLeave(confId);
    }

    public static int Mtc_Conf2Terminate(int confId, String info) {
        return MtcCloud.confLeave(confId);
    }

    public static String Mtc_Conf2GetStatistics(int confId, String name, String uri) {
        return "";
    }

    public static int Mtc_Conf2DspSetRxAnr(int confId, boolean enable, short level) {
        return Mtc.ZOK;
    }

    public static int Mtc_Conf2StartSend(int confId, int media) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2StopSend(int confId, int media) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2SetSpkMute(int confId, boolean mute) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2SetVideoCapture(int confId, String captureId) {
        return MtcCloud.confExists(confId);
    }

    public static int Mtc_Conf2SubscribeUserAudio(int confId, String uri, boolean on) {
        return MtcCloud.confExists(confId);
    }

    /** Acknowledges a server message of a conference (the joinOk message); nothing to keep. */
    public static int Mtc_Conf2Ack(long cookie, String info) {
        return Mtc.ZOK;
    }

    public static int Mtc_Conf2CancelReserve(long cookie, String confUuid) {
        return MtcCloud.confCancelReserve(cookie, confUuid);
    }

    public static int Mtc_Conf2ChangeChairman(long cookie, int confId, String uri) {
        return MtcCloud.refuse("Mtc_Conf2ChangeChairman");
    }

    public static int Mtc_Conf2Command(int confId, String name, String param) {
        return MtcCloud.refuse("Mtc_Conf2Command");
    }

    public static int Mtc_Conf2Delay(long cookie, int confId, int time) {
        return MtcCloud.refuse("Mtc_Conf2Delay");
    }

    public static int Mtc_Conf2EditReserve(long cookie, String confUuid, String info) {
        return MtcCloud.refuse("Mtc_Conf2EditReserve");
    }

    public static int Mtc_Conf2Invite(long cookie, int confId, String uris) {
        return MtcCloud.refuse("Mtc_Conf2Invite");
    }

    public static int Mtc_Conf2InviteX(long cookie, int confId, String info) {
        return MtcCloud.refuse("Mtc_Conf2InviteX");
    }

    public static int Mtc_Conf2KickUsers(int confId, String uris) {
        return MtcCloud.refuse("Mtc_Conf2KickUsers");
    }

    public static int Mtc_Conf2Lock(long cookie, int confId, boolean lock) {
        return MtcCloud.refuse("Mtc_Conf2Lock");
    }

    public static int Mtc_Conf2MuteUsers(long cookie, int confId, boolean mute, String uris) {
        return MtcCloud.confMuteUsers(cookie, confId, mute, uris);
    }

    public static int Mtc_Conf2Query(long cookie, int state, int page, int count) {
        return MtcCloud.refuse("Mtc_Conf2Query");
    }

    public static int Mtc_Conf2QueryGoing(long cookie, String confNumber) {
        return MtcCloud.refuse("Mtc_Conf2QueryGoing");
    }

    public static int Mtc_Conf2QueryReserve(long cookie, String confUuid) {
        return MtcCloud.refuse("Mtc_Conf2QueryReserve");
    }

    public static int Mtc_Conf2Refresh(long cookie, long lastUpdateTime) {
        return MtcCloud.refuse("Mtc_Conf2Refresh");
    }

    public static int Mtc_Conf2Reserve(long cookie, String info) {
        return MtcCloud.confReserve(cookie, info);
    }

    public static int Mtc_Conf2SendBypassData(int confId, String type, String content) {
        return MtcCloud.refuse("Mtc_Conf2SendBypassData");
    }

    public static int Mtc_Conf2SendData(int confId, String toUri, String type, String content) {
        return MtcCloud.refuse("Mtc_Conf2SendData");
    }

    public static int Mtc_Conf2SendText(int confId, String toUri, String content) {
        return MtcCloud.refuse("Mtc_Conf2SendText");
    }

    public static int Mtc_Conf2SetExCfg(long cookie, int confId, String info) {
        return MtcCloud.refuse("Mtc_Conf2SetExCfg");
    }

    public static int Mtc_Conf2SetMemberProperty(long cookie, int confId, String uris, int type, boolean enable) {
        return MtcCloud.refuse("Mtc_Conf2SetMemberProperty");
    }

    public static int Mtc_Conf2SetProp(int confId, String name, String value) {
        return MtcCloud.refuse("Mtc_Conf2SetProp");
    }

    public static int Mtc_Conf2SetRoleX(int confId, String uri, int mask, int value) {
        return MtcCloud.refuse("Mtc_Conf2SetRoleX");
    }

    public static int Mtc_Conf2SetScreenCapture(int confId, String captureId) {
        return MtcCloud.refuse("Mtc_Conf2SetScreenCapture");
    }

    public static int Mtc_Conf2SetScreenUser(int confId, String uri, String info) {
        return MtcCloud.refuse("Mtc_Conf2SetScreenUser");
    }

    public static int Mtc_Conf2StartCdn(int confId) {
        return MtcCloud.refuse("Mtc_Conf2StartCdn");
    }

    public static int Mtc_Conf2StopCdn(int confId) {
        return MtcCloud.refuse("Mtc_Conf2StopCdn");
    }

    public static int Mtc_ConfDeclineInviteX(long cookie, String confNumber) {
        return MtcCloud.refuse("Mtc_ConfDeclineInviteX");
    }

    public static int Mtc_ConfQueryById(long cookie, int type, String id) {
        return MtcCloud.refuse("Mtc_ConfQueryById");
    }
}
