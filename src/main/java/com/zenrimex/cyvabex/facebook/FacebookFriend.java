/*
 * Holds one Facebook contact together with an optional ServerFriend record matched to it, and
 * answers display and identity questions by choosing between the two. The name lookup takes the
 * server name when it is non-empty and otherwise the Facebook name. The uid lookup does the
 * reverse: it keeps the contact's own uid unless that is empty. The getServer accessors return
 * null whenever no server record is attached, so callers must handle null rather than an empty
 * string.
 */
package com.zenrimex.cyvabex.facebook;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

public class FacebookFriend {
    private String facebookId;
    private String name;
    private String uid;
    private String uri;
    private ServerFriend serverFriend;

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public void setServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    /**
     * Example: name "Ann" with a server record named "Ann B." gives "Ann B."; a server record with
     * an empty name, or none at all, gives "Ann".
     */
    public String getDisplayName() {
        String name = this.name;
        if (serverFriend != null && !TextUtils.isEmpty(serverFriend.getName())) {
            name = serverFriend.getName();
        }

        return name;
    }

    public String getServerDisplay() {
        String name = null;

        if (serverFriend != null) {
            name = serverFriend.getDisplayName();
        }

        return name;
    }

    public String getServerAvatar() {
        String url = null;

        if (serverFriend != null) {
            url = serverFriend.getAvatarUrl();
        }

        return url;
    }

    public String getServerAlias() {
        String alias = null;

        if (serverFriend != null) {
            alias = serverFriend.getAlias();
        }

        return alias;
    }

    /**
     * With uid null or empty and a server record attached, the server's uid is used; with neither,
     * the own null or empty uid comes back unchanged.
     */
    public String getResolvedUid() {
        String id = uid;
        if (TextUtils.isEmpty(id) && serverFriend != null) {
            id = serverFriend.getUid();
        }

        return id;
    }

    /**
     * Checks the resolved uid, so a contact without its own uid can still pass through its server
     * record.
     */
    public boolean hasUid() {
        return UserIdUtils.isUid(getResolvedUid());
    }

    public boolean isServerFriend() {
        return serverFriend != null && serverFriend.isFriend();
    }

    @Override
    public String toString() {
        return "FacebookFriend{" +
                "facebookId='" + facebookId + '\'' +
                ", name='" + name + '\'' +
                ", uid='" + uid + '\'' +
                ", uri='" + uri + '\'' +
                ", serverFriend=" + serverFriend +
                '}';
    }
}
