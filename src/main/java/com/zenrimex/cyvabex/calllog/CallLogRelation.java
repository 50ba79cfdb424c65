package com.zenrimex.cyvabex.calllog;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Links the call and message history kept under a uid to the stored friend record of that uid,
 * with the time of the latest entry; the pickers list people by it, newest first.
 */
public class CallLogRelation extends RealmObject {
    @PrimaryKey
    private String uid;
    private ServerFriend serverFriend;
    private long timestamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public void setServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
