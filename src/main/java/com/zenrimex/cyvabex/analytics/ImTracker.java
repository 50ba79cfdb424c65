/*
 * Reports instant-messaging analytics events to EventTracker, using App.getInstance() as context,
 * for sends, send results, send errors, receipts, forwards, shares and system-message clicks. A
 * message's kind becomes a type label in one of two ways: from a CallLog, using its numeric type
 * or its sticker, gif and schedule flags, or from a string name. getContactType classifies the
 * peer as group, friend, contact or stranger from Realm relation data. Some send reports also
 * raise a one-time ImUsed event through a static flag, and failed sends with certain reasons are
 * written to the UI log.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * IM utility tracking.
 */
public class ImTracker {

    /**
     * Once true, reportImUsedOnce skips the ImUsed event for as long as the class stays loaded,
     * since nothing here resets the flag.
     */
    private static boolean usedReported = false;

    private static void reportImUsedOnce() {
        if (usedReported) return;
        EventTracker.trackEventPairs(App.getInstance(), "ImUsed", new String[0]);
        // The flag is set only after trackEventPairs returns, so if that call throws, a later call
        // tries ImUsed again.
        usedReported = true;
    }

    public static void reportImRefreshFail(String result, int retryCnt) {
        EventTracker.trackEventPairs(App.getInstance(), "imRefreshFail",
                new String[]{"error", result,
                        "times", String.valueOf(retryCnt)});
    }

    public static void reportImReceivedType(String msgType) {
        // Maps only "Text" and "Link"; any other value, null included, becomes unknown, and the
        // sender is always reported as system.
        String type = "Text".equals(msgType) ? "text" : "Link".equals(msgType) ? "info.Link" : "unknown";
        EventTracker.trackEventPairs(App.getInstance(), "imReceived",
                new String[]{"type", type,
                        "from", "system"});
    }

    public static void reportSysmsg() {
        EventTracker.trackEventPairs(App.getInstance(), "sysmsg", new String[0]);
    }

    public static void reportImForward(CallLog cl) {
        // Only CallLog types 2 and 12 get labels here; other types report unknown, unlike the
        // fuller switch in reportMessageSendStarted.
        String type = cl.getType() == 2 ? "text" :
                cl.getType() == 12 ? "info.Link" :
                        "unknown";
        EventTracker.trackEventPairs(App.getInstance(), "imForward",
                new String[]{"type", type,
                        "from", "system"});
    }

    public static void reportImShare(CallLog cl) {
        // Uses the same two-type mapping as reportImForward, sent under imShare.
        String type = cl.getType() == 2 ? "text" :
                cl.getType() == 12 ? "info.Link" :
                        "unknown";
        EventTracker.trackEventPairs(App.getInstance(), "imShare",
                new String[]{"type", type,
                        "from", "system"});
    }

    public static void reportSysmsgLinkClick() {
        EventTracker.trackEventPairs(App.getInstance(), "sysmsgLinkClick", new String[0]);
    }

    /**
     * The Registered methods use fixed type and recipient labels, so they need no Realm or
     * CallLog.
     */
    public static void reportRegisteredSendStart() {
        EventTracker.trackEventPairs(App.getInstance(), "imSend",
                new String[]{"type", "info.Registered",
                        "to", "user"});
    }

    public static void reportRegisteredSendSuccess() {
        EventTracker.trackEventPairs(App.getInstance(), "imSendResult",
                new String[]{"type", "info.Registered",
                        "to", "user",
                        "result", "ok"});
    }

    /**
     * sendtime is not sent in the event; it only fills the last slot of the UI log line, which
     * logSendFailure writes only for some reasons.
     */
    public static void reportRegisteredSendFailure(String result, String sendtime) {
        EventTracker.trackEventPairs(App.getInstance(), "imSendResult",
                new String[]{"type", "info.Registered",
                        "to", "user",
                        "result", "fail",
                        "error", result});
        logSendFailure(result, "info.Registered", sendtime);
    }

