package com.zenrimex.cyvabex.contact;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ContactRecord extends RealmObject {
    @PrimaryKey
    private String value;
    private long androidContactId;
    private int type;
    private String name;
    private int valueLength;
    private int nameLength;
    private String nameSortKey;
    private String uid;

    private ServerFriend serverFriend;
    private boolean isUploaded;

    public ContactRecord() {
    }

    public long getAndroidContactId() {
        return p();
    }

    public void setAndroidContactId(long androidContactId) {
        assignAndroidContactId(androidContactId);
    }


    public void setType(int type) {
        assignType(type);
    }


    public String getValue() {
        return o();
    }

    public void setValue(String value) {
        assignValue(value);
    }


    public String getName() {
        return r();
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
        return v();
    }

    public void setUid(String uid) {
        assignUid(uid);
    }


    public ServerFriend getServerFriend() {
        return w();
    }

    public void setServerFriend(ServerFriend serverFriend) {
        assignServerFriend(serverFriend);
    }

    public void setUploaded(boolean uploaded) {
        assignUploaded(uploaded);
    }

    /**
     * Uses the server friend's display name when it is non-empty. Otherwise it returns the local
     * name, which may be null.
     */
    public String getDisplayName() {
        String name = r();
        if (w() != null && !TextUtils.isEmpty(w().getDisplayName())) {
            name = w().getDisplayName();
        }
        return name;
    }

    public String getServerFriendAvatar() {
        if (w() != null) {
            return w().getThumbnailUrl();
        }
        return null;
    }

    public String getServerFriendDetail() {
        if (w() != null) {
            return w().getAvatarUrl();
        }
        return null;
    }

    /**
     * Fallback order is own uid, then the server friend's uid, then the raw value. For example, a
     * record with no uid and no friend returns its number, so the result is not always a uid.
     */
    public String getDisplayId() {
        String displayId = v();
        if (TextUtils.isEmpty(displayId) && w() != null) {
            displayId = w().getUid();
        }
        if (TextUtils.isEmpty(displayId)) {
            displayId = o();
        }
        return displayId;
    }

    /**
     * ContactManager matches uid lookup results by this exact key, so its format must not change
     * between the diff and the write.
     */
    public String getPhoneKey() {
        return UserIdUtils.formatUserUriX("phone", o());
    }

    /**
     * Judged on getDisplayId, so a record without any uid is tested on its fallback value.
     */
    public boolean isUsableId() {
        return UserIdUtils.isUid(getDisplayId());
    }

    public boolean isRegisteredFriend() {
        return w() != null && w().isRelationType13();
    }

    public boolean isLocalOnly() {
        return w() != null && w().isRelationType16();
    }

    @Override
    public String toString() {
        return "Contact{" +
                "value='" + o() + '\'' +
                ", androidContactId=" + p() +
                ", type=" + q() +
                ", name='" + r() + '\'' +
                ", valueLength=" + s() +
                ", nameLength=" + t() +
                ", nameSortKey='" + u() + '\'' +
                ", uid='" + v() + '\'' +
                ", serverFriend=" + w() +
                ", isUploaded=" + x() +
                '}';
    }

    /**
     * Equality compares only the value field, so two records with the same number are equal
     * whatever their name or uid. ContactManager relies on this when it removes entries from
     * updatedContacts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactRecord contactRecord = (ContactRecord) o;

        return o() != null ? o().equals(contactRecord.o()) : contactRecord.o() == null;
    }

    /**
     * Must stay consistent with equals: it hashes only value, and a null value gives 0.
     */
    @Override
    public int hashCode() {
        return o() != null ? o().hashCode() : 0;
    }

    /**
     * Builds a new record with every field copied. The server friend is copied through
     * copyWithContact(false) instead of being shared.
     */
    public ContactRecord copy() {
        ContactRecord r = new ContactRecord();
        r.setValue(o());
        r.setAndroidContactId(p());
        r.setType(q());
        r.setName(r());
        r.setValueLength(s());
        r.setNameLength(t());
        r.setNameSortKey(u());
        r.setUid(v());
        r.setServerFriend(w() != null ? w().copyWithContact(false) : null);
        r.setUploaded(x());
        return r;
    }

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

    public String o() {
        return value;
    }

    public long p() {
        return androidContactId;
    }

    public int q() {
        return type;
    }

    public String r() {
        return name;
    }

    public int s() {
        return valueLength;
    }

    public int t() {
        return nameLength;
    }

    public String u() {
        return nameSortKey;
    }

    public String v() {
        return uid;
    }

    public ServerFriend w() {
        return serverFriend;
    }

    public boolean x() {
        return isUploaded;
    }
}
