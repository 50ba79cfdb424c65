package com.zenrimex.cyvabex.calllog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcConstants;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the call history: one CallLog per app call (from CallManager) and per phone-number call
 * (from the out-call screen), updated as the call connects and ends, and the calls tab row and
 * message list entry that show it. The realm work runs in order on one worker thread; a missed
 * call is notified on the main thread.
 */
public class CallLogManager {
    private static final String TAG = "CallLogManager";

    /** Log types: voice and video app calls, and calls to a phone number. */
    private static final int TYPE_VOICE = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_OUT_CALL = 100;

    /** Log states: pending, ended after talking, failed, missed and talking. */
    private static final int STATE_PENDING = 0;
    private static final int STATE_COMPLETED = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_MISSED = 3;
    private static final int STATE_TALKING = 4;

    private static class InstanceHolder {
        private static final CallLogManager INSTANCE = new CallLogManager();
    }

    private final Handler worker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** mtc call id (or conference id of a phone-number call) -> logId of the call still going on; worker thread only. */
    private final SparseIntArray pendingLogIds = new SparseIntArray();

    private CallLogManager() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    public static CallLogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Logs an app call once it has its mtc call id: an incoming one while it rings, an outgoing
     * one once dialled. The log is unread until the call is answered or read in the chat.
     */
    public void saveCallItem(CallItem item) {
        CallLog log = new CallLog();
        log.setCallId(item.getCallId());
        log.setServerCallId(item.getServerCallId());
        log.setUid(item.getUserId());
        log.setUri(item.getPeerUri());
        log.setName(item.getDisplayName());
        log.setTimestamp(System.currentTimeMillis());
        log.setIncoming(CallItem.isIncomingState(item.getCallState()));
        log.setType(item.isVideoCall() ? TYPE_VIDEO : TYPE_VOICE);
        log.setState(STATE_PENDING);
        log.setRead(true);
        final int callId = item.getCallId();
        worker.post(() -> withRealm(realm -> save(realm, callId, log)));
    }

    /**
     * A phone-number call has been placed in conference confId.
     */
    public void onOutgoing(int confId, Person person) {
        CallLog log = new CallLog();
        log.setCallId(confId);
        log.setUid(person.getUid());
        log.setUri(person.getUri());
        log.setName(person.getDisplayName());
        log.setTimestamp(System.currentTimeMillis());
        log.setIncoming(false);
        log.setType(TYPE_OUT_CALL);
        log.setState(STATE_PENDING);
        log.setRead(true);
        worker.post(() -> withRealm(realm -> save(realm, confId, log)));
    }

    /**
     * A missed call reported by the engine for a peer that is not a visible contact. Nothing is
     * added when the call was already logged while it rang.
     */
    public void addCallLog(String paramJson) {
        final JSONObject param;
        try {
            param = new JSONObject(paramJson);
        } catch (JSONException e) {
            Logger.errorWithException(TAG, "addCallLog", e);
            return;
        }
        final int callId = param.optInt("MtcCallIdKey");
        CallLog log = new CallLog();
        log.setCallId(callId);
        log.setUid(param.optString("MtcCallPeerUidKey"));
        log.setUri(param.optString("MtcCallPeerUriKey"));
        log.setName(param.optString("MtcCallPeerNameKey"));
        log.setTimestamp(System.currentTimeMillis());
        log.setIncoming(true);
        log.setType(param.optBoolean("MtcCallVideoKey") ? TYPE_VIDEO : TYPE_VOICE);
        log.setState(STATE_MISSED);
        log.setRead(TextUtils.equals(MessageActivity.getCurrentUid(), log.getUid()));
        worker.post(() -> withRealm(realm -> {
            boolean logged = pendingLogIds.get(callId) > 0
                    || realm.where(CallLog.class).equalTo("callId", callId)
                    .equalTo("uid", log.getUid()).findFirst() != null;
            if (!logged) {
                save(realm, MtcConstants.ZMAXUINT, log);
            }
        }));
    }

    /**
     * An app call connected: it is talking from now on.
     */
    public void onCallTalking(int mtcCallId, String serverCallId) {
        worker.post(() -> withRealm(realm -> startTalking(realm, mtcCallId, serverCallId)));
    }

    /**
     * A phone-number call connected.
     */
    public void onTalking(int confId) {
        worker.post(() -> withRealm(realm -> startTalking(realm, confId, null)));
    }

    /**
     * An app call ended with the engine's status code.
     */
    public void updateCallStatus(int mtcCallId, int statusCode, String serverCallId) {
        worker.post(() -> withRealm(realm -> end(realm, mtcCallId, statusCode, serverCallId)));
    }

    /**
     * A phone-number call ended.
     */
    public void onTermed(int confId, int statusCode) {
        worker.post(() -> withRealm(realm -> end(realm, confId, statusCode, null)));
    }

