package com.zenrimex.cyvabex.db;

import com.zenrimex.cyvabex.friend.ServerFriend;

import io.realm.RealmObject;

/**
 * A friend request received from serverFriend; handled once it was accepted or declined.
 */
public class ServerFriendRequest extends RealmObject {
    private ServerFriend serverFriend;
    private boolean handled;

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public boolean isHandled() {
        return handled;
    }
}
