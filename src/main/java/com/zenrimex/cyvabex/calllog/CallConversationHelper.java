/*
 * Reads and writes the calls-tab rows in a realm. The lookups find a row by uid, or by uri for a
 * log that has no uid. recordLatestCall moves a log into its row and links a friend entry, and
 * recordCall raises the row's unread count. Both writers go through inTransaction, so they either
 * join a caller's open transaction or run their own. recordCall changes nothing when no row exists
 * yet, so for a new peer recordLatestCall has to run first for the count to land.
 */
package com.zenrimex.cyvabex.calllog;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Queries and updates of the calls tab rows (CallConversation).
 */
public class CallConversationHelper {

    /**
     * Every row, the latest call first.
     */
    public static RealmResults<CallConversation> queryFriendConversations(Realm realm) {
        return realm.where(CallConversation.class)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();
    }

    /**
     * The unread calls of all rows together.
     */
    public static int countUnread(Realm realm) {
        return realm.where(CallConversation.class).findAll().sum("unreadCount").intValue();
    }

    public static String getDisplayName(CallConversation conversation) {
        if (conversation == null) {
            return "";
        }
        // System uids get the fixed localized label, ahead of any friend name or stored name.
        if (UserIdUtils.isSystemUid(conversation.getUid())) {
            return App.getInstance().getString(R.string.im_system_display_name);
        }
        String name = conversation.getDisplayName();
        // A null name becomes empty, so callers can render or compare it without a null check.
        return name == null ? "" : name;
    }

    public static CallConversation findByLog(Realm realm, CallLog log) {
        CallConversation conversation = findByUid(realm, log.getUid());
        // Only a log without a uid falls back to its uri, and then only to rows that also lack a
        // uid. A uri-keyed row therefore never takes a call from a peer that has a uid.
        if (conversation == null && TextUtils.isEmpty(log.getUid()) && !TextUtils.isEmpty(log.getUri())) {
            conversation = realm.where(CallConversation.class)
                    .equalTo("uri", log.getUri())
                    .isEmpty("uid")
                    .findFirst();
        }
        return conversation;
    }

    public static CallConversation findByUid(Realm realm, String uid) {
        // An empty uid never matches a row, not even rows stored without a uid.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return realm.where(CallConversation.class).equalTo("uid", uid).findFirst();
    }

    /**
     * Makes the log the latest call of its row, creating the row and linking the peer's friend
     * entry when needed. A log older than the row's latest call is left out.
     */
    public static void recordLatestCall(Realm realm, CallLog log) {
        inTransaction(realm, () -> {
            CallConversation conversation = findByLog(realm, log);
            if (conversation == null) {
                conversation = new CallConversation();
                conversation.setUid(log.getUid());
                conversation.setUri(log.getUri());
                // copyToRealm returns the managed copy. The later copyFrom and setContact must go
                // to that copy, not the unmanaged object, for the changes to be stored.
                conversation = realm.copyToRealm(conversation, new ImportFlag[0]);
            } else if (conversation.getTimestamp() > log.getTimestamp()) {
                // Equal timestamps pass, so later updates of the same log (talking, ended)
                // overwrite the row. A row at 500 accepts a log at 500 and skips one at 400.
                return;
            }
            conversation.copyFrom(log);
            ServerFriend contact = conversation.getContact();
            // The friend is relinked when none is linked or when copyFrom gave the row a different
            // uid, as when a uri-only row gets a uid.
            if (contact == null || !TextUtils.equals(contact.getUid(), conversation.getUid())) {
                conversation.setContact(BuddyRelationSync.findOrCreateRelation(realm, conversation.getUid(), conversation.getUri()));
            }
        });
    }

    /**
     * Counts an unread log (a missed call) on its row.
     */
    public static void recordCall(Realm realm, CallLog log) {
        // Read logs never add to the count, and this is the only place the row's read flag is set
        // false.
        if (log.isRead()) {
            return;
        }
        inTransaction(realm, () -> {
            CallConversation conversation = findByLog(realm, log);
            if (conversation != null) {
                conversation.setUnreadCount(conversation.getUnreadCount() + 1);
                conversation.setRead(false);
            }
        });
    }

    /**
     * Inside a caller's transaction it runs the change without committing. Otherwise it commits
     * its own transaction; if the change throws, the finally cancels that transaction and the
     * exception still propagates.
     */
    private static void inTransaction(Realm realm, Runnable change) {
        if (realm.isInTransaction()) {
            change.run();
            return;
        }
        realm.beginTransaction();
        try {
            change.run();
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }
}
