/*
 * Static Realm queries and a delete for FriendEntry rows, selected by uid or by the state of the
 * linked friend and conversation.
 */
package com.zenrimex.cyvabex.db;

import io.realm.Realm;
import io.realm.RealmResults;

public class FriendEntryHelper {

    /**
     * Looks the entry up before opening a transaction and does nothing when none exists; a failure
     * while deleting cancels the transaction and is swallowed.
     */
    public static void deleteFriendEntry(Realm realm, String uid) {
        FriendEntry entry = findFriendEntry(realm, uid);
        if (entry == null) {
            return;
        }

        realm.beginTransaction();
        try {
            entry.deleteFromRealm();
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    public static RealmResults<FriendEntry> queryFriendConversations(Realm realm) {
        // Live results of entries that have both a friend and an unread conversation, excluding
        // friends whose relationType is 13 or 16.
        return realm.where(FriendEntry.class)
                .isNotNull("serverFriend")
                .isNotNull("conversation")
                .equalTo("conversation.read", false)
                .notEqualTo("serverFriend.relationType", 13)
                .notEqualTo("serverFriend.relationType", 16)
                .findAll();
    }

    public static FriendEntry findFriendEntry(Realm realm, String uid) {
        return realm.where(FriendEntry.class).equalTo("uid", uid).findFirst();
    }
}
