package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the push registration requests of the native SDK. The in-memory cloud of MtcCloud does not serve
 * these requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcPush {

    public static int Mtc_PushCheckIn(long cookie, String uids) {
        return MtcCloud.refuse("Mtc_PushCheckIn");
    }

    public static int Mtc_PushCheckOut(long cookie, String uids) {
        return MtcCloud.refuse("Mtc_PushCheckOut");
    }

    public static int Mtc_PushUpdate(int platform, String cert, String key, String token) {
        return MtcCloud.refuse("Mtc_PushUpdate");
    }
}
