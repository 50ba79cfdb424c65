package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the file storage requests of the native SDK. The in-memory cloud of MtcCloud does not serve
 * these requests: each one is refused (ZFAILED, with a last error that says so), so no caller waits
 * for a notification that never comes.
 */
public class MtcFs2 {

    public static int Mtc_Fs2Download(long cookie, String uri, String path, int flags) {
        return MtcCloud.refuse("Mtc_Fs2Download");
    }

    public static int Mtc_Fs2Remove(long cookie, String uri) {
        return MtcCloud.refuse("Mtc_Fs2Remove");
    }

    public static int Mtc_Fs2Upload(long cookie, String name, String path, int expire) {
        return MtcCloud.refuse("Mtc_Fs2Upload");
    }
}
