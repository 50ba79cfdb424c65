package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the diagnostics upload of the native SDK. The in-memory cloud of MtcCloud keeps the
 * last committed feedback (setting "AcvCommit", the request as sent: archive name, memo, log paths)
 * while logged in, and answers MtcAcvCommitOkNotification to the request's cookie; logged out it
 * refuses (ZFAILED, with a last error that says so).
 */
public class MtcAcv {

    public static synchronized int Mtc_AcvCommitJ(int proc, String info) {
        if (MtcCloud.cliState != 2) {
            return MtcCloud.refuse("Mtc_AcvCommitJ while logged out");
        }
        MtcCloud.settings.put("AcvCommit", info);
        MtcCloud.post("MtcAcvCommitOkNotification", proc, null);
        return Mtc.ZOK;
    }
}
