package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the game score requests of the native SDK. The in-memory cloud of MtcCloud does not serve
 * these requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcGame {

    public static int Mtc_GameGetRecord(long cookie, String gameId) {
        return MtcCloud.refuse("Mtc_GameGetRecord");
    }

    public static int Mtc_GameGetUserRecord(long cookie, String gameId, String uids) {
        return MtcCloud.refuse("Mtc_GameGetUserRecord");
    }

    public static int Mtc_GameUpdateScore(long cookie, String gameId, int score) {
        return MtcCloud.refuse("Mtc_GameUpdateScore");
    }
}
