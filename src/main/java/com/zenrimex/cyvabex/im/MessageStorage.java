package com.zenrimex.cyvabex.im;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.ImMarkReceivedReadInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogHelper;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmTask;
import com.zenrimex.cyvabex.realm.TaskRunner;
import com.zenrimex.cyvabex.utils.Logger;

import io.realm.aj;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.w;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static helpers for storing and updating message records (CallLog). Two in-memory lists hold
 * (uid, msgId) pairs for receipts that arrived before a matching message could be found. mergeLog
 * later applies and removes them. The lists are CopyOnWriteArrayList so several threads can read
 * and change them without locking. They are not persisted, so pending receipts are lost when the
 * process ends.
 */
public class MessageStorage {

    private static final String TAG = "MessageStorage";
    // 标记 received 时找不到对应消息而暂存的记录
    private static final List<ImMarkReceivedReadInfo> pendingReceived = new CopyOnWriteArrayList<>();
    // 标记 read 时找不到对应消息而暂存的记录
    private static final List<ImMarkReceivedReadInfo> pendingRead = new CopyOnWriteArrayList<>();

    /**
     * The log must be unmanaged, otherwise IllegalArgumentException is thrown. Returns the stored
     * record, or null when a duplicate exists or storing fails.
     */
    public static CallLog addMessage(w realm, CallLog log) {
        if (log.isManaged()) {
            throw new IllegalArgumentException("should use un-managed ServerFriend object");
        }

        // The duplicate check runs only for a non-empty uid. A duplicate is an existing record
        // with the same uid that also matches on msgId, imdnId or serverCallId.
        if (!TextUtils.isEmpty(log.getUid())) {
            // 查看是否已存在
            CallLog testMsg = realm.b(CallLog.class)
                    .a("uid", log.getUid())
                    .a()
                    .a()
                    .b("msgId", 0)
                    .a("msgId", Integer.valueOf(log.getMsgId()))
                    .b()
                    .c()
                    .a()
                    .b("imdnId")
                    .d("imdnId")
                    .a("imdnId", log.getImdnId())
                    .b()
                    .c()
                    .a()
                    .b("serverCallId")
                    .d("serverCallId")
                    .a("serverCallId", log.getServerCallId())
                    .b()
                    .b()
                    .j();
            if (testMsg != null) {
                Logger.error(TAG, "addMessage fail, already exist:" + testMsg.toString());
                return null;
            }
        }

        // 分配一个新的 id
        log.updateLogId(CallLogHelper.nextId(realm));

        // If the fresh logId collides with a primary key, one retry is made with an id from
        // CallLogHelper.initNextId. A second failure is logged and null is returned.
        if (!realm.b()) {
            realm.c();
            try {
                CallLog old = realm.a(log);
                realm.d();
                return old;
            } catch (RealmPrimaryKeyConstraintException ex) {
                // 分配一个新的 id
                log.updateLogId(CallLogHelper.initNextId(realm));

                try {
                    CallLog old = realm.a(log);
                    realm.d();
                    return old;
                } catch (Throwable e) {
                    Logger.errorWithException(TAG, "addMessage deep copy to realm fail", e);

                    if (realm.b()) {
                        realm.e();
                    }
                }
            } catch (Throwable e) {
                Logger.errorWithException(TAG, "addMessage copy to realm fail", e);

                if (realm.b()) {
                    realm.e();
                }
            }
        } else {
            // This branch has no catch, so an exception from the copy reaches the caller.
            CallLog old = realm.a(log);
            return old;
        }

        // Reached only after both attempts failed.
        return null;
    }

    /**
     * Returns false when the logId lookup, which also filters on state 108, finds nothing. Errors
     * during the write are swallowed, so true can come back even if nothing was written.
     */
    public static boolean updateLog(w realm, CallLog log) {
        realm.a();

        CallLog oldLog = realm.b(CallLog.class)
                .a("logId", Integer.valueOf(log.getLogId()))
                .b("state", Integer.valueOf(108))
                .j();
        if (oldLog == null) {
            return false;
        }

        if (!realm.b()) {
            realm.c();
            try {
                realm.b(log);
                realm.d();
            } catch (Throwable e) {
                if (realm.b()) {
                    realm.e();
                }
            }
        } else {
            realm.b(log);
        }

        return true;
    }

