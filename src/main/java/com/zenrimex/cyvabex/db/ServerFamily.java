/*
 * Realm-stored family record, Parcelable so it can travel between Android components. Its members
 * are ContactProfile rows that link to it; Realm fills them in as a backlink, and the membership
 * checks query that backlink. The parcel, copy and copyFrom all carry the same six plain fields
 * and never the members. An unmanaged instance built by any of them therefore has no backlink to
 * query.
 */
package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.profile.ProfileManager;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

public class ServerFamily extends RealmObject implements Parcelable {
    @PrimaryKey
    private int orgId; // stored name, as the queries and the migration name it
    private String familyName;
    private String displayName;
    private int memberCount;
    private long timestamp;
    private boolean enabled;
    // Backlink to the member records that point at this family
    @LinkingObjects("serverFamily")
    private final RealmResults<ContactProfile> members = null;

    public ServerFamily() {
    }

    public int getFamilyId() {
        return orgId;
    }

    public void setFamilyId(int familyId) {
        this.orgId = familyId;
    }

    public String getName() {
        return familyName;
    }

    public void setName(String name) {
        this.familyName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RealmResults<ContactProfile> getMembers() {
        return members;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
     * must be mirrored on the other.
     */
    protected ServerFamily(Parcel in) {
        orgId = in.readInt();
        familyName = in.readString();
        displayName = in.readString();
        memberCount = in.readInt();
        this.timestamp = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false.
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<ServerFamily> CREATOR = new Creator<ServerFamily>() {

        public ServerFamily createFromParcel(Parcel in) {
            return new ServerFamily(in);
        }

        public ServerFamily[] newArray(int size) {
            return new ServerFamily[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a detached, unmanaged copy that can be used outside the Realm. The members backlink
     * is not copied.
     */
    public ServerFamily copy() {
        ServerFamily f = new ServerFamily();
        f.setFamilyId(orgId);
        f.setName(familyName);
        f.setDisplayName(displayName);
        f.setMemberCount(memberCount);
        f.setTimestamp(timestamp);
        f.setEnabled(enabled);
        return f;
    }

    /**
     * Copies the six plain fields from family. On a managed target this must run inside an open
     * write transaction.
     */
    public void copyFrom(ServerFamily family) {
        setFamilyId(family.getFamilyId());
        setName(family.getName());
        setDisplayName(family.getDisplayName());
        setMemberCount(family.getMemberCount());
        setTimestamp(family.getTimestamp());
        setEnabled(family.isEnabled());
    }

    public boolean isMember() {
        // True only when a linked member row has the current user's uid and memberStatus 1.
        return members.where().equalTo("uid", ProfileManager.getInstance().getUid())
                .equalTo("memberStatus", 1).findFirst() != null;
    }

    public ContactProfile getMemberInfo() {
        // Returns the first linked member with memberStatus 1, whoever it is, or null when there
        // is none.
        return members.where().equalTo("memberStatus", 1).findFirst();
    }

    public RealmResults<ContactProfile> getMembersByStatus() {
        // between is inclusive, so rows with memberStatus 1, 2 and 3 are all returned.
        return members.where().between("memberStatus", 1, 3).findAll();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orgId);
        dest.writeString(familyName);
        dest.writeString(displayName);
        dest.writeInt(memberCount);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
