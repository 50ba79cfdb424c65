/*
 * Realm entity for a recommended contact keyed by uid, optionally linked to a ServerFriend record.
 * When that link is present, the avatar, alias and display-name helpers prefer the server data;
 * updateType derives a category from the link and the mutual count. copy builds a detached
 * duplicate field by field, including a copied server record. Several fields, such as name,
 * createDate and deleted, have setters but no getX and are read only through their realmGet$
 * methods.
 */
package com.zenrimex.cyvabex.realm;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Getters and helpers read through the realmGet$ accessors, each returning the field it is
 * named for.
 */
public class RecommendContact extends RealmObject {

    private String uri;
    /**
     * Primary key; copy carries it over unchanged, so a copy has the same uid as its source.
     */
    @PrimaryKey
    private String uid;
    private String name;
    private String avatarSmall;
    private long createDate;
    private boolean isNew;
    private String senderName;

    /**
     * Compared against two fixed values in isFromNewSource.
     */
    private String source;
    private int friend;
    /**
     * When null, every server-based helper below returns false, null or this row's own value
     * instead.
     */
    private ServerFriend serverFriend;
    /**
     * Compared against 2 in updateType.
     */
    private int mutualNumber;
    private boolean deleted;
    /**
     * Category written by updateType as 1, 2 or 3, or set directly through setType.
     */
    private int type;
    private boolean checked;
    // mark as read
    private boolean read;

    public RecommendContact() {
    }

    @Override
    public String toString() {
        return "RecommendContact{" +
                "uri='" + realmGet$uri() + '\'' +
                ", uid='" + realmGet$uid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", avatarSmall='" + realmGet$avatarSmall() + '\'' +
                ", createDate=" + realmGet$createDate() +
                ", isNew=" + realmGet$isNew() +
                ", friend=" + realmGet$friend() +
                ", senderName='" + realmGet$senderName() + '\'' +
                ", source='" + realmGet$source() + '\'' +
                ", serverFriend=" + realmGet$serverFriend() +
                ", mutualNumber=" + realmGet$mutualNumber() +
                ", deleted=" + realmGet$deleted() +
                ", type=" + realmGet$type() +
                ", checked=" + realmGet$checked() +
                ", read=" + realmGet$read() +
                '}';
    }

    /**
     * Creates a new instance with new and fills it through the setters, so the result is an
     * unmanaged object not attached to any Realm. The server record is duplicated with its own
     * copy method rather than sharing the same reference.
     */
    public RecommendContact copy() {
        RecommendContact recommendContact = new RecommendContact();
        recommendContact.setUri(realmGet$uri());
        recommendContact.setUid(realmGet$uid());
        recommendContact.setName(realmGet$name());
        recommendContact.setAvatarSmall(realmGet$avatarSmall());
        recommendContact.setCreateDate(realmGet$createDate());
        recommendContact.setNew(realmGet$isNew());
        recommendContact.setFriend(realmGet$friend());
        recommendContact.setSenderName(realmGet$senderName());
        recommendContact.setSource(realmGet$source());
        // Reading realmGet$serverFriend() twice is fine; both calls return the same field.
        recommendContact.setServerContact(realmGet$serverFriend() == null ? null : realmGet$serverFriend().copy());
        recommendContact.setMutualNumber(realmGet$mutualNumber());
        recommendContact.setDeleted(realmGet$deleted());
        // Copies type as stored; updateType is not called, so the copy keeps whatever category the
        // source had.
        recommendContact.setType(realmGet$type());
        recommendContact.setChecked(realmGet$checked());
        recommendContact.setRead(realmGet$read());
        return recommendContact;
    }

    public String getUri() {
        return realmGet$uri();
    }

    public void setUri(String uri) {
        storeUri(uri);
    }

    public void setName(String name) {
        storeName(name);
    }

    public String getAvatarSmall() {
        return realmGet$avatarSmall();
    }

    public void setAvatarSmall(String avatarSmall) {
        storeAvatarSmall(avatarSmall);
    }

    public void setSenderName(String senderName) {
        storeSenderName(senderName);
    }

    public String getUid() {
        return realmGet$uid();
    }


