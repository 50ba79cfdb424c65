package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the call center requests of the native SDK. The in-memory cloud of MtcCloud does not serve
 * these requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcCc {

    public static int Mtc_CcApply(long cookie, int type) {
        return MtcCloud.refuse("Mtc_CcApply");
    }

    public static int Mtc_CcCheckIn(long cookie, String name, String groupId, int flags) {
        return MtcCloud.refuse("Mtc_CcCheckIn");
    }

    public static int Mtc_CcCheckOut(long cookie) {
        return MtcCloud.refuse("Mtc_CcCheckOut");
    }

    public static int Mtc_CcCreate(long cookie, String number, boolean video, String serial, String info) {
        return MtcCloud.refuse("Mtc_CcCreate");
    }

    public static int Mtc_CcGetWaitCount(String name, String groupId) {
        return MtcCloud.refuse("Mtc_CcGetWaitCount");
    }

    public static int Mtc_CcKeepAlive(long cookie, String name, String groupId, int a, int b) {
        return MtcCloud.refuse("Mtc_CcKeepAlive");
    }
}
