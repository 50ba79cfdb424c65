package com.zenrimex.cyvabex.calllog;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.Sort;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids and lookups of stored call logs.
 */
public class CallLogHelper {

    /** The next logId to hand out; 0 until it is read from the realm. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * Hands out a logId above every stored one. The highest stored id is read once; later ids
     * count on from it.
     */
    public static int nextId(Realm realm) {
        if (NEXT_ID.get() == 0) {
            return initNextId(realm);
        }
        return NEXT_ID.getAndIncrement();
    }

    /**
     * Reads the highest stored logId again, for when an id handed out is already taken, and
     * returns the one after it.
     */
    public static int initNextId(Realm realm) {
        CallLog last = realm.where(CallLog.class).sort("logId", Sort.DESCENDING).findFirst();
        int next = last == null ? 1 : last.getLogId() + 1;
        NEXT_ID.set(next + 1);
        return next;
    }

    /**
     * Whether a log of this server call id is stored; an empty id matches nothing.
     */
    public static boolean hasCallLog(Realm realm, String serverCallId) {
        if (TextUtils.isEmpty(serverCallId)) {
            return false;
        }
        return realm.where(CallLog.class).equalTo("serverCallId", serverCallId).findFirst() != null;
    }

    public static boolean existsServerCall(Realm realm, String serverCallId) {
        return hasCallLog(realm, serverCallId);
    }

    /**
     * Outgoing logs not yet marked read.
     */
    public static int countOutgoingUnread(Realm realm) {
        return (int) realm.where(CallLog.class)
                .equalTo("incoming", Boolean.FALSE)
                .equalTo("read", Boolean.FALSE)
                .count();
    }
}