    /**
     * Besides the exact message, the state-104 records of this uid collected in tmpList move to
     * 105 in the same write. Each changed record is passed to notifyLogUpdated.
     */
    static void markReceivedState(final w realm, final String uid, final int msgId) {
        aj<CallLog> tmpList = realm.b(CallLog.class)
               .a("uid", uid)
               .a("msgId", -1)
               .c("msgId", msgId)
               .a("state", Integer.valueOf(104))
               .g();
        CallLog findMsg = realm.b(CallLog.class)
                .a("uid", uid)
                .a("msgId", Integer.valueOf(msgId))
                .a()
                .c("state", 105)
                .c()
                .a("state", Integer.valueOf(109))
                .b()
                .j();
        // With no exact match, the receipt is kept in pendingReceived so mergeLog can apply it
        // later. tmpList is still updated when it is non-empty.
        if (findMsg == null) {
            // 丢入等待 mark received 中
            addPendingReceived(uid, msgId);
            // 如果没有未 mark received 的消息，也无需操作
            if (tmpList.size() == 0) {
                return;
            }
        }

        realm.c();
        try {
            for (final CallLog log : tmpList) {
                log.withState(105);

                MessageActivity.notifyLogUpdated(log);
            }
            // Only the exact match updates the conversation. tmpList entries are only notified.
            if (findMsg != null) {
                findMsg.withState(105);

                MessageActivity.notifyLogUpdated(findMsg);

                // 更新会话
                ConversationManager.updateConversation(realm, findMsg);
            }
            realm.d();
        } catch (Throwable e) {
            if (realm.b()) {
                realm.e();
            }
        }
    }

    /**
     * Same pattern as markReceivedState, with unmatched receipts going to pendingRead. Unlike
     * markReceivedState, no notifyLogUpdated is called here.
     */
    static void updateSendState(final Context context, final w realm, final String uid, final int msgId) {
        aj<CallLog> tmpList = realm.b(CallLog.class)
                .a("uid", uid)
                .a("msgId", -1)
                .c("msgId", msgId)
                .b("state", 104)
                .c("state", 106)
                .g();
        CallLog findMsg = realm.b(CallLog.class)
                .a("uid", uid)
                .a("msgId", Integer.valueOf(msgId))
                .a()
                .c("state", 106)
                .c()
                .a("state", Integer.valueOf(109))
                .b()
                .j();
        if (findMsg == null) {
            addPendingRead(uid, msgId);
            if (tmpList.size() == 0) {
                return;
            }
        }

        realm.c();
        try {
            // The state is chosen once per call so tmpList entries and findMsg end the same. With
            // read receipts enabled it is 106, otherwise 107.
            int state = ProfileManager.getInstance(context).isReadReceipts() ? 106 : 107;
            for (final CallLog log : tmpList) {
                log.withState(state);
            }
            if (findMsg != null) {
                findMsg.withState(state);

                // 更新会话
                ConversationManager.updateConversation(realm, findMsg);
            }
            realm.d();
        } catch (Throwable e) {
            if (realm.b()) {
                realm.e();
            }
        }
    }

    /**
     * Acts only on a record of this logId in state 109. It is moved to 102 with the current time.
     * The passed log gets the same values so the caller sees them. Returns true even if the write
     * throws.
     */
    public static boolean updateSendingLog(w realm, CallLog log) {
        CallLog oldLog = realm.b(CallLog.class)
                .a("logId", Integer.valueOf(log.getLogId()))
                .a("state", Integer.valueOf(109))
                .j();
        if (oldLog == null) {
            return false;
        }

        log.updateTimestamp(System.currentTimeMillis());
        log.withState(102);

        realm.c();
        try {
            oldLog.updateTimestamp(log.getTimestamp());
            oldLog.withState(log.getState());
            realm.d();
        } catch (Throwable e) {
            if (realm.b()) {
                realm.e();
            }
        }
        return true;
    }

    /**
     * Applies a stored receipt to a message whose msgId is now known, and copies a changed msgId.
     * The state is written only when the stored state is below 104, so a higher state set earlier
     * by a receipt is never lowered.
     */
    public static boolean mergeLog(w realm, CallLog log) {
        final CallLog oldLog = realm.b(CallLog.class)
                .a("logId", Integer.valueOf(log.getLogId()))
                .j();
        if (oldLog == null) {
            return false;
        }

        final boolean updateId = oldLog.getMsgId() != log.getMsgId();
        final boolean updateState = oldLog.getState() < 104;

        int newState = 104;

        // A pending read wins over a pending received. Only the entry that matched is removed, so
        // a pendingReceived entry for the same pair stays. Example: stored state 102, pair in
        // pendingRead, read receipts off, so state becomes 107.
        if (isPendingRead(log.getUid(), log.getMsgId())) {
            Logger.info(TAG, "hit fix send ok to send read");
            removePendingRead(log.getUid(), log.getMsgId());
            boolean readReceipts = ProfileManager.getInstance().isReadReceipts();
            newState = readReceipts ? 106 : 107;
        } else if (isPendingReceived(log.getUid(), log.getMsgId())) {
            Logger.info(TAG, "hit fix send ok to mark received");
            removePendingReceived(log.getUid(), log.getMsgId());
            newState = 105;
        }
        // The passed log always carries newState, even when nothing is written.
        log.withState(newState);

        boolean success = false;
        if (updateId || updateState) {

            if (!realm.b()) {
                realm.c();
                try {
                    if (updateId) {
                        oldLog.updateMsgId(log.getMsgId());
                    }
                    if (updateState) {
                        oldLog.withState(log.getState());
                    }
                    realm.d();
                } catch (Throwable e) {
                    if (realm.b()) {
                        realm.e();
                    }
                }
            } else {
                if (updateId) {
                    oldLog.updateMsgId(log.getMsgId());
                }
                if (updateState) {
                    oldLog.withState(log.getState());
                }
            }
            // True only when the state was written. A msgId-only change returns false.
            success = updateState;

        }
        return success;
    }

