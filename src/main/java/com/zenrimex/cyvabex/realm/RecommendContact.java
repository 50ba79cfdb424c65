package com.zenrimex.cyvabex.realm;

import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Getters and helpers read through accessors r() to F(), each returning the field named in
 * toString at the same position.
 */
public class RecommendContact extends RealmObject {

    private String uri;
    @PrimaryKey
    private String uid;
    private String name;
    private String avatarSmall;
    private long createDate;
    private boolean isNew;
    private String senderName;

    private String source;
    private int friend;
    private ServerFriend serverFriend;
    private int mutualNumber;
    private boolean deleted;
    private int type;
    private boolean checked;
    // mark as read
    private boolean read;

    public RecommendContact() {
    }

    @Override
    public String toString() {
        return "RecommendContact{" +
                "uri='" + r() + '\'' +
                ", uid='" + s() + '\'' +
                ", name='" + t() + '\'' +
                ", avatarSmall='" + u() + '\'' +
                ", createDate=" + v() +
                ", isNew=" + w() +
                ", friend=" + x() +
                ", senderName='" + y() + '\'' +
                ", source='" + z() + '\'' +
                ", serverFriend=" + A() +
                ", mutualNumber=" + B() +
                ", deleted=" + C() +
                ", type=" + D() +
                ", checked=" + E() +
                ", read=" + F() +
                '}';
    }

    /**
     * Builds a new unmanaged instance by reading every accessor, so it works on a managed source
     * too. The server friend is copied through its own copy() when present, and a null one stays
     * null.
     */
    public RecommendContact copy() {
        RecommendContact recommendContact = new RecommendContact();
        recommendContact.setUri(r());
        recommendContact.setUid(s());
        recommendContact.setName(t());
        recommendContact.setAvatarSmall(u());
        recommendContact.setCreateDate(v());
        recommendContact.setNew(w());
        recommendContact.setFriend(x());
        recommendContact.setSenderName(y());
        recommendContact.setSource(z());
        // Reading A() twice is fine; both calls return the same field.
        recommendContact.setServerContact(A() == null ? null : A().copy());
        recommendContact.setMutualNumber(B());
        recommendContact.setDeleted(C());
        recommendContact.setType(D());
        recommendContact.setChecked(E());
        recommendContact.setRead(F());
        return recommendContact;
    }

    public String getUri() {
        return r();
    }

    public void setUri(String uri) {
        storeUri(uri);
    }

    public void setName(String name) {
        storeName(name);
    }

    public String getAvatarSmall() {
        return u();
    }

    public void setAvatarSmall(String avatarSmall) {
        storeAvatarSmall(avatarSmall);
    }

    public void setSenderName(String senderName) {
        storeSenderName(senderName);
    }

    public String getUid() {
        return s();
    }


    public void setSource(String source) {
        storeSource(source);
    }

    public String getSource() {
        return z();
    }

    public void setUid(String uid) {
        storeUid(uid);
    }

    public ServerFriend getServerContact() {
        return A();
    }

    public void setServerContact(ServerFriend serverContact) {
        storeServerContact(serverContact);
    }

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

    /**
     * Validity is decided by UserIdUtils.isUid on the stored uid; null handling follows that
     * method.
     */
    public boolean isUidValid() {
        return UserIdUtils.isUid(s());
    }

    /**
     * Checks relation type 13, while isServerVerified checks type 16; both are false with no
     * server friend.
     */
    public boolean isFriendOnServer() {
        return A() != null && A().isRelationType13();
    }

    public boolean isServerVerified() {
        return A() != null && A().isRelationType16();
    }

    /**
     * When a server friend exists, its URL is returned even if that URL is null.
     */
    public String getAvatarSmallUrl() {
        if (A() != null) {
            return A().getThumbnailUrl();
        }
        // Without a server friend, the small and large URLs are the same stored avatar.
        return u();
    }

    public String getAvatarLargeUrl() {
        if (A() != null) {
            return A().getAvatarUrl();
        }
        return u();
    }

    /**
     * Null whenever there is no server friend.
     */
    public String getServerAlias() {
        String alias = null;
        if (A() != null) {
            alias = A().getAlias();
        }
        return alias;
    }

    /**
     * Falls back to the stored name when the server name is null or empty.
     */
    public String getDisplayName() {
        String name = null;
        if (A() != null) {
            name = A().getDisplayName();
        }
        return TextUtils.isEmpty(name) ? t() : name;
    }

    public int getMutualNumber() {
        return B();
    }

    public boolean isRead() {
        return F();
    }

    /**
     * True only for the two exact source strings; a null source gives false.
     */
    public boolean isFromNewSource() {
        return "from_new_contact".equals(getSource()) || "from_new_recommend".equals(getSource());
    }

    /**
     * A contact name takes priority over mutual count. Example: 5 mutual contacts and a contact
     * name give type 1, 2 mutual give type 2, and 1 mutual gives type 3.
     */
    public void updateType() {
        if (A() != null && A().hasContactName()) {
            storeType(1);
        } else if (B() >= 2) {
            storeType(2);
        } else {
            storeType(3);
        }
    }

    public String u() {
        return avatarSmall;
    }

    public int x() {
        return friend;
    }

    public ServerFriend A() {
        return serverFriend;
    }

    public void storeServerContact(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public void storeCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String y() {
        return senderName;
    }

    public boolean F() {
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

    public String s() {
        return uid;
    }

    public void storeType(int type) {
        this.type = type;
    }

    public void storeDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long v() {
        return createDate;
    }

    public String r() {
        return uri;
    }

    public int D() {
        return type;
    }

    public void storeChecked(boolean checked) {
        this.checked = checked;
    }

    public void storeUid(String uid) {
        this.uid = uid;
    }

    public boolean w() {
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

    public boolean C() {
        return deleted;
    }

    public String t() {
        return name;
    }

    public boolean E() {
        return checked;
    }

    public String z() {
        return source;
    }

    public int B() {
        return mutualNumber;
    }

    public void storeUri(String uri) {
        this.uri = uri;
    }
}
