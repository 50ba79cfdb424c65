/*
 * Realm row mapping a URI, its primary key, to a ServerFriend; the with-setters return this for
 * chaining, and copy builds a new unmanaged instance.
 */
package com.zenrimex.cyvabex.db;

import com.zenrimex.cyvabex.contact2.ServerFriend;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * third party server friend
 */
public class ThirdPartyServerFriend extends RealmObject {

    @PrimaryKey
    private String uri;

    private ServerFriend serverFriend;

    public String getUri() {
        return uri;
    }

    public ThirdPartyServerFriend withUri(String uri) {
        this.uri = uri;
        return this;
    }

    public ServerFriend getServerFriend() {
        return serverFriend;
    }

    public ThirdPartyServerFriend withServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
        return this;
    }

    @Override
    public String toString() {
        return "ThirdPartServerFriend{" +
                "uri='" + uri + '\'' +
                ", serverFriend=" + serverFriend +
                '}';
    }

    /**
     * Copies the uri and a ServerFriend.copy() of the link; a null serverFriend makes this throw
     * NullPointerException.
     */
    public ThirdPartyServerFriend copy() {
        return new ThirdPartyServerFriend()
                .withUri(uri)
                .withServerFriend(serverFriend.copy());
    }
}
