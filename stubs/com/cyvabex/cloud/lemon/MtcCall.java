package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the one-to-one calls of the native SDK. Calls are placed, answered and ended in
 * the in-memory cloud of MtcCloud; media (camera, recording, snapshots) is not carried, so those
 * requests only check that the call exists.
 */
public class MtcCall {

    public static int Mtc_CallJ(String uri, long cookie, String info) {
        return MtcCloud.placeCall(uri, info);
    }

    public static int Mtc_CallAnswer(int callId, long cookie, boolean audio, boolean video) {
        return MtcCloud.answer(callId);
    }

    /** The ringing state is already raised when the call arrives; alerting again changes nothing. */
    public static int Mtc_CallAlert(int callId, long cookie, int alertType, boolean withRing) {
        return exists(callId);
    }

    public static int Mtc_CallTerm(int callId, int reason, String desc) {
        return MtcCloud.term(callId, reason, desc);
    }

    public static String Mtc_CallGetName(int callId) {
        synchronized (MtcCloud.class) {
            return MtcCloud.calls.containsKey(callId) ? "call" + callId : "";
        }
    }

    public static String Mtc_CallGetPeerUri(int callId) {
        synchronized (MtcCloud.class) {
            MtcCloud.Call call = MtcCloud.calls.get(callId);
            return call == null ? "" : call.peer.uri;
        }
    }

    public static String Mtc_CallGetPeerDisplayName(int callId) {
        synchronized (MtcCloud.class) {
            MtcCloud.Call call = MtcCloud.calls.get(callId);
            return call == null || call.peer.displayName == null ? "" : call.peer.displayName;
        }
    }

    public static boolean Mtc_CallHasVideo(int callId) {
        synchronized (MtcCloud.class) {
            MtcCloud.Call call = MtcCloud.calls.get(callId);
            return call != null && call.video;
        }
    }

    public static boolean Mtc_CallPeerOfferVideo(int callId) {
        return Mtc_CallHasVideo(callId);
    }

    public static int Mtc_CallInfo(int callId, String info) {
        return exists(callId);
    }

    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String name, String value) {
        return exists(callId);
    }

    public static int Mtc_CallSendStreamFile(int callId, String path, String name, String info) {
        return exists(callId);
    }

    public static int Mtc_CallSetMicMute(int callId, boolean mute) {
        return exists(callId);
    }

    public static int Mtc_CallSetSpkMute(int callId, boolean mute) {
        return exists(callId);
    }

    public static int Mtc_CallSetMixVoice(int callId, boolean mix) {
        return exists(callId);
    }

    public static int Mtc_CallVideoSetSend(int callId, int state) {
        return exists(callId);
    }

    public static int Mtc_CallCameraAttach(int callId, String captureId) {
        return exists(callId);
    }

    public static int Mtc_CallCameraDetach(int callId) {
        return exists(callId);
    }

    public static int Mtc_CallGetAudioNetSta(int callId) {
        return 0;
    }

    public static String Mtc_CallGetAudioStat(int callId) {
        return "";
    }

    public static String Mtc_CallGetVideoStat(int callId) {
        return "";
    }

    public static String Mtc_CallGetMptStat(int callId) {
        return "";
    }

    public static int Mtc_CallRecCallStart(int callId, String path, short fileType) {
        return MtcCloud.refuse("Mtc_CallRecCallStart");
    }

    public static int Mtc_CallRecCallStop(int callId) {
        return exists(callId);
    }

    public static int Mtc_CallRecCameraStart(int callId, String path, String captureId, int width,
                                             int height, String param) {
        return MtcCloud.refuse("Mtc_CallRecCameraStart");
    }

    public static int Mtc_CallRecCameraStop(int callId, String captureId) {
        return exists(callId);
    }

    public static int Mtc_CallRecRecvVideoStart(int callId, String path, int width, int height,
                                                String param) {
        return MtcCloud.refuse("Mtc_CallRecRecvVideoStart");
    }

    public static int Mtc_CallRecRecvVideoStop(int callId) {
        return exists(callId);
    }

    public static int Mtc_CallRecSendVideoStart(int callId, String path, int width, int height,
                                                String param) {
        return MtcCloud.refuse("Mtc_CallRecSendVideoStart");
    }

    public static int Mtc_CallRecSendVideoStop(int callId) {
        return exists(callId);
    }

    public static int Mtc_CallRenderSnapshot(int callId, String path) {
        return MtcCloud.refuse("Mtc_CallRenderSnapshot");
    }

    public static int Mtc_CallCaptureSnapshot(int callId, String path) {
        return MtcCloud.refuse("Mtc_CallCaptureSnapshot");
    }

    private static int exists(int callId) {
        synchronized (MtcCloud.class) {
            return MtcCloud.active(callId) != null ? Mtc.ZOK : Mtc.ZFAILED;
        }
    }
}
