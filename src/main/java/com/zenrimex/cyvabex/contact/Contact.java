package com.zenrimex.cyvabex.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Only value takes part in equals, hashCode and parcelling, so it acts as the identity of a
 * contact.
 */
public class Contact extends RealmObject implements Parcelable {
    private long androidContactId;
    @PrimaryKey
    private String value;
    private String name;
    private String nameSortKey;
    private String uid;
    private boolean blocked;
    private boolean uploaded;
    private boolean invited;
    // Set once the number turns out to belong to a registered account.
    private boolean registered;

    private ServerFriend serverFriend;

    public Contact() {
        // uid starts as an empty string rather than null.
        h("");
    }

    public Contact copy() {
        Contact contact = new Contact();
        contact.setValue(p());
        contact.setAndroidContactId(q());
        contact.setName(r());
        contact.setNameSortKey(s());
        contact.setUid(t());
        // The server friend is copied through copyWithContacts(false) rather than shared.
        contact.setServerFriend(u() != null ? u().copyWithContacts(false) : null);
        contact.setUploaded(v());
        contact.setBlocked(w());
        return contact;
    }

    /**
     * Only value is read back. uid is reset to empty and every other field keeps its default,
     * matching writeToParcel, which writes value alone.
     */
    protected Contact(Parcel in) {
        h("");
        e(in.readString());
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public void setAndroidContactId(long id) {
        b(id);
    }

    public String getValue() {
        return p();
    }

    public void setValue(String value) {
        e(value);
    }

    public String getName() {
        return r();
    }

    public void setName(String name) {
        f(name);
    }

    public void setNameSortKey(String nameSortKey) {
        g(nameSortKey);
    }

    public String getUid() {
        return t();
    }

    public void setUid(String uid) {
        h(uid);
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public ServerFriend getServerFriend() {
        return u();
    }

    public void setServerFriend(ServerFriend serverFriend) {
        b(serverFriend);
    }

    public boolean isUploaded() {
        return v();
    }

    public void setUploaded(boolean uploaded) {
        d(uploaded);
    }

    public boolean isBlocked() {
        return w();
    }

    public void setBlocked(boolean blocked) {
        e(blocked);
    }

    /**
     * The lists read this as the "registered" they sort and filter on: the number is a user's.
     */
    public boolean isInvited() {
        return registered;
    }

    public void setInvited(boolean invited) {
        f(invited);
    }

    /**
     * This getter and the next two return null when there is no server friend.
     */
    public String getServerNickname() {
        return u() != null ? u().getDisplayName() : null;
    }

    public String getServerAvatarUrl() {
        return u() != null ? u().getThumbnailUrl() : null;
    }

    public String getServerPhone() {
        return u() != null ? u().getPhone() : null;
    }

    /**
     * Falls back from the contact's own uid to the server friend's uid, then to value. An empty
     * string counts as missing, so uid "" with no server friend returns value. The result is null
     * only when value is null.
     */
    public String getDisplayName() {
        String uid = t();
        if (TextUtils.isEmpty(uid) && u() != null) {
            uid = u().getUid();
        }
        if (TextUtils.isEmpty(uid)) {
            uid = p();
        }
        return uid;
    }

    public String getNormalizedPhone() {
        return UserIdUtils.formatUserUriX("phone", p());
    }

    /**
     * False when there is no server friend; the same holds for isServerBlocked.
     */
    public boolean isServerPending() {
        return u() != null && u().isPending();
    }

    /**
     * True when the contact's server friend is the signed-in user.
     */
    public boolean isMe() {
        return u() != null && u().isSelf();
    }

    public boolean isServerBlocked() {
        return u() != null && u().isBlockedRelation();
    }

    @NonNull
    @Override
    public String toString() {
        return "Contact{" +
                "value='" + p() + '\'' +
                ", androidContactId=" + q() +
                ", name='" + r() + '\'' +
                ", nameSortKey='" + s() + '\'' +
                ", uid='" + t() + '\'' +
                ", serverFriend=" + u() +
                ", isUploaded=" + v() +
                ", invited=" + x() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // Two contacts with equal value are equal whatever their other fields; two null values are
        // also equal.
        return p() != null ? p().equals(contact.p()) : contact.p() == null;

    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash of value, or 0 when value is null.
        return p() != null ? p().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(p());
    }

    /**
     * These overrides and the ones below hold the field storage; the public accessors above
     * delegate to them.
     */
    public void b(long j) {
        this.androidContactId = j;
    }

    public void b(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void d(boolean z) {
        this.uploaded = z;
    }

    public void e(String str) {
        this.value = str;
    }

    public void e(boolean z) {
        this.blocked = z;
    }

    public void f(String str) {
        this.name = str;
    }

    public void f(boolean z) {
        this.invited = z;
    }

    public void g(String str) {
        this.nameSortKey = str;
    }

    public void h(String str) {
        this.uid = str;
    }

    public String p() {
        return this.value;
    }

    public long q() {
        return this.androidContactId;
    }

    public String r() {
        return this.name;
    }

    public String s() {
        return this.nameSortKey;
    }

    public String t() {
        return this.uid;
    }

    public ServerFriend u() {
        return this.serverFriend;
    }

    public boolean v() {
        return this.uploaded;
    }

    public boolean w() {
        return this.blocked;
    }

    public boolean x() {
        return this.invited;
    }
}
