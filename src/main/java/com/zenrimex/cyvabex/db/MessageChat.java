/*
 * Realm-stored record pairing a chat's uid with its background string. MessageChatHelper creates,
 * replaces and deletes these records, and toString prints both fields.
 */
package com.zenrimex.cyvabex.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MessageChat extends RealmObject {

    /**
     * Primary key, so realm.copyToRealmOrUpdate in MessageChatHelper overwrites the record for an
     * existing uid instead of adding a second one.
     */
    @PrimaryKey
    private String uid;
    private String background;

    public MessageChat() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    @Override
    public String toString() {
        return "MessageChat{" +
                "uid='" + uid + '\'' +
                ", background='" + background + '\'' +
                '}';
    }
}
