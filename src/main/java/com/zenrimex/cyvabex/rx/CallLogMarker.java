/*
 * Marks a user's unread call-log rows inside Realm transactions and reports the result as RxJava
 * streams. The static types array splits rows into two groups: markCallsRead sets read on rows
 * whose type is in it. markImRead and markNotificationsInvisible work on the other rows, the first
 * setting read and the second setting state 99. Each method opens its own Realm, closed by
 * try-with-resources, and on a failed write logs and cancels instead of throwing.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class CallLogMarker {

    public static Observable<Integer> markCallsRead(String uid) {
        // flatMap defers the Realm work until subscription, so it runs on the subscribing thread.
        return Observable.just(uid).flatMap(CallLogMarker::markCallsReadInternal);
    }

    private static ObservableSource<Integer> markCallsReadInternal(String uid) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            int markedCount = 0;
            RealmResults<CallLog> unreadCallLogs = realm.where(CallLog.class)
                    .equalTo("uid", uid)
                    .equalTo("read", false)
                    .in("type", types)
                    .findAll();
            // Zero rows skip the transaction; the count is taken before writing, so it reports
            // rows found even when the commit fails.
            if ((markedCount = unreadCallLogs.size()) > 0) {
                realm.beginTransaction();
                try {
                    for (CallLog callLog : unreadCallLogs) {
                        callLog.withRead(true);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    Logger.errorWithException("RxCallLog", "mark call as read fail", e);
                    // The guard cancels only while a transaction is still open.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
            return Observable.just(markedCount);
        }
    }

    public static Observable<Integer> markImRead(String uid) {
        return Observable.just(uid).map(CallLogMarker::markImReadInternal);
    }

    /**
     * Type values selected by markCallsRead and excluded by the two message queries.
     */
    private static final Integer[] types = {0, 1, 100};

    // Returns the msgId of the last unread message, or -2 when there is none.
    private static Integer markImReadInternal(String uid) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            int last = -2;
            RealmResults<CallLog> unreadMsgs = realm.where(CallLog.class)
                    .equalTo("uid", uid)
                    .equalTo("read", false)
                    .not().in("type", types)
                    .sort("msgId", Sort.ASCENDING)
                    .findAll();
            if (unreadMsgs.size() > 0) {
                realm.beginTransaction();
                try {
                    for (CallLog msg : unreadMsgs) {
                        msg.withRead(true);
                        // Rows arrive sorted by ascending msgId; the first row always sets last,
                        // after which only msgIds above -1 replace it. Example: ids -3, -1, 4 give
                        // -3, skip -1, then 4, returning 4; ids -3, -1 alone return -3.
                        if (last == -2 || msg.getMsgId() > -1) {
                            last = msg.getMsgId();
                        }
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    Logger.errorWithException("RxCallLog", "mark im as read fail", e);
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
            // last is set while iterating, so it is returned even if the commit failed.
            return last;
        }
    }

    public static Observable<Integer> markNotificationsInvisible(String uid) {
        return Observable.just(uid).flatMap(CallLogMarker::markNotificationsInvisibleInternal);
    }

    private static ObservableSource<Integer> markNotificationsInvisibleInternal(String uid) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            int markedCount = 0;
            // Selects unread message rows not yet at state 99; read is left untouched, so these
            // rows stay unread.
            RealmResults<CallLog> unreadMsgs = realm.where(CallLog.class)
                    .equalTo("uid", uid)
                    .equalTo("read", false)
                    .beginGroup().not()
                    .in("type", types)
                    .endGroup().beginGroup().not()
                    .equalTo("state", 99)
                    .endGroup().sort("msgId", Sort.ASCENDING)
                    .findAll();
            // Zero rows skip the write; a failed commit still returns the number found.
            if ((markedCount = unreadMsgs.size()) > 0) {
                realm.beginTransaction();
                try {
                    for (CallLog msg : unreadMsgs) {
                        msg.withState(99);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    Logger.errorWithException("RxCallLog", "mark im as notification invisible fail", e);
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
            return Observable.just(markedCount);
        }
    }

}