    /**
     * The new state is 110 only if the passed log already holds 110, otherwise 109. The passed log
     * is set to match.
     */
    public static boolean updateFailedState(w realm, CallLog log) {
        CallLog oldLog = realm.b(CallLog.class)
                .a("logId", Integer.valueOf(log.getLogId()))
                .c("state", 104)
                .j();
        if (oldLog == null) {
            return false;
        }

        final int failed = log.getState() == 110 ? 110 : 109;
        log.withState(failed);

        if (!realm.b()) {
            realm.c();
            try {
                oldLog.withState(failed);
                realm.d();
            } catch (Throwable e) {
                if (realm.b()) {
                    realm.e();
                }
            }
        } else {
            oldLog.withState(failed);
        }

        return true;
    }

    /**
     * Runs later through TaskRunner. The log carries only uid and msgId.
     */
    public static void markAsRead(String uid, int msgId) {
        final CallLog log = new CallLog();
        log.updateUid(uid);
        log.updateMsgId(msgId);
        TaskRunner.run(new RealmTask<CallLog>("MessageStorage.markAsRead", log) {
            @Override
            protected void execute(CallLog log) {
                CallLog findMsg = realm.b(CallLog.class)
                        .a("read", Boolean.valueOf(false))
                        .a("uid", log.getUid())
                        .a("msgId", Integer.valueOf(log.getMsgId()))
                        .j();
                // Only an unread record is touched, so repeated calls for the same message
                // decrement the count once.
                if (findMsg == null) {
                    return;
                }
                realm.c();
                try {
                    findMsg.withRead(true);

                    // 会话的未读消息数减一
                    Conversation conversation = ConversationManager.findConversationByLog(realm, findMsg);
                    // The count is clamped at 0: a count of 0 stays 0 instead of becoming -1.
                    final int unreadCount = Math.max(0, conversation.getUnreadCount() - 1);
                    conversation.setUnreadCountValue(unreadCount);
                    if (conversation.getUnreadCount() == 0 && !conversation.isRead()) {
                        conversation.setReadValue(true);
                    }

                    realm.d();
                } catch (Throwable e) {
                    if (realm.b()) {
                        realm.e();
                    }
                }
            }
        });
    }

    /**
     * Removes every record with this logId. Errors are swallowed.
     */
    static void deleteLog(w realm, int logId) {
        realm.c();
        try {
            realm.b(CallLog.class)
                    .a("logId", Integer.valueOf(logId))
                    .g()
                    .e();
            realm.d();
        } catch (Throwable e) {
            if (realm.b()) {
                realm.e();
            }
        }
    }

    /**
     * contains skips duplicates, so the check depends on ImMarkReceivedReadInfo.equals.
     */
    private static void addPendingReceived(String uid, int msgId) {
        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        if (!pendingReceived.contains(temp)) {
            pendingReceived.add(temp);
        }
    }

    public static void removePendingReceived(String uid, int msgId) {
        // Returns before building a probe object when the list is empty.
        if (pendingReceived.isEmpty()) {
            return;
        }

        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        pendingReceived.remove(temp);
    }

    public static boolean isPendingReceived(String uid, int msgId) {
        if (pendingReceived.isEmpty()) {
            return false;
        }

        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        return pendingReceived.contains(temp);
    }

    private static void addPendingRead(String uid, int msgId) {
        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        if (!pendingRead.contains(temp)) {
            pendingRead.add(temp);
        }
    }

    public static void removePendingRead(String uid, int msgId) {
        if (pendingRead.isEmpty()) {
            return;
        }

        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        pendingRead.remove(temp);
    }

    public static boolean isPendingRead(String uid, int msgId) {
        if (pendingRead.isEmpty()) {
            return false;
        }

        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        return pendingRead.contains(temp);
    }


    /**
     * Unmatched receipts in both lists are dropped.
     */
    public static void clearPending() {
        pendingReceived.clear();
        pendingRead.clear();
    }
}
