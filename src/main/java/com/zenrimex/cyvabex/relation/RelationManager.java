/*
 * Wraps the Mtc relationship API for unbinding one relation and loading all relations, and turns
 * its asynchronous notifications into callback calls. A request with a callback registers a
 * one-shot MtcNotify listener. The listener's id is passed to the Mtc call and also keys the
 * static callbacks map, so each notification reaches the right caller. A relationsLoaded flag
 * caches a successful load until an unbind succeeds or the singleton is reset.
 */
package com.zenrimex.cyvabex.relation;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcNotify;

public class RelationManager {

    /**
     * Pending caller callbacks keyed by the MtcNotify id of their request; shared across
     * instances, and the helpers below lock on it.
     */
    private static final SparseArray callbacks = new SparseArray();
    private static RelationManager instance = null;

    private int callbackId;
    private boolean relationsLoaded;

    private RelationManager() {
        // Field initializers run before this body, so notifyListener is already set here; the
        // returned id is what that listener compares against.
        callbackId = MtcNotify.addCallback(notifyListener);
    }

    // Drops all pending callbacks and the cached instance once its own callback fires.
    private MtcNotify.Callback notifyListener = (notify, cid, uid) -> {
        if (cid == callbackId) {
            MtcNotify.removeCallback(cid);
            callbacks.clear();
            instance = null;
            relationsLoaded = false;
        }
    };

    /**
     * After the reset listener clears the instance, the next call builds a new one, which
     * registers a fresh listener.
     */
    public static RelationManager getInstance() {
        if (instance == null) {
            instance = new RelationManager();
        }
        return instance;
    }

    public void unbindRelationship(String uid, int type, UnbindCallback callback) {
        // An empty or null uid fails at once without contacting Mtc.
        if (TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onUnbindResult(false, type, uid);
            }
            return;
        }
        // Without a callback, id 0 is sent and no listener is registered, so the outcome is not
        // reported to anyone.
        int cid = 0;
        if (callback != null) {
            cid = MtcNotify.addCallback((notify, _cid, _uid) -> {
                onUnbindNotified(type, uid, notify, _cid, _uid);
            });
            putCallback(cid, callback);
        }
        // On a non-ZOK return the failure is reported here, and both the map entry and the
        // listener are removed.
        if (MtcUe.Mtc_UeUnbindRelationship(cid, toRelationType(type), uid) != Mtc.ZOK) {
            if (callback != null) {
                callback.onUnbindResult(false, type, uid);
                removeCallbackEntry(cid);
                MtcNotify.removeCallback(cid);
            }
        }
    }

    private void onUnbindNotified(int type, String uid, String notify, int cid, String reason) {
        // Ids with no pending callback are ignored. Success clears relationsLoaded so the next
        // getAllRelations refetches; a notification matching neither name still drops the entry
        // and the listener without calling back.
        if (getCallback(cid) != null) {
            if ("MtcUeUnbindRelationshipOkNotification".equals(notify)) {
                relationsLoaded = false;
                ((UnbindCallback) getCallback(cid)).onUnbindResult(true, type, uid);
            } else if ("MtcUeUnbindRelationshipDidFailNotification".equals(notify)) {
                ((UnbindCallback) getCallback(cid)).onUnbindResult(false, type, uid);
            }
            removeCallbackEntry(cid);
            MtcNotify.removeCallback(cid);
        }
    }

    public interface UnbindCallback {

        void onUnbindResult(boolean result, int type, String uid);

    }

    public void getAllRelations(RelationsCallback callback) {
        // After a successful load this answers true immediately and skips the Mtc call.
        if (relationsLoaded) {
            if (callback != null) {
                callback.onRelationsResult(true);
            }
            return;
        }
        int cid = 0;
        if (callback != null) {
            cid = MtcNotify.addCallback((notify, _cid, _uid) -> {
                onGetAllRelationsNotified(notify, _cid, _uid);
            });
            putCallback(cid, callback);
        }
        if (MtcUe.Mtc_UeGetAllRelations(cid) != Mtc.ZOK) {
            if (callback != null) {
                callback.onRelationsResult(false);
                removeCallbackEntry(cid);
                MtcNotify.removeCallback(cid);
            }
        }
    }

    private void onGetAllRelationsNotified(String notify, int cid, String reason) {
        // Unlike the unbind handler, the listener is removed before the map check, so it goes even
        // when no callback is pending.
        MtcNotify.removeCallback(cid);
        if (getCallback(cid) != null) {
            if ("MtcUeGetAllRelationsOkNotifcation".equals(notify)) {
                relationsLoaded = true;
                ((RelationsCallback) getCallback(cid)).onRelationsResult(true);
            } else if ("MtcUeGetAllRelationsDidFailNotification".equals(notify)) {
                ((RelationsCallback) getCallback(cid)).onRelationsResult(false);
            }
            removeCallbackEntry(cid);
        }
    }

    public interface RelationsCallback {

        void onRelationsResult(boolean result);

    }

    /**
     * Null callbacks are not stored; SparseArray.append falls back to an ordinary put when the id
     * is not larger than existing keys.
     */
    private void putCallback(int cid, Object callback) {
        if (callback == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.append(cid, callback);
        }
    }

    private Object getCallback(int cid) {
        synchronized (callbacks) {
            return callbacks.get(cid);
        }
    }

    private void removeCallbackEntry(int cid) {
        synchronized (callbacks) {
            callbacks.remove(cid);
        }
    }

    /**
     * Maps the caller's type codes to the values sent to Mtc: 101 gives 1, 102 gives 5, and any
     * other value gives 0.
     */
    private int toRelationType(int type) {
        switch (type) {
            case 101: {
                return 1;
            }
            case 102: {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }

}
