package com.zenrimex.cyvabex.friend;

import android.text.TextUtils;

import com.zenrimex.cyvabex.utils.UserIdUtils;

/**
 * A person found outside the friend list (by uri, e.g. a phone number or an ID), with the stored
 * friend record once one is linked. The stored record's values win where it has them.
 */
public class Friend {
    private String uid;
    private String uri;
    private String name;
    private ServerFriend serverFriend;

    public Friend(String uid, String uri, String name) {
        this.uid = uid;
        this.uri = uri;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getUri() {
        return uri;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public Friend setServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
        return this;
    }

    public String getDisplayName() {
        if (serverFriend != null && !TextUtils.isEmpty(serverFriend.getDisplayName())) {
            return serverFriend.getDisplayName();
        }
        return name;
    }

    /**
     * The own uid when it is a real uid, else the linked record's uid.
     */
    public String getResolvedUid() {
        if (UserIdUtils.isUid(uid) || serverFriend == null) {
            return uid;
        }
        return serverFriend.getUid();
    }

    public String getDisplayId() {
        return serverFriend != null ? serverFriend.getDisplayId() : uri;
    }

    public String getThumbnailUrl() {
        return serverFriend != null ? serverFriend.getThumbnailUrl() : null;
    }

    public String getAvatarUrl() {
        return serverFriend != null ? serverFriend.getAvatarUrl() : null;
    }

    /** The small avatar to show, from the linked record. */
    public String getServerDisplay() {
        return getThumbnailUrl();
    }

    /** The large avatar to show, from the linked record. */
    public String getServerAvatar() {
        return getAvatarUrl();
    }
}
