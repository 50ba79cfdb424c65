/*
 * Persists chat CallLog rows in Realm: inserting with duplicate checks and fresh logIds, replacing
 * whole rows, and moving rows through numeric states. The receipt handlers markReceivedState and
 * updateSendState promote all earlier-msgId rows of a uid plus the named msgId. When the named row
 * is not found in a matching state, its uid/msgId pair is parked in one of two in-memory pending
 * lists. mergeLog consults those lists when a sent row's msgId is merged in, applies the parked
 * state and removes the entry; clearPending empties both lists. Several methods check
 * isInTransaction and, inside a caller's transaction, write without committing; those that open
 * their own transaction cancel it on any Throwable.
 */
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

import io.realm.RealmResults;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.Realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageStorage {

    private static final String TAG = "MessageStorage";
    // 标记 received 时找不到对应消息而暂存的记录
    private static final List<ImMarkReceivedReadInfo> pendingReceived = new CopyOnWriteArrayList<>();
    // 标记 read 时找不到对应消息而暂存的记录
    private static final List<ImMarkReceivedReadInfo> pendingRead = new CopyOnWriteArrayList<>();

    /**
     * Refuses a managed object. When uid is non-empty, it also refuses to insert if a row with the
     * same uid matches on any of three keys: the same non-negative msgId, the same non-empty
     * imdnId, or the same non-empty serverCallId. A duplicate returns null. For example, a log
     * with msgId -1 can only be caught as a duplicate through imdnId or serverCallId.
     */
    public static CallLog addMessage(Realm realm, CallLog log) {
        if (log.isManaged()) {
            throw new IllegalArgumentException("should use un-managed ServerFriend object");
        }

        if (!TextUtils.isEmpty(log.getUid())) {
            // 查看是否已存在
            CallLog testMsg = realm.where(CallLog.class)
                    .equalTo("uid", log.getUid())
                    .beginGroup()
                    .beginGroup()
                    .greaterThanOrEqualTo("msgId", 0)
                    .equalTo("msgId", Integer.valueOf(log.getMsgId()))
                    .endGroup()
                    .or()
                    .beginGroup()
                    .isNotNull("imdnId")
                    .isNotEmpty("imdnId")
                    .equalTo("imdnId", log.getImdnId())
                    .endGroup()
                    .or()
                    .beginGroup()
                    .isNotNull("serverCallId")
                    .isNotEmpty("serverCallId")
                    .equalTo("serverCallId", log.getServerCallId())
                    .endGroup()
                    .endGroup()
                    .findFirst();
            if (testMsg != null) {
                Logger.error(TAG, "addMessage fail, already exist:" + testMsg.toString());
                return null;
            }
        }

        // 分配一个新的 id
        log.updateLogId(CallLogHelper.nextId(realm));

        // Outside a transaction it opens its own. A primary-key clash on the first copy triggers
        // one retry, in the same still-open transaction, with an id from CallLogHelper.initNextId;
        // if that also fails, the transaction is cancelled. Inside a caller's transaction nothing
        // is caught, so copy errors reach the caller.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            try {
                CallLog old = realm.copyToRealm(log);
                realm.commitTransaction();
                return old;
            } catch (RealmPrimaryKeyConstraintException ex) {
                // 分配一个新的 id
                log.updateLogId(CallLogHelper.initNextId(realm));

                try {
                    CallLog old = realm.copyToRealm(log);
                    realm.commitTransaction();
                    return old;
                } catch (Throwable e) {
                    Logger.errorWithException(TAG, "addMessage deep copy to realm fail", e);

                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            } catch (Throwable e) {
                Logger.errorWithException(TAG, "addMessage copy to realm fail", e);

                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        } else {
            return realm.copyToRealm(log);
        }

        // Reached only after a failed copy on the self-managed transaction path.
        return null;
    }

    /**
     * Refreshes the Realm when no transaction is open, so the lookup sees commits from other
     * threads. It then needs an existing row with this logId whose state is not 108, and if one
     * exists the whole unmanaged log replaces it via copyToRealmOrUpdate. The result reports
     * whether that row was found, not whether the write committed.
     */
    public static boolean updateLog(Realm realm, CallLog log) {
        if (!realm.isInTransaction()) {
            realm.refresh();
        }

        CallLog oldLog = realm.where(CallLog.class)
                .equalTo("logId", Integer.valueOf(log.getLogId()))
                .notEqualTo("state", Integer.valueOf(108))
                .findFirst();
        if (oldLog == null) {
            return false;
        }

        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            try {
                realm.copyToRealmOrUpdate(log);
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        } else {
            realm.copyToRealmOrUpdate(log);
        }

        return true;
    }

    /**
     * Collects this uid's rows with msgId 0 through msgId-1 still in state 104, plus the exact
     * msgId row if its state is below 105 or equal to 109, and sets them all to 105. Example: a
     * receipt for msgId 7 moves rows 3 and 5 from 104 to 105, and row 7 too if it is in state 102.
     * If row 7 is absent or in another state, (uid, 7) is parked in pendingReceived so mergeLog
     * can apply 105 later, and only the earlier rows change.
     */
    static void markReceivedState(final Realm realm, final String uid, final int msgId) {
        RealmResults<CallLog> tmpList = realm.where(CallLog.class)
               .equalTo("uid", uid)
               .greaterThan("msgId", -1)
               .lessThan("msgId", msgId)
               .equalTo("state", Integer.valueOf(104))
               .findAll();
        CallLog findMsg = realm.where(CallLog.class)
                .equalTo("uid", uid)
                .equalTo("msgId", Integer.valueOf(msgId))
                .beginGroup()
                .lessThan("state", 105)
                .or()
                .equalTo("state", Integer.valueOf(109))
                .endGroup()
                .findFirst();
        if (findMsg == null) {
            // 丢入等待 mark received 中
            addPendingReceived(uid, msgId);
            // 如果没有未 mark received 的消息，也无需操作
            if (tmpList.size() == 0) {
                return;
            }
        }

        // Always opens its own transaction, outside the try, so callers must not hold one on this
        // Realm.
        realm.beginTransaction();
        try {
            for (final CallLog log : tmpList) {
                log.withState(105);

                // Each updated row is passed to MessageActivity.notifyLogUpdated before the
                // commit; only the exact message also refreshes its conversation.
                MessageActivity.notifyLogUpdated(log);
            }
            if (findMsg != null) {
                findMsg.withState(105);

                MessageActivity.notifyLogUpdated(findMsg);

                // 更新会话
                ConversationManager.updateConversation(realm, findMsg);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Same shape as markReceivedState, for read receipts. Earlier rows (msgId 0 to msgId-1) in
     * state 104 or 105, and the exact row when its state is below 106 or equal to 109, take 106 if
     * the profile has read receipts enabled, else 107. A missing exact row parks (uid, msgId) in
     * pendingRead. No rows are passed to MessageActivity.notifyLogUpdated here.
     */
    static void updateSendState(final Context context, final Realm realm, final String uid, final int msgId) {
        RealmResults<CallLog> tmpList = realm.where(CallLog.class)
                .equalTo("uid", uid)
                .greaterThan("msgId", -1)
                .lessThan("msgId", msgId)
                .greaterThanOrEqualTo("state", 104)
                .lessThan("state", 106)
                .findAll();
        CallLog findMsg = realm.where(CallLog.class)
                .equalTo("uid", uid)
                .equalTo("msgId", Integer.valueOf(msgId))
                .beginGroup()
                .lessThan("state", 106)
                .or()
                .equalTo("state", Integer.valueOf(109))
                .endGroup()
                .findFirst();
        if (findMsg == null) {
            addPendingRead(uid, msgId);
            if (tmpList.size() == 0) {
                return;
            }
        }

        realm.beginTransaction();
        try {
            // mergeLog makes the same 106/107 choice, there through ProfileManager.getInstance()
            // without a context.
            int state = ProfileManager.getInstance(context).isReadReceipts() ? 106 : 107;
            for (final CallLog log : tmpList) {
                log.withState(state);
            }
            if (findMsg != null) {
                findMsg.withState(state);

                // 更新会话
                ConversationManager.updateConversation(realm, findMsg);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Applies only to a row with this logId in state 109. Both the passed log and the stored row
     * get the current time and state 102, with the passed log updated first so its values can be
     * copied over. It returns true once the row is found and always opens its own transaction.
     */
    public static boolean updateSendingLog(Realm realm, CallLog log) {
        CallLog oldLog = realm.where(CallLog.class)
                .equalTo("logId", Integer.valueOf(log.getLogId()))
                .equalTo("state", Integer.valueOf(109))
                .findFirst();
        if (oldLog == null) {
            return false;
        }

        log.updateTimestamp(System.currentTimeMillis());
        log.withState(102);

        realm.beginTransaction();
        try {
            oldLog.updateTimestamp(log.getTimestamp());
            oldLog.withState(log.getState());
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        return true;
    }

    /**
     * Copies the passed log's msgId onto the stored row with the same logId and, when the stored
     * state is below 104, advances that state. Example: a receipt for msgId 9 arrived first and
     * parked (uid, 9) in pendingReceived; this call then writes 105 instead of 104. It returns
     * true only when the state was updated, so a changed msgId alone returns false.
     */
    public static boolean mergeLog(Realm realm, CallLog log) {
        final CallLog oldLog = realm.where(CallLog.class)
                .equalTo("logId", Integer.valueOf(log.getLogId()))
                .findFirst();
        if (oldLog == null) {
            return false;
        }

        final boolean updateId = oldLog.getMsgId() != log.getMsgId();
        final boolean updateState = oldLog.getState() < 104;

        int newState = 104;

        // Read is checked before received, so if both lists hold the pair only the read entry is
        // removed. The entry is consumed, and the passed log's state set to newState, even when
        // the stored state is already 104 or higher and will not change.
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
        log.withState(newState);

        boolean success = false;
        if (updateId || updateState) {

            if (!realm.isInTransaction()) {
                realm.beginTransaction();
                try {
                    if (updateId) {
                        oldLog.updateMsgId(log.getMsgId());
                    }
                    if (updateState) {
                        oldLog.withState(log.getState());
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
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
            success = updateState;

        }
        return success;
    }

    /**
     * Targets a row with this logId whose state is still below 104. State 110 is kept if the
     * passed log already carries it; any other value becomes 109, and the passed log is set to
     * match. It returns false when no such row exists, for example after mergeLog has already
     * moved the row to 104 or beyond.
     */
    public static boolean updateFailedState(Realm realm, CallLog log) {
        CallLog oldLog = realm.where(CallLog.class)
                .equalTo("logId", Integer.valueOf(log.getLogId()))
                .lessThan("state", 104)
                .findFirst();
        if (oldLog == null) {
            return false;
        }

        final int failed = log.getState() == 110 ? 110 : 109;
        log.withState(failed);

        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            try {
                oldLog.withState(failed);
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        } else {
            oldLog.withState(failed);
        }

        return true;
    }

    /**
     * Runs as a TaskRunner task with a minimal CallLog carrying only uid and msgId. Inside the
     * task, the first unread row for that pair is marked read and its conversation's unread count
     * drops by one. An already-read or missing message leaves everything untouched.
     */
    public static void markAsRead(String uid, int msgId) {
        final CallLog log = new CallLog();
        log.updateUid(uid);
        log.updateMsgId(msgId);
        TaskRunner.run(new RealmTask<CallLog>("MessageStorage.markAsRead", log) {
            @Override
            protected void execute(CallLog log) {
                CallLog findMsg = realm.where(CallLog.class)
                        .equalTo("read", Boolean.valueOf(false))
                        .equalTo("uid", log.getUid())
                        .equalTo("msgId", Integer.valueOf(log.getMsgId()))
                        .findFirst();
                if (findMsg == null) {
                    return;
                }
                realm.beginTransaction();
                try {
                    findMsg.withRead(true);

                    // 会话的未读消息数减一
                    Conversation conversation = ConversationManager.findConversationByLog(realm, findMsg);
                    // Floored at zero: a count of 1 becomes 0 and flips the conversation to read,
                    // while a count already at 0 stays 0.
                    final int unreadCount = Math.max(0, conversation.getUnreadCount() - 1);
                    conversation.setUnreadCountValue(unreadCount);
                    if (conversation.getUnreadCount() == 0 && !conversation.isRead()) {
                        conversation.setReadValue(true);
                    }

                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });
    }

    /**
     * Deletes every row with this logId inside its own transaction, so no transaction may be open
     * on this Realm. A failure cancels the transaction without logging.
     */
    static void deleteLog(Realm realm, int logId) {
        realm.beginTransaction();
        try {
            realm.where(CallLog.class)
                    .equalTo("logId", Integer.valueOf(logId))
                    .findAll()
                    .deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Matching relies on ImMarkReceivedReadInfo equality against a freshly built probe, so a
     * repeated (uid, msgId) pair is stored once.
     */
    private static void addPendingReceived(String uid, int msgId) {
        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        if (!pendingReceived.contains(temp)) {
            pendingReceived.add(temp);
        }
    }

    /**
     * The isEmpty check skips building a probe when nothing is parked; mergeLog calls this after a
     * successful isPendingReceived check.
     */
    public static void removePendingReceived(String uid, int msgId) {
        if (pendingReceived.isEmpty()) {
            return;
        }

        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        pendingReceived.remove(temp);
    }

    /**
     * Answers with the same equality-based probe; an empty list returns false without allocating
     * one.
     */
    public static boolean isPendingReceived(String uid, int msgId) {
        if (pendingReceived.isEmpty()) {
            return false;
        }

        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        return pendingReceived.contains(temp);
    }

    /**
     * Mirror of addPendingReceived for read receipts, fed by updateSendState when the exact
     * message is not found.
     */
    private static void addPendingRead(String uid, int msgId) {
        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        if (!pendingRead.contains(temp)) {
            pendingRead.add(temp);
        }
    }

    /**
     * Removes the parked read entry that mergeLog has just consumed; an empty list returns at
     * once.
     */
    public static void removePendingRead(String uid, int msgId) {
        if (pendingRead.isEmpty()) {
            return;
        }

        ImMarkReceivedReadInfo temp = new ImMarkReceivedReadInfo();
        temp.setMtcImLabelKey(uid);
        temp.setMtcImMsgIdKey(msgId);
        pendingRead.remove(temp);
    }

    /**
     * Checked by mergeLog before isPendingReceived, which gives a parked read priority over a
     * parked received.
     */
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
     * Drops every parked receipt in both lists, so a message confirmed later through mergeLog gets
     * plain state 104.
     */
    public static void clearPending() {
        pendingReceived.clear();
        pendingRead.clear();
    }
}
