package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the messages of the native SDK: texts and infos go to the inbox of the receiving
 * account in MtcCloud; the sender gets the send-ok notification with the message id.
 */
public class MtcIm {

    public static int Mtc_ImSendText(long cookie, String toId, String content, String info) {
        return MtcCloud.sendIm(cookie, toId, null, content, info) == Mtc.INVALIDID ? Mtc.ZFAILED : Mtc.ZOK;
    }

    public static int Mtc_ImSendInfo(long cookie, String toId, String infoType, String content, String info) {
        return MtcCloud.sendIm(cookie, toId, infoType == null ? "" : infoType, content, info) == Mtc.INVALIDID
                ? Mtc.ZFAILED : Mtc.ZOK;
    }

    /** Messages reach this client as they are sent, so a refresh has nothing further to bring. */
    public static int Mtc_ImRefresh(long cookie, String label, int count) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2) {
                return Mtc.ZFAILED;
            }
            MtcCloud.post("MtcImRefreshOkNotification", cookie, MtcCloud.json());
            return Mtc.ZOK;
        }
    }

    public static int Mtc_ImNotifyEnd(String label, long id) {
        synchronized (MtcCloud.class) {
            return MtcCloud.cliState == 2 ? Mtc.ZOK : Mtc.ZFAILED;
        }
    }

    public static int Mtc_ImMarkRecv(long cookie, String label, int msgId) {
        return mark(label);
    }

    public static int Mtc_ImMarkRead(long cookie, String label, int msgId) {
        return mark(label);
    }

    /** The mark reaches the sender; a remote sender has no client here to notify. */
    private static int mark(String label) {
        synchronized (MtcCloud.class) {
            if (MtcCloud.cliState != 2 || MtcCloud.find(label) == null) {
                return Mtc.ZFAILED;
            }
            return Mtc.ZOK;
        }
    }
}