    /**
     * The user has seen the calls with this peer: the row's unread count and the missed logs are
     * cleared, and the missed-call notification goes away.
     */
    public void updateUnreadForUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        NotificationDispatcher.cancelIm(App.getInstance(), uid);
        worker.post(() -> withRealm(realm -> {
            realm.beginTransaction();
            try {
                CallConversation conversation = CallConversationHelper.findByUid(realm, uid);
                if (conversation != null) {
                    conversation.setUnreadCount(0);
                    conversation.setRead(true);
                }
                RealmResults<CallLog> unread = realm.where(CallLog.class)
                        .equalTo("uid", uid)
                        .equalTo("read", Boolean.FALSE)
                        .in("type", new Integer[]{TYPE_VOICE, TYPE_VIDEO, TYPE_OUT_CALL})
                        .findAll();
                for (CallLog log : unread) {
                    log.setRead(true);
                }
                realm.commitTransaction();
            } finally {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }));
    }

    /**
     * Deletes the calls tab row and the call logs of this peer.
     */
    public static void deleteByUid(Context context, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        NotificationDispatcher.cancelIm(context, uid);
        getInstance().worker.post(() -> withRealm(realm -> {
            realm.beginTransaction();
            try {
                CallConversation conversation = CallConversationHelper.findByUid(realm, uid);
                if (conversation != null) {
                    conversation.deleteFromRealm();
                }
                realm.where(CallLog.class)
                        .equalTo("uid", uid)
                        .in("type", new Integer[]{TYPE_VOICE, TYPE_VIDEO, TYPE_OUT_CALL})
                        .findAll()
                        .deleteAllFromRealm();
                realm.commitTransaction();
            } finally {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }));
    }

    // ---------------------------------------------------------------- worker thread

    private interface RealmWork {
        void run(Realm realm);
    }

    private static void withRealm(RealmWork work) {
        try (Realm realm = RealmHelper.getRealm()) {
            work.run(realm);
        } catch (Throwable e) {
            Logger.errorWithException(TAG, "realm work failed", e);
        }
    }

    /**
     * Stores a new log under a fresh logId (retried once with the id read again when the id is
     * taken) and remembers it for the call's later updates.
     */
    private void save(Realm realm, int callId, CallLog log) {
        realm.beginTransaction();
        try {
            log.setLogId(CallLogHelper.nextId(realm));
            try {
                realm.copyToRealm(log);
            } catch (RealmPrimaryKeyConstraintException e) {
                log.setLogId(CallLogHelper.initNextId(realm));
                realm.copyToRealm(log);
            }
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        if (callId != MtcConstants.ZMAXUINT) {
            pendingLogIds.put(callId, log.getLogId());
        }
        applyToConversations(realm, log.copy());
    }

    private void startTalking(Realm realm, int callId, String serverCallId) {
        CallLog log = findPending(realm, callId);
        if (log == null) {
            return;
        }
        realm.beginTransaction();
        try {
            if (!TextUtils.isEmpty(serverCallId)) {
                log.setServerCallId(serverCallId);
            }
            log.setStartTime(System.currentTimeMillis());
            log.setState(STATE_TALKING);
            log.setRead(true);
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        applyToConversations(realm, log.copy());
    }

    /**
     * A call that talked is completed. An incoming call that never talked is missed, unless the
     * peer's chat is open; an outgoing one failed, with the reason the status code gives.
     */
    private void end(Realm realm, int callId, int statusCode, String serverCallId) {
        CallLog log = findPending(realm, callId);
        pendingLogIds.delete(callId);
        if (log == null) {
            return;
        }
        realm.beginTransaction();
        try {
            if (TextUtils.isEmpty(log.getServerCallId()) && !TextUtils.isEmpty(serverCallId)) {
                log.setServerCallId(serverCallId);
            }
            int reason = toReason(statusCode);
            if (log.getState() == STATE_TALKING) {
                log.setEndTime(System.currentTimeMillis());
                log.setState(STATE_COMPLETED);
            } else if (log.isIncoming() && reason != 6) {
                log.setState(STATE_MISSED);
                log.setRead(TextUtils.equals(MessageActivity.getCurrentUid(), log.getUid()));
            } else {
                log.setState(STATE_FAILED);
                log.setReason(reason);
            }
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        applyToConversations(realm, log.copy());
    }

    /**
     * The end reason a status code gives: 1 and 2 busy or declined, 3 no answer, 4 the peer has no
     * app, 5 offline, 6 answered elsewhere; 0 for the rest (cancelled).
     */
    private static int toReason(int statusCode) {
        switch (statusCode) {
            case 1203:
            case 1406:
                return 6;
            case 1001:
                return 1;
            case 1002:
                return 2;
            case 1100:
                return 3;
            case 1101:
                return 5;
            case 1102:
                return 4;
            default:
                return 0;
        }
    }

    private CallLog findPending(Realm realm, int callId) {
        int logId = pendingLogIds.get(callId);
        if (logId <= 0) {
            return null;
        }
        return realm.where(CallLog.class).equalTo("logId", logId).findFirst();
    }

    /**
     * Shows the log on its calls tab row and in the message list, and notifies a missed call that
     * is unread.
     */
    private void applyToConversations(Realm realm, CallLog log) {
        CallConversationHelper.recordLatestCall(realm, log);
        if (log.getState() == STATE_MISSED) {
            CallConversationHelper.recordCall(realm, log);
        }
        if (log.getType() != TYPE_OUT_CALL) {
            ConversationManager.updateConversation(realm, log);
        }
        if (log.getState() == STATE_MISSED && !log.isRead()) {
            mainHandler.post(() -> NotificationDispatcher.send(log));
        }
    }
}