    public void setSource(String source) {
        storeSource(source);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setUid(String uid) {
        storeUid(uid);
    }

    public ServerFriend getServerContact() {
        return realmGet$serverFriend();
    }

    public void setServerContact(ServerFriend serverContact) {
        storeServerContact(serverContact);
    }

    /**
     * Writes the isNew field; the matching read is realmGet$isNew.
     */
    public void setNew(boolean aNew) {
        storeNew(aNew);
    }

    public void setFriend(int friend) {
        storeFriend(friend);
    }

    public void setCreateDate(long createDate) {
        storeCreateDate(createDate);
    }

    public void setDeleted(boolean deleted) {
        storeDeleted(deleted);
    }

    public void setMutualNumber(int mutualNumber) {
        storeMutualNumber(mutualNumber);
    }

    public void setChecked(boolean checked) {
        storeChecked(checked);
    }

    public void setType(int type) {
        storeType(type);
    }

    public void setRead(boolean read) {
        storeRead(read);
    }

    public boolean isUidValid() {
        return UserIdUtils.isUid(realmGet$uid());
    }

    /**
     * Checks relation type 13, while isServerBlocked checks type 16; both are false with no
     * server friend.
     */
    public boolean isFriendOnServer() {
        return realmGet$serverFriend() != null && realmGet$serverFriend().isRelationType13();
    }

    public boolean isServerBlocked() {
        return realmGet$serverFriend() != null && realmGet$serverFriend().isRelationType16();
    }

    /**
     * With a server record present, its thumbnail url is returned even when that is empty or null;
     * avatarSmall is used only when there is no server record.
     */
    public String getAvatarSmallUrl() {
        if (realmGet$serverFriend() != null) {
            return realmGet$serverFriend().getThumbnailUrl();
        }
        return realmGet$avatarSmall();
    }

    /**
     * Falls back to avatarSmall as well, the only avatar stored on this row, when there is no
     * server record.
     */
    public String getAvatarLargeUrl() {
        if (realmGet$serverFriend() != null) {
            return realmGet$serverFriend().getAvatarUrl();
        }
        return realmGet$avatarSmall();
    }

    /**
     * Null when there is no server record, otherwise whatever alias that record holds.
     */
    public String getServerAlias() {
        String alias = null;
        if (realmGet$serverFriend() != null) {
            alias = realmGet$serverFriend().getAlias();
        }
        return alias;
    }

    /**
     * Example: server display name "srv" and name "local" gives "srv"; an empty or null server
     * name, or no server record, gives "local".
     */
    public String getDisplayName() {
        String name = null;
        if (realmGet$serverFriend() != null) {
            name = realmGet$serverFriend().getDisplayName();
        }
        return TextUtils.isEmpty(name) ? realmGet$name() : name;
    }

    public int getMutualNumber() {
        return realmGet$mutualNumber();
    }

    public boolean isRead() {
        return realmGet$read();
    }

    /**
     * getSource may return null; equals on the literals then returns false rather than throwing.
     */
    public boolean isFromNewSource() {
        return "from_new_contact".equals(getSource()) || "from_new_recommend".equals(getSource());
    }

    /**
     * Checks run in order: a server record with a contact name gives 1 whatever the mutual count;
     * otherwise mutualNumber 2 or more gives 2, and anything below 2 gives 3. Example: no server
     * record and mutualNumber 5 gives 2.
     */
    public void updateType() {
        if (realmGet$serverFriend() != null && realmGet$serverFriend().hasContactName()) {
            storeType(1);
        } else if (realmGet$mutualNumber() >= 2) {
            storeType(2);
        } else {
            storeType(3);
        }
    }

    public String realmGet$avatarSmall() {
        return avatarSmall;
    }

    public int realmGet$friend() {
        return friend;
    }

    public ServerFriend realmGet$serverFriend() {
        return serverFriend;
    }

    /**
     * Writes the same field that getServerContact and realmGet$serverFriend read.
     */
    public void storeServerContact(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void storeCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String realmGet$senderName() {
        return senderName;
    }

    public boolean realmGet$read() {
        return read;
    }

    public void storeNew(boolean aNew) {
        isNew = aNew;
    }

    public void storeFriend(int friend) {
        this.friend = friend;
    }

    public void storeMutualNumber(int mutualNumber) {
        this.mutualNumber = mutualNumber;
    }

    public String realmGet$uid() {
        return uid;
    }

    public void storeType(int type) {
        this.type = type;
    }

    public void storeDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long realmGet$createDate() {
        return createDate;
    }

    public String realmGet$uri() {
        return uri;
    }

    public int realmGet$type() {
        return type;
    }

    public void storeChecked(boolean checked) {
        this.checked = checked;
    }

    public void storeUid(String uid) {
        this.uid = uid;
    }

    public boolean realmGet$isNew() {
        return isNew;
    }

    public void storeRead(boolean read) {
        this.read = read;
    }

    public void storeName(String name) {
        this.name = name;
    }

    public void storeAvatarSmall(String avatarSmall) {
        this.avatarSmall = avatarSmall;
    }

    public void storeSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void storeSource(String source) {
        this.source = source;
    }

    public boolean realmGet$deleted() {
        return deleted;
    }

    public String realmGet$name() {
        return name;
    }

    public boolean realmGet$checked() {
        return checked;
    }

    public String realmGet$source() {
        return source;
    }

    public int realmGet$mutualNumber() {
        return mutualNumber;
    }

    public void storeUri(String uri) {
        this.uri = uri;
    }
}
