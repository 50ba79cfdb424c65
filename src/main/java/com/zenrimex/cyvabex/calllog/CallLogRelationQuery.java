package com.zenrimex.cyvabex.calllog;

import android.content.Context;

import com.zenrimex.cyvabex.realm.RealmHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

public class CallLogRelationQuery {

    public static CallLogRelation findByUid(Realm realm, String uid) {
        return realm.where(CallLogRelation.class).equalTo("uid", uid).findFirst();
    }

    /**
     * Newest first. The message editor lists every history; the other pickers only people with a
     * stored friend record, the ones that can be called.
     */
    public static RealmResults<CallLogRelation> queryRecent(Realm realm, boolean includeAll) {
        RealmQuery<CallLogRelation> query = realm.where(CallLogRelation.class);
        if (!includeAll) {
            query = query.isNotNull("serverFriend");
        }
        return query.sort("timestamp", Sort.DESCENDING).findAll();
    }

    /**
     * Deletes the call and message history kept under the uid and its relation row. A failed
     * write is rolled back.
     */
    public static void deleteConversation(Context context, String uid) {
        try (Realm realm = RealmHelper.getRealm(context)) {
            realm.beginTransaction();
            try {
                realm.where(CallLog.class).equalTo("uid", uid).findAll().deleteAllFromRealm();
                realm.where(CallLogRelation.class).equalTo("uid", uid).findAll().deleteAllFromRealm();
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }
}
