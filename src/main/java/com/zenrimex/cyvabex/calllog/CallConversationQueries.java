/*
 * Static Realm helpers for call conversations. The record* methods wrap a write transaction around
 * incrementUnread or applyOutgoing; code already inside a transaction can call those two directly.
 * Conversations are found by uid and created only on the outgoing path, then filled from the
 * CallLog and linked to a ServerFriend.
 */
package com.zenrimex.cyvabex.calllog;

import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.ImportFlag;
import io.realm.Realm;

public class CallConversationQueries
{
    /**
     * Returns live results for conversations with no unread calls, newest timestamp first.
     */
    public static RealmResults<CallConversation2> queryReadConversations(Realm realm)
    {
        return realm.where(CallConversation2.class)
                .equalTo("unreadCount", 0)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();
    }

    private static CallConversation2 findByLog(Realm realm, CallLog log)
    {
        return findByUid(realm, log.getUid());
    }

    /**
     * Commits on success. Any Throwable cancels an open transaction and is not rethrown, so the
     * caller sees no failure.
     */
    public static void recordCall(Realm realm, CallLog log)
    {
        realm.beginTransaction();
        try
        {
            incrementUnread(realm, log);
            realm.commitTransaction();
        }
        catch (Throwable e)
        {
            if (realm.isInTransaction()) realm.cancelTransaction();
        }
    }

    /**
     * Needs an open write transaction. This never creates a conversation: a log with no matching
     * uid, or one already read, changes nothing. Otherwise unreadCount goes up by one, e.g. from 2
     * to 3.
     */
    public static void incrementUnread(Realm realm, CallLog log)
    {
        CallConversation2 conversation = findByLog(realm, log);
        boolean unreadUpdate = !log.isRead();
        if (conversation != null && unreadUpdate)
        {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
        }
    }

    public static void recordOutgoing(Realm realm, CallLog log)
    {
        realm.beginTransaction();
        try
        {
            applyOutgoing(realm, log);
            realm.commitTransaction();
        }
        catch (Throwable e)
        {
            if (realm.isInTransaction()) realm.cancelTransaction();
        }
    }

    /**
     * Needs an open write transaction; logs whose type is not 100 are ignored.
     */
    public static void applyOutgoing(Realm realm, CallLog log)
    {
        if (log.getType() == 100) {
            CallConversation2 conversation = findOrCreate(realm, log.getUid(), log.getUri());
            applyLog(realm, conversation, log);
        }
    }

    private static void applyLog(Realm realm, CallConversation2 conversation, CallLog callLog)
    {
        conversation.copyFrom(callLog);
        ServerFriend relation = BuddyRelationSync.findOrCreateRelation(realm, conversation.getUid(), conversation.getUri());
        conversation.setContact(relation);
    }

    /**
     * Because of the not-null and not-empty filters, a null or empty uid never matches, so this
     * returns null for it.
     */
    public static CallConversation2 findByUid(Realm realm, String uid)
    {
        return realm.where(CallConversation2.class)
                .isNotNull("uid")
                .isNotEmpty("uid")
                .equalTo("uid", uid)
                .findFirst();
    }

    /**
     * findByUid never matches a null or empty uid, so such a call always inserts a new row.
     * copyToRealm needs an open write transaction and returns a managed copy, which replaces the
     * local object so that later setters persist.
     */
    private static CallConversation2 findOrCreate(Realm realm, String uid, String uri)
    {
        CallConversation2 conversation = findByUid(realm, uid);
        if (conversation == null)
        {
            conversation = new CallConversation2();
            conversation.setUri(uri);
            conversation.setUid(uid);
            conversation = realm.copyToRealm(conversation, new ImportFlag[0]);
        }
        return conversation;
    }
}
