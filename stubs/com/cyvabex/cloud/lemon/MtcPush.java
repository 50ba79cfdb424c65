package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the push registration requests of the native SDK. A push token update is kept by the in-memory
 * cloud of MtcCloud (setting "PushToken", the token template as sent) while logged in, and answered with
 * MtcPushUpdateOkNotification carrying a stub; check-in and check-out are not served: each one is refused
 * (ZFAILED, with a last error that says so), so no caller waits for a notification that never comes.
 */
public class MtcPush {

    public static int Mtc_PushCheckIn(long cookie, String uids) {
        return MtcCloud.refuse("Mtc_PushCheckIn");
    }

    public static int Mtc_PushCheckOut(long cookie, String uids) {
        return MtcCloud.refuse("Mtc_PushCheckOut");
    }

    public static synchronized int Mtc_PushUpdate(int platform, String cert, String key, String token) {
        if (MtcCloud.cliState != 2) {
            return MtcCloud.refuse("Mtc_PushUpdate while logged out");
        }
        MtcCloud.settings.put("PushToken", token);
        MtcCloud.post("MtcPushUpdateOkNotification", platform, MtcCloud.json("MtcPushStubKey", "stub-" + MtcCloud.newId()));
        return Mtc.ZOK;
    }
}
