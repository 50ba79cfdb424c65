/*
 * Records calls into Realm as call events arrive. Callers on any thread use addCallLog, endCall
 * and updateCallState, which only build Messages for one background HandlerThread. That thread
 * runs every database write in arrival order and alone owns the map from mtcCallId to stored
 * logId. The expected order for a call is add, then an optional end (which stamps the start time),
 * then update (which sets the final state and drops the mapping). After each write, a copy of the
 * record is posted to the main thread to refresh conversation data and, for unread records, send a
 * notification.
 */
package com.zenrimex.cyvabex.calllog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConstants;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.Realm;

/**
 * 管理通话记录的生成、状态更新和处理流程
 * 根据通话事件，将通话日志保存到本地存储中
 */
public class CallLogManager2 {

    /**
     * Holder idiom: the JVM creates the singleton, and with it the worker thread, on the first
     * getInstance call, without explicit locking.
     */
    private static class InstanceHolder {
        private static final CallLogManager2 INSTANCE = new CallLogManager2();
    }


    private final CallLogHandler handler;

    /**
     * The HandlerThread is started and never quit, so its looper lives as long as the singleton.
     */
    private CallLogManager2() {
        //独立的工作线程，用于处理Realm数据库操作
        HandlerThread handlerThread = new HandlerThread("CallLogManager");
        handlerThread.start();
        // 创建通话记录消息处理器
        handler = new CallLogHandler(handlerThread.getLooper());
    }

    /**
     * 创建通话记录
     *
     * @param mtcCallId 呼叫ID
     * @param person   呼叫人信息
     */
    public void addCallLog(int mtcCallId, Person person) {
        createLog(mtcCallId, person);
    }

    /**
     * 创建初始通话记录
     */
    private void createLog(int mtcCallId, Person person) {
        // The record is filled on the caller's thread; only the Realm insert is deferred to the
        // worker.
        CallLog callLog = new CallLog();

        callLog.setServerCallId(MtcConf.Mtc_ConfGetProp(mtcCallId, "ScreenURI"));
        callLog.setTimestamp(System.currentTimeMillis());

        callLog.setUid(person.getUid());
        callLog.setUri(person.getUri());
        callLog.setName(person.getDisplayName());

        // Every record made here is outgoing, already read, state 0 and type 100; later handler
        // steps change state and read as the call progresses.
        callLog.setIncoming(false);
        callLog.setState(0);
        callLog.setType(100);
        callLog.setRead(true);

        // Passing mtcCallId in arg1 lets the worker link it to the logId it assigns on insert.
        Message message = Message.obtain(handler);
        message.what = CallLogHandler.MESSAGE_ADD_LOG;
        message.arg1 = mtcCallId;
        message.obj = callLog;
        handler.sendMessage(message);
    }


    /**
     * 更新通话记录的时间与状态
     *
     * @param mtcCallId 呼叫ID
     */
    public void endCall(int mtcCallId) {
        // Only the id is sent; the worker looks up the logId saved when this call was added, so
        // this must follow addCallLog for the same id.
        Message message = Message.obtain(handler);
        message.what = CallLogHandler.MESSAGE_END_CALL;
        message.arg1 = mtcCallId;
        handler.sendMessage(message);
    }

    /**
     * 根据状态码更新通话记录的状态
     *
     * @param mtcCallId 呼叫ID
     * @param mtcCallState 呼叫状态码
     */
    public void updateCallState(int mtcCallId, int mtcCallState) {
        // 将状态码映射为通话记录的结束原因
        int state;
        // Maps call codes to reason values, for example 1102 to 4 and both 1203 and 1406 to 6; any
        // unlisted code becomes 0.
        switch (mtcCallState) {
            case 1203:
            case 1406:
                state = 6;
                break;
            case 1001:
                state = 1;
                break;
            case 1002:
                state = 2;
                break;
            case 1100:
                state = 3;
                break;
            case 1101:
                state = 5;
                break;
            case 1102:
                state = 4;
                break;
            default:
                state = 0;
                break;
        }

        Message message = Message.obtain(handler);
        message.what = CallLogHandler.MESSAGE_UPDATE_LOG;
        // arg2 holds the mapped value, not the raw code, so the handler's check against 6 compares
        // mapped values.
        message.arg2 = state;
        message.arg1 = mtcCallId;
        handler.sendMessage(message);
    }