    /**
     * imSendFail is a separate event from an imSendResult with result fail, and it carries only
     * the error.
     */
    public static void reportRegisteredSendError(String result) {
        EventTracker.trackEventPairs(App.getInstance(), "imSendFail",
                new String[]{"type", "info.Registered",
                        "to", "user",
                        "error", result});
    }

    /**
     * The type comes from the CallLog's sticker, gif and schedule flags, so any message without
     * those flags is reported as plain text; the recipient label needs a Realm lookup.
     */
    public static void reportMessageSendStart(io.realm.Realm realm, CallLog cl) {
        EventTracker.trackEventPairs(App.getInstance(), "imSend",
                new String[]{"type", getCallLogTypeForSend(cl),
                        "to", getContactType(realm, cl.getUid())});
        // Raised after the imSend event, so the first reported send attempt also produces ImUsed.
        reportImUsedOnce();
    }

    public static void reportMessageSendFailure(io.realm.Realm realm, CallLog cl, String result) {
        String type = getCallLogTypeForSend(cl);
        EventTracker.trackEventPairs(App.getInstance(), "imSendResult",
                new String[]{"type", type,
                        "to", getContactType(realm, cl.getUid()),
                        "result", "fail",
                        "error", result});
        // The flag-based type label and the CallLog uid fill the log line's type and target slots.
        logSendFailure(result, type, cl.getUid());
    }

    public static void reportMessageSendSuccess(io.realm.Realm realm, CallLog cl) {
        EventTracker.trackEventPairs(App.getInstance(), "imSendResult",
                new String[]{"type", getCallLogTypeForSend(cl),
                        "to", getContactType(realm, cl.getUid()),
                        "result", "ok"});
    }

    public static void reportMessageSendError(io.realm.Realm realm, CallLog cl, String error) {
        EventTracker.trackEventPairs(App.getInstance(), "imSendFail",
                new String[]{"type", getCallLogTypeForSend(cl),
                        "to", getContactType(realm, cl.getUid()),
                        "error", error});
        // A send error, like a send start, marks IM as used; the success and failure result
        // methods do not.
        reportImUsedOnce();
    }

    /**
     * push is "0" when foreground is true and "1" otherwise; the type label comes from the sticker
     * string.
     */
    public static void reportMessageReceived(io.realm.Realm realm, String userId, String sticker, boolean foreground) {
        EventTracker.trackEventPairs(App.getInstance(), "imReceived",
                new String[]{"type", getStickerTypeForReceived(sticker),
                        "from", getContactType(realm, userId),
                        "push", foreground ? "0" : "1"});
    }

    public static void reportMessageSendStarted(io.realm.Realm realm, CallLog log) {
        String type;
        // Maps CallLog types 2, 5, 6, 7, 8, 12, 16, 17 and 18 to the labels shown; any other
        // value, for example 3, reports unknown. The sticker and gif flags are not consulted here,
        // so the label can differ from getCallLogTypeForSend.
        switch (log.getType()) {
            case 2:
                type = "text";
                break;
            case 5:
                type = "info.NameCard";
                break;
            case 6:
                type = "info.Photo";
                break;
            case 7:
                type = "info.FriendRequest";
                break;
            case 12:
                type = "info.Link";
                break;
            case 8:
                type = "info.Movie";
                break;
            case 16:
                type = "info.Recall";
                break;
            case 17:
                type = "info.Voice";
                break;
            case 18:
                type = "info.Location";
                break;
            default:
                type = "unknown";
                break;
        }
        EventTracker.trackEventPairs(App.getInstance(), "imSend",
                new String[]{"type", type,
                        "to", getContactType(realm, log.getUid())});
        reportImUsedOnce();
    }

