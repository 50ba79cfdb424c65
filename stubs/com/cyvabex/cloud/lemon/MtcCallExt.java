package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the call extras of the native SDK, read from the calls of MtcCloud. No video is
 * carried, so the video sizes are 0.
 */
public class MtcCallExt {

    public static String Mtc_CallGetPeerUid(int callId) {
        synchronized (MtcCloud.class) {
            MtcCloud.Call call = MtcCloud.calls.get(callId);
            return call == null ? "" : call.peer.uid;
        }
    }

    public static String Mtc_CallGetServerCallId(int callId) {
        synchronized (MtcCloud.class) {
            MtcCloud.Call call = MtcCloud.calls.get(callId);
            return call == null ? "" : call.serverCallId;
        }
    }

    public static int Mtc_CallGetVideoLocalSize(int callId, MtcNumber height, MtcNumber width) {
        height.setValue(0);
        width.setValue(0);
        return Mtc.ZOK;
    }

    public static int Mtc_CallGetVideoRemoteSize(int callId, MtcNumber height, MtcNumber width) {
        height.setValue(0);
        width.setValue(0);
        return Mtc.ZOK;
    }

    /** 2 while talking, 1 while setting up, 0 with no such call. */
    public static int Mtc_CallMediaState(int callId) {
        synchronized (MtcCloud.class) {
            MtcCloud.Call call = MtcCloud.active(callId);
            return call == null ? 0 : call.state == 2 ? 2 : 1;
        }
    }

    /** Missed calls are raised as they happen, so the query has nothing left to report. */
    public static int Mtc_CallQueryMissed() {
        synchronized (MtcCloud.class) {
            return MtcCloud.cliState == 2 ? Mtc.ZOK : Mtc.ZFAILED;
        }
    }
}
