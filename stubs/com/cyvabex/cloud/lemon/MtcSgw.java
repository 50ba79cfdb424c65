package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the SIP gateway requests of the native SDK. The in-memory cloud of MtcCloud does not serve
 * these requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcSgw {

    public static int Mtc_SgwDeliSipInvite(long cookie, String confNumber, String password, String userId, String callerNum, String info) {
        return MtcCloud.refuse("Mtc_SgwDeliSipInvite");
    }

    public static int Mtc_SgwDeliSipInviteX(long cookie, String confNumber, String password, String userId, String callerNum, String displayName, String info) {
        return MtcCloud.refuse("Mtc_SgwDeliSipInviteX");
    }
}