    public static void reportMessageSendSucceeded(io.realm.Realm realm, CallLog log) {
        String type;
        // The same switch appears in reportMessageSendStarted and reportMessageSendFailed, so the
        // three labels stay consistent only if all three copies are edited together.
        switch (log.getType()) {
            case 2:
                type = "text";
                break;
            case 5:
                type = "info.NameCard";
                break;
            case 6:
                type = "info.Photo";
                break;
            case 7:
                type = "info.FriendRequest";
                break;
            case 12:
                type = "info.Link";
                break;
            case 8:
                type = "info.Movie";
                break;
            case 16:
                type = "info.Recall";
                break;
            case 17:
                type = "info.Voice";
                break;
            case 18:
                type = "info.Location";
                break;
            default:
                type = "unknown";
                break;
        }
        EventTracker.trackEventPairs(App.getInstance(), "imSendResult",
                new String[]{
                        "type", type,
                        "to", getContactType(realm, log.getUid()),
                        "result", "ok"});
    }

    public static void reportMessageSendFailed(io.realm.Realm realm, CallLog log, String reason) {
        String type;
        switch (log.getType()) {
            case 2:
                type = "text";
                break;
            case 5:
                type = "info.NameCard";
                break;
            case 6:
                type = "info.Photo";
                break;
            case 7:
                type = "info.FriendRequest";
                break;
            case 12:
                type = "info.Link";
                break;
            case 8:
                type = "info.Movie";
                break;
            case 16:
                type = "info.Recall";
                break;
            case 17:
                type = "info.Voice";
                break;
            case 18:
                type = "info.Location";
                break;
            default:
                type = "unknown";
                break;
        }
        EventTracker.trackEventPairs(App.getInstance(), "imSendResult",
                new String[]{
                        "type", type,
                        "to", getContactType(realm, log.getUid()),
                        "result", "fail",
                        "error", reason
                });
        // Unlike reportMessageSendFailure, the log line gets the label from the numeric-type
        // switch rather than the flag-based one.
        logSendFailure(reason, type, log.getUid());
    }

    /**
     * A message that was still being received when it failed, reported like a failed send but
     * with the peer as sender.
     */
    public static void reportReceiveFail(io.realm.Realm realm, CallLog log, String reason) {
        // Uses the flag-based label and a from field instead of to, under imReceivedResult;
        // nothing is logged and ImUsed is not raised.
        EventTracker.trackEventPairs(App.getInstance(), "imReceivedResult",
                new String[]{
                        "type", getCallLogTypeForSend(log),
                        "from", getContactType(realm, log.getUid()),
                        "result", "fail",
                        "error", reason
                });
    }

    public static void reportSystemMessageReceived(io.realm.Realm realm, String type, String from, boolean foreground) {
        String statType;

        // Names map to info.-prefixed labels, including Registered, which the CallLog switch
        // lacks; Text, Location and any other name become unknown.
        if ("NameCard".equals(type)) {
            statType = "info.NameCard";
        } else if ("Photo".equals(type)) {
            statType = "info.Photo";
        } else if ("Movie".equals(type)) {
            statType = "info.Movie";
        } else if ("Voice".equals(type)) {
            statType = "info.Voice";
        } else if ("Link".equals(type)) {
            statType = "info.Link";
        } else if ("FriendRequest".equals(type)) {
            statType = "info.FriendRequest";
        } else if ("Recall".equals(type)) {
            statType = "info.Recall";
        } else if ("Registered".equals(type)) {
            statType = "info.Registered";
        } else {
            statType = "unknown";
        }

        EventTracker.trackEventPairs(App.getInstance(), "imReceived",
                new String[]{
                        "type", statType,
                        "from", getContactType(realm, from),
                        "push", foreground ? "0" : "1"});
    }

    /**
     * Unlike the other receipt reports, this one sends no push pair.
     */
    public static void reportRegisteredReceived(io.realm.Realm realm, String from) {
        EventTracker.trackEventPairs(App.getInstance(), "imReceived",
                new String[]{
                        "type", "info.Registered",
                        "from", getContactType(realm, from)});
    }

