/*
 * Realm record tying a uid to a ServerFriend, a Conversation and a timestamp; each with-setter
 * returns this so an entry can be filled in one chained expression.
 */
package com.zenrimex.cyvabex.db;

import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.realm.RealmObject;

public class FriendEntry extends RealmObject {

    /**
     * Lookup key for FriendEntryHelper.findFriendEntry and deleteFriendEntry; it is not declared a
     * primary key, so Realm does not force it to be unique.
     */
    private String uid;

    private ServerFriend serverFriend;
    private Conversation conversation;
    private long timestamp;

    public String getUid() {
        return uid;
    }

    public FriendEntry withUid(String uid) {
        this.uid = uid;
        return this;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public FriendEntry withServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
        return this;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public FriendEntry withConversation(Conversation conversation) {
        this.conversation = conversation;
        return this;
    }

    public FriendEntry withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