    public static CallLogManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class CallLogHandler extends Handler {
        /** 添加通话记录消息 */
        static final int MESSAGE_ADD_LOG = 1000;
        /** 结束通话消息 */
        static final int MESSAGE_END_CALL = 1001;
        /** 更新通话状态消息 */
        static final int MESSAGE_UPDATE_LOG = 1002;

        /** 存储待处理通话记录ID的映射：mtcCallId -> callLogId */
        private final SparseIntArray pendingLogIds = new SparseIntArray();
        /** 主线程Handler */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Messages are processed one at a time on this looper, so pendingLogIds needs no locking.
         */
        CallLogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case opens a Realm on the worker thread and closes it through
            // try-with-resources when the step finishes.
            switch (msg.what) {
                case MESSAGE_ADD_LOG:
                    // A MESSAGE_ADD_LOG whose obj is not a CallLog is dropped silently.
                    if (msg.obj instanceof CallLog) {
                        try (Realm realm = RealmHelper.getRealm()) {
                            saveCallLog(realm, msg.arg1, (CallLog) msg.obj);
                        }
                    }
                    break;
                case MESSAGE_END_CALL:
                    try (Realm realm = RealmHelper.getRealm()) {
                        endCallAsync(realm, msg.arg1);
                    }
                    break;
                case MESSAGE_UPDATE_LOG:
                    try (Realm realm = RealmHelper.getRealm()) {
                        updateCallStateAsync(realm, msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }

        private void saveCallLog(Realm realm, int mtcCallId, CallLog log) {
            boolean isContact;
            // A record with an empty serverCallId is always inserted; a non-empty one is skipped
            // if a stored record already has that serverCallId.
            if (!TextUtils.isEmpty(log.getServerCallId())) {
                isContact = realm.where(CallLog.class)
                        .equalTo("serverCallId", log.getServerCallId())
                        .findFirst() != null;
            } else {
                isContact = false;
            }

            // 数据库已存在该通话记录，无需再存储
            if (isContact) {
                // Returning here records no mapping, so later end and update messages for this
                // mtcCallId find logId 0 and do nothing.
                return;
            }
            realm.beginTransaction();
            try {
                // 主键冲突时重新初始化ID后再插入
                try {
                    log.setLogId(CallLogHelper.nextId(realm));
                    realm.copyToRealm(log);
                    realm.commitTransaction();
                } catch (RealmPrimaryKeyConstraintException e) {
                    // After a primary-key clash, the id counter is reinitialised and the insert is
                    // tried once more; if that try fails, the open transaction is cancelled.
                    log.setLogId(CallLogHelper.initNextId(realm));
                    try {
                        realm.copyToRealm(log);
                        realm.commitTransaction();
                    } catch (Throwable t) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                    }
                }
            } finally {
                // In the finally block, the logId set on the object is stored even after the retry
                // path, unless the id equals MtcConstants.ZMAXUINT.
                if (mtcCallId != MtcConstants.ZMAXUINT) {
                    pendingLogIds.append(mtcCallId, log.getLogId());
                }
            }
            // A copy is posted rather than the managed object, because Realm objects are tied to
            // the thread that loaded them.
            CallLog copy = log.copy();
            postToMain(() -> CallLogHandler.this.processSavedLog(copy));
        }

        //  通话记录已保存后的后续处理
        private void processSavedLog(CallLog callLog) {
            //主线程上执行
            //包括更新通话记录关联数据、发送通知
            processLog(callLog);
        }

        private void endCallAsync(Realm realm, int mtcCallId) {
            realm.executeTransaction(realm1 -> {
                endCallInRealm(mtcCallId, realm1);
            });
        }

        private void endCallInRealm(int mtcCallId, Realm realm) {
            // 从待处理映射中获取 CallLog ID
            final int logId = pendingLogIds.get(mtcCallId);
            if (logId <= 0) {
                return;
            }
            // 根据id 查询CallLog
            final CallLog log = realm.where(CallLog.class)
                    .equalTo("logId", logId)
                    .findFirst();
            if (log == null) {
                return;
            }
            // State 4 with a start time marks the call as having reached this point; the mapping
            // stays in place for the following updateCallState.
            log.setStartTime(System.currentTimeMillis());
            log.setState(4);

            final CallLog copy = log.copy();
            postToMain(() -> CallLogHandler.this.processEndedLog(copy));
        }

        private void processEndedLog(CallLog callLog) {
            //更新通话记录信息
            updateRelatedData(callLog);
        }

        private void updateCallStateAsync(Realm realm, int mtcCallId, int mtcCallState) {
            // The logId is read outside the transaction, and the lambda captures it as a final
            // value.
            final int logId = pendingLogIds.get(mtcCallId);
            realm.executeTransaction(realm1 -> {
                updateCallStateInRealm(logId, mtcCallId, mtcCallState, realm1);
            });
        }

        private void updateCallStateInRealm(int logId, int mtcCallId, int mtcCallState, Realm realm) {
            if (logId <= 0) return;
            // Removing the mapping makes any repeat update or end for this mtcCallId a no-op.
            pendingLogIds.delete(mtcCallId);
            CallLog log = realm.where(CallLog.class)
                    .equalTo("logId", logId)
                    .findFirst();
            if (log == null) {
                return;
            }

            // Example: an outgoing call that received endCall and then code 1001 goes from state 4
            // to 1 with an end time; without endCall it falls to the last branch with state 2 and
            // reason 1.
            if (log.getState() == 4) {
                log.setEndTime(System.currentTimeMillis());
                log.setState(1);
            } else if (log.isIncoming() && mtcCallState != 6) {
                log.setState(3);
                // Read is true only when MessageActivity's current uid equals this record's uid;
                // otherwise it stays unread and notifyCallLog will act on it.
                log.setRead(TextUtils.equals(MessageActivity.getCurrentUid(), log.getUid()));
            } else {
                log.setState(2);
                log.setReason(mtcCallState);
            }
            final CallLog copy = log.copy();
            // Both runnables go to the same main Looper and run in posting order, so related data
            // is updated before any notification.
            postToMain(() -> CallLogHandler.this.notifyLogUpdated(copy));
            postToMain(() -> CallLogHandler.this.notifyLogChanged(copy));
        }

        private void notifyLogUpdated(CallLog callLog) {
            // 更新相关数据（如联系人信息、Conversation等）
            updateRelatedData(callLog);
        }

        private void notifyLogChanged(CallLog copy) {
            notifyCallLog(copy);
        }

        /**
         * Opens its own Realm on the main thread, since worker-thread instances cannot be used
         * here.
         */
        private void updateRelatedData(CallLog callLog) {
            try (Realm realm = RealmHelper.getRealm()) {
                CallConversationHelper.recordLatestCall(realm, callLog);
                CallConversationQueries.recordOutgoing(realm, callLog);
                ConversationManager.updateConversation(realm, callLog);
            }
        }

        private void notifyCallLog(CallLog callLog) {
            // Records from createLog are marked read, so this returns early for them unless a
            // later update cleared the flag.
            if (callLog.isRead())
                return;
            // 记录通话记录
            try (Realm realm = RealmHelper.getRealm()) {
                CallConversationHelper.recordCall(realm, callLog);
                CallConversationQueries.recordCall(realm, callLog);
            }

            //发送通知
            NotificationDispatcher.send(callLog);
        }

        //处理保存后的通话记录
         private void processLog(CallLog callLog) {
            // 记录通话记录
            try (Realm realm = RealmHelper.getRealm()) {
                CallConversationHelper.recordLatestCall(realm, callLog);
                //更新通话记录列表数据
                CallConversationQueries.recordOutgoing(realm, callLog);
                //更新消息列表数据
                ConversationManager.updateConversation(realm, callLog);
            }

            // Runs after the related-data updates above, reusing the same copy of the saved
            // record.
            notifyCallLog(callLog);
        }

        /**
         * Every main-thread follow-up goes through this handler, which is bound to the main
         * looper.
         */
        private void postToMain(Runnable runnable) {
            mainHandler.post(runnable);
        }


    }
}
