/*
 * Keeps a contact in Realm, keyed by its value string, which getNormalizedPhone formats as a phone
 * id. It links device data (Android id, name, sort key) to an optional ServerFriend. Public
 * getters and setters go through realmGet$/realmSet$ accessors over plain fields. Equality,
 * hashing and parcelling rest on value alone. Display and server getters fall back when uid or the
 * server friend is missing.
 */
package com.zenrimex.cyvabex.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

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

    /**
     * Starts uid as an empty string rather than null, so getDisplayName's empty check also covers
     * an unset uid.
     */
    public Contact() {
        realmSet$uid("");
    }

    /**
     * Copies value, Android id, names, uid, uploaded and blocked into a new instance; the server
     * friend is copied through copyWithContacts(false). invited and registered are not carried
     * over, so they stay false on the copy.
     */
    public Contact copy() {
        Contact contact = new Contact();
        contact.setValue(realmGet$value());
        contact.setAndroidContactId(realmGet$androidContactId());
        contact.setName(realmGet$name());
        contact.setNameSortKey(realmGet$nameSortKey());
        contact.setUid(realmGet$uid());
        contact.setServerFriend(realmGet$serverFriend() != null ? realmGet$serverFriend().copyWithContacts(false) : null);
        contact.setUploaded(realmGet$uploaded());
        contact.setBlocked(realmGet$blocked());
        return contact;
    }

    protected Contact(Parcel in) {
        // Only value crosses the Parcel, as writeToParcel writes it; every other field comes back
        // at its default, with uid reset to empty.
        realmSet$uid("");
        realmSet$value(in.readString());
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
        realmSet$androidContactId(id);
    }

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setNameSortKey(String nameSortKey) {
        realmSet$nameSortKey(nameSortKey);
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public ServerFriend getServerFriend() {
        return realmGet$serverFriend();
    }

    public void setServerFriend(ServerFriend serverFriend) {
        realmSet$serverFriend(serverFriend);
    }

    public boolean isUploaded() {
        return realmGet$uploaded();
    }

    public void setUploaded(boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    public boolean isBlocked() {
        return realmGet$blocked();
    }

    public void setBlocked(boolean blocked) {
        realmSet$blocked(blocked);
    }

    /**
     * The lists read this as the "registered" they sort and filter on: the number is a user's.
     */
    public boolean isInvited() {
        // Returns the registered flag set by setRegistered, not the invited field that setInvited
        // writes and toString prints.
        return registered;
    }

    public void setInvited(boolean invited) {
        realmSet$invited(invited);
    }

    public String getServerNickname() {
        // Each server getter here returns null when no server friend is linked.
        return realmGet$serverFriend() != null ? realmGet$serverFriend().getDisplayName() : null;
    }

    public String getServerAvatarUrl() {
        return realmGet$serverFriend() != null ? realmGet$serverFriend().getThumbnailUrl() : null;
    }

    public String getServerPhone() {
        return realmGet$serverFriend() != null ? realmGet$serverFriend().getPhone() : null;
    }

    /**
     * Returns an identifier, not a name: the contact's own uid, else the server friend's uid, else
     * value. With an unset uid and a server friend whose uid is "u1", the result is "u1"; with no
     * server friend, value is returned.
     */
    public String getDisplayName() {
        String uid = realmGet$uid();
        if (TextUtils.isEmpty(uid) && realmGet$serverFriend() != null) {
            uid = realmGet$serverFriend().getUid();
        }
        if (TextUtils.isEmpty(uid)) {
            uid = realmGet$value();
        }
        return uid;
    }

    public String getNormalizedPhone() {
        return UserIdUtils.formatUserUriX("phone", realmGet$value());
    }

    /**
     * This check and the two below return false when no server friend is linked.
     */
    public boolean isServerPending() {
        return realmGet$serverFriend() != null && realmGet$serverFriend().isPending();
    }

    /**
     * True when the contact's server friend is the signed-in user.
     */
    public boolean isMe() {
        return realmGet$serverFriend() != null && realmGet$serverFriend().isSelf();
    }

    public boolean isServerBlocked() {
        return realmGet$serverFriend() != null && realmGet$serverFriend().isBlockedRelation();
    }

    @NonNull
    @Override
    public String toString() {
        // Prints invited, not the registered flag that isInvited returns; blocked is left out.
        return "Contact{" +
                "value='" + realmGet$value() + '\'' +
                ", androidContactId=" + realmGet$androidContactId() +
                ", name='" + realmGet$name() + '\'' +
                ", nameSortKey='" + realmGet$nameSortKey() + '\'' +
                ", uid='" + realmGet$uid() + '\'' +
                ", serverFriend=" + realmGet$serverFriend() +
                ", isUploaded=" + realmGet$uploaded() +
                ", invited=" + realmGet$invited() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // Compares value only, matching the primary key; two contacts whose value is null count as
        // equal.
        return realmGet$value() != null ? realmGet$value().equals(contact.realmGet$value()) : contact.realmGet$value() == null;

    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal contacts hash alike; a null value hashes to 0.
        return realmGet$value() != null ? realmGet$value().hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(realmGet$value());
    }

    /**
     * The realmSet$ and realmGet$ methods below read and write the fields directly, and the public
     * methods above go through them.
     */
    public void realmSet$androidContactId(long j) {
        this.androidContactId = j;
    }

    public void realmSet$serverFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void realmSet$uploaded(boolean z) {
        this.uploaded = z;
    }

    public void realmSet$value(String str) {
        this.value = str;
    }

    public void realmSet$blocked(boolean z) {
        this.blocked = z;
    }

    public void realmSet$name(String str) {
        this.name = str;
    }

    public void realmSet$invited(boolean z) {
        this.invited = z;
    }

    public void realmSet$nameSortKey(String str) {
        this.nameSortKey = str;
    }

    public void realmSet$uid(String str) {
        this.uid = str;
    }

    public String realmGet$value() {
        return this.value;
    }

    public long realmGet$androidContactId() {
        return this.androidContactId;
    }

    public String realmGet$name() {
        return this.name;
    }

    public String realmGet$nameSortKey() {
        return this.nameSortKey;
    }

    public String realmGet$uid() {
        return this.uid;
    }

    public ServerFriend realmGet$serverFriend() {
        return this.serverFriend;
    }

    public boolean realmGet$uploaded() {
        return this.uploaded;
    }

    public boolean realmGet$blocked() {
        return this.blocked;
    }

    public boolean realmGet$invited() {
        return this.invited;
    }
}
