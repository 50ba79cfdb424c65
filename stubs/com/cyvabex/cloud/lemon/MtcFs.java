package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the file transfer requests of the native SDK. The in-memory cloud of MtcCloud does not serve
 * these requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcFs {

    public static int Mtc_FsCancel(int sessId) {
        return MtcCloud.refuse("Mtc_FsCancel");
    }
}
