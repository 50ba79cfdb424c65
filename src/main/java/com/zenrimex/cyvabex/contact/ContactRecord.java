/*
 * Realm row for one contact number, keyed by the normalised number in value, holding name data, a
 * resolved uid and a link to a ServerFriend. Derived getters fall back from the friend to the
 * record's own fields to give a display name, a display id and the phone key used for uid lookups.
 * Equality and hash use value only, so a detached copy equals its managed source. Public accessors
 * go through the assign and realmGet$ methods.
 */
package com.zenrimex.cyvabex.contact;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ContactRecord extends RealmObject {
    /**
     * Primary key: copyToRealmOrUpdate replaces any existing row with the same number.
     */
    @PrimaryKey
    private String value;
    private long androidContactId;
    /**
     * Set to 0 by the sync; read only by toString and copy.
     */
    private int type;
    private String name;
    private int valueLength;
    private int nameLength;
    /**
     * Built with StringUtils.toPinyin from the name, or from a stripped name when saving fails.
     */
    private String nameSortKey;
    /**
     * Set once a lookup maps this record's phone key to a uid.
     */
    private String uid;

    private ServerFriend serverFriend;
    /**
     * uploadUnsyncedContacts selects records where this is false.
     */
    private boolean isUploaded;

    public ContactRecord() {
    }

    public long getAndroidContactId() {
        return realmGet$androidContactId();
    }

    public void setAndroidContactId(long androidContactId) {
        assignAndroidContactId(androidContactId);
    }


    public void setType(int type) {
        assignType(type);
    }


    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        assignValue(value);
    }


    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        assignName(name);
    }


    public void setValueLength(int valueLength) {
        assignValueLength(valueLength);
    }

    public void setNameLength(int nameLength) {
        assignNameLength(nameLength);
    }

    public void setNameSortKey(String nameSortKey) {
        assignNameSortKey(nameSortKey);
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        assignUid(uid);
    }


    public ServerFriend getServerFriend() {
        return realmGet$serverFriend();
    }

    public void setServerFriend(ServerFriend serverFriend) {
        assignServerFriend(serverFriend);
    }

    public void setUploaded(boolean uploaded) {
        assignUploaded(uploaded);
    }

    /**
     * A non-empty display name on the friend wins over the stored name.
     */
    public String getDisplayName() {
        String name = realmGet$name();
        if (realmGet$serverFriend() != null && !TextUtils.isEmpty(realmGet$serverFriend().getDisplayName())) {
            name = realmGet$serverFriend().getDisplayName();
        }
        return name;
    }

    public String getServerFriendAvatar() {
        if (realmGet$serverFriend() != null) {
            return realmGet$serverFriend().getThumbnailUrl();
        }
        return null;
    }

    /**
     * Returns the friend's avatar URL, or null when there is no friend.
     */
    public String getServerFriendDetail() {
        if (realmGet$serverFriend() != null) {
            return realmGet$serverFriend().getAvatarUrl();
        }
        return null;
    }

    /**
     * Falls back in order: own uid, then the friend's uid, then the number. Example: with no uid,
     * no friend and value x, it returns x, which isUsableId then tests as a uid.
     */
    public String getDisplayId() {
        String displayId = realmGet$uid();
        if (TextUtils.isEmpty(displayId) && realmGet$serverFriend() != null) {
            displayId = realmGet$serverFriend().getUid();
        }
        if (TextUtils.isEmpty(displayId)) {
            displayId = realmGet$value();
        }
        return displayId;
    }

    /**
     * Built by UserIdUtils.formatUserUriX from "phone" and the number; the sync's uid map is keyed
     * by this value.
     */
    public String getPhoneKey() {
        return UserIdUtils.formatUserUriX("phone", realmGet$value());
    }

    public boolean isUsableId() {
        return UserIdUtils.isUid(getDisplayId());
    }

    /**
     * False when there is no friend; otherwise true for relation type 13.
     */
    public boolean isRegisteredFriend() {
        return realmGet$serverFriend() != null && realmGet$serverFriend().isRelationType13();
    }

    public boolean isBlocked() {
        return realmGet$serverFriend() != null && realmGet$serverFriend().isRelationType16();
    }

    @Override
    public String toString() {
        return "Contact{" +
                "value='" + realmGet$value() + '\'' +
                ", androidContactId=" + realmGet$androidContactId() +
                ", type=" + realmGet$type() +
                ", name='" + realmGet$name() + '\'' +
                ", valueLength=" + realmGet$valueLength() +
                ", nameLength=" + realmGet$nameLength() +
                ", nameSortKey='" + realmGet$nameSortKey() + '\'' +
                ", uid='" + realmGet$uid() + '\'' +
                ", serverFriend=" + realmGet$serverFriend() +
                ", isUploaded=" + realmGet$isUploaded() +
                '}';
    }

    /**
     * Compares value only, so LinkedList.remove in the sync matches a copy against its source; two
     * null values count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactRecord contactRecord = (ContactRecord) o;

        return realmGet$value() != null ? realmGet$value().equals(contactRecord.realmGet$value()) : contactRecord.realmGet$value() == null;
    }

    @Override
    public int hashCode() {
        return realmGet$value() != null ? realmGet$value().hashCode() : 0;
    }

    /**
     * An unmanaged field-by-field copy that stays usable after its Realm closes; the friend is
     * copied with copyWithContact(false).
     */
    public ContactRecord copy() {
        ContactRecord r = new ContactRecord();
        r.setValue(realmGet$value());
        r.setAndroidContactId(realmGet$androidContactId());
        r.setType(realmGet$type());
        r.setName(realmGet$name());
        r.setValueLength(realmGet$valueLength());
        r.setNameLength(realmGet$nameLength());
        r.setNameSortKey(realmGet$nameSortKey());
        r.setUid(realmGet$uid());
        r.setServerFriend(realmGet$serverFriend() != null ? realmGet$serverFriend().copyWithContact(false) : null);
        r.setUploaded(realmGet$isUploaded());
        return r;
    }

    /**
     * The public setters delegate to these assign methods, and the getters read through realmGet$.
     */
    public void assignAndroidContactId(long androidContactId) {
        this.androidContactId = androidContactId;
    }

    public void assignServerFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void assignUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public void assignType(int type) {
        this.type = type;
    }

    public void assignValueLength(int valueLength) {
        this.valueLength = valueLength;
    }

    public void assignValue(String value) {
        this.value = value;
    }

    public void assignNameLength(int nameLength) {
        this.nameLength = nameLength;
    }

    public void assignName(String name) {
        this.name = name;
    }

    public void assignNameSortKey(String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    public void assignUid(String uid) {
        this.uid = uid;
    }

    public String realmGet$value() {
        return value;
    }

    public long realmGet$androidContactId() {
        return androidContactId;
    }

    public int realmGet$type() {
        return type;
    }

    public String realmGet$name() {
        return name;
    }

    public int realmGet$valueLength() {
        return valueLength;
    }

    public int realmGet$nameLength() {
        return nameLength;
    }

    public String realmGet$nameSortKey() {
        return nameSortKey;
    }

    public String realmGet$uid() {
        return uid;
    }

    public ServerFriend realmGet$serverFriend() {
        return serverFriend;
    }

    public boolean realmGet$isUploaded() {
        return isUploaded;
    }
}
