package com.zenrimex.cyvabex.calllog;

import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.realm.aj;
import io.realm.am;
import io.realm.m;
import io.realm.w;

public class CallConversationQueries
{
    public static aj<CallConversation2> queryReadConversations(w realm)
    {
        aj<CallConversation2> results = realm.b(CallConversation2.class)
                .a("unreadCount", 0)
                .a("timestamp", am.DESCENDING)
                .g();
        return results;
    }

    private static CallConversation2 findByLog(w realm, CallLog log)
    {
        return findByUid(realm, log.getUid());
    }

    public static void recordCall(w realm, CallLog log)
    {
        realm.c();
        try
        {
            incrementUnread(realm, log);
            realm.d();
        }
        catch (Throwable e)
        {
            if (realm.b()) realm.e();
        }
    }

    public static void incrementUnread(w realm, CallLog log)
    {
        CallConversation2 conversation = findByLog(realm, log);
        boolean unreadUpdate = !log.isRead();
        if (conversation != null && unreadUpdate)
        {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
        }
    }

    public static void recordOutgoing(w realm, CallLog log)
    {
        realm.c();
        try
        {
            applyOutgoing(realm, log);
            realm.d();
        }
        catch (Throwable e)
        {
            if (realm.b()) realm.e();
        }
    }

    public static void applyOutgoing(w realm, CallLog log)
    {
        if (log.getType() == 100) {
            CallConversation2 conversation = findOrCreate(realm, log.getUid(), log.getUri());
            applyLog(realm, conversation, log);
        }
    }

    private static void applyLog(w realm, CallConversation2 conversation, CallLog callLog)
    {
        conversation.copyFrom(callLog);
        ServerFriend relation = BuddyRelationSync.findOrCreateRelation(realm, conversation.getUid(), conversation.getUri());
        conversation.setContact(relation);
    }

    public static CallConversation2 findByUid(w realm, String uid)
    {
        return realm.b(CallConversation2.class)
                .b("uid")
                .d("uid")
                .a("uid", uid)
                .j();
    }

    private static CallConversation2 findOrCreate(w realm, String uid, String uri)
    {
        CallConversation2 conversation = findByUid(realm, uid);
        if (conversation == null)
        {
            conversation = new CallConversation2();
            conversation.setUri(uri);
            conversation.setUid(uid);
            conversation = realm.a(conversation, new m[0]);
        }
        return conversation;
    }
}