    /**
     * Uses the same JSON fallback as FileTransferTracker.parseFailReason but reads
     * MtcImReasonDetailKey; {"MtcImReasonDetailKey":"x"} gives x, and null or malformed text gives
     * failNotification.
     */
    public static String parseImReasonDetail(String extra) {
        try {
            JSONObject extraJson = new JSONObject(extra);
            return extraJson.optString("MtcImReasonDetailKey", "failNotification");
        } catch (Exception e) {
            return "failNotification";
        }
    }

    /**
     * The caller's realm is used only when it is non-null and isClosed() returns false. If it is
     * null, or isClosed() returns true, or isClosed() throws IllegalStateException, a realm from RealmHelper.getRealm()
     * is opened for this call. That realm is closed in the finally block.
     */
    public static String getContactType(io.realm.Realm realm, String userId) {
        boolean nested = true;
        if (realm != null) {
            try {
                if (!realm.isClosed()) {
                    nested = false;
                }
            } catch (IllegalStateException e) {
                // The given realm cannot be used here; open a local one instead
            }
        }
        // localRealm stays null when the caller's realm is used, so the finally block closes only
        // a realm that this method opened.
        io.realm.Realm localRealm = null;
        if (nested) {
            // The local realm is opened before the group check, so a group id still costs an open
            // and a close when no usable realm is passed.
            localRealm = RealmHelper.getRealm();
            realm = localRealm;
        }
        try {
            // Group ids return before any relation lookup. After that, order matters: a relation
            // passing isRelationType13 is a friend whether or not it has a contact name, one
            // without a contact name is a stranger, and only the rest are contacts.
            if (UserIdUtils.isGroupId(userId)) {
                return "group";
            }
            ServerFriend friend = BuddyRelationSync.findRelation(realm, userId, null, false, null, null, null, false);
            if (friend == null) {
                return "stranger";
            }
            if (friend.isRelationType13()) {
                return "friend";
            }
            if (!friend.hasContactName()) {
                return "stranger";
            }
            return "contact";
        } finally {
            if (localRealm != null) {
                localRealm.close();
            }
        }
    }

    /**
     * Checks sticker, then gif, then schedule, so a CallLog with several flags takes the first
     * match; with none set the label is text, whatever the numeric type.
     */
    private static String getCallLogTypeForSend(CallLog cl) {
        if (cl.isSticker()) {
            return "text.Sticker";
        } else if (cl.isGif()) {
            return "text.Gif";
        } else if (cl.isConfSchedule()) {
            return "text.ConfSchedule";
        }
        return "text";
    }

    /**
     * Matches exact, case-sensitive names only; null or any other string, such as "sticker", gives
     * text.
     */
    private static String getStickerTypeForReceived(String sticker) {
        if ("Sticker".equals(sticker)) {
            return "text.Sticker";
        } else if ("ConfSchedule".equals(sticker)) {
            return "text.ConfSchedule";
        } else if ("Gif".equals(sticker)) {
            return "text.Gif";
        }
        return "text";
    }

    /**
     * Logs only reasons equal to invokeFail or failNotification, or containing group_id_invalid;
     * reason must be non-null, because contains is called on it when neither equals check matches.
     */
    private static void logSendFailure(String reason, String type, String to) {
        if ("invokeFail".equals(reason) || "failNotification".equals(reason)
                || reason.contains("group_id_invalid")) {
            // A %1s width of one leaves the values unpadded; invokeFail, text and u1 give
            // "imSendFail:invokeFail text u1".
            Logger.logUi(String.format(Locale.getDefault(),
                    "imSendFail:%1s %2s %3s", reason, type, to), "im");
        }
    }

    /**
     * isPush goes out as "true" or "false" via String.valueOf, not in the "0"/"1" form the push
     * field uses in receipts.
     */
    public static void reportMessageDelay(String type, int delaying, boolean inPush) {
        EventTracker.trackEventPairs(App.getInstance(), "messageDelay",
                new String[]{
                        "type", type,
                        "delay", String.valueOf(delaying),
                        "isPush", String.valueOf(inPush)
                });
    }
}
