/*
 * Realm-stored chat group, Parcelable so it can cross Android components. Members link to the
 * group through their serverGroup field, and Realm exposes them here as a backlink. The role and
 * permission checks query those members against the current user's uid. copyToRealm persists a
 * group together with its unstored memberList, wiring each member to its friend record and to the
 * group. It also points the group's conversation at the stored group.
 */
package com.zenrimex.cyvabex.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.profile.ProfileManager;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class ServerGroup extends RealmObject implements Parcelable {

    // Field names are the stored ones that the queries name ("id", "name", "sortKey") and the
    // migrations add ("tag", "mute", "sticky").
    @PrimaryKey
    private String id;
    private String name;
    private String sortKey;
    private int memberCount;
    /**
     * Starts at -1, so a group that never had a timestamp set, including one rebuilt from a
     * parcel, still reads -1.
     */
    private long timestamp = -1;

    /**
     * Exposed through getDescription and setDescription.
     */
    private String tag;

    /**
     * Stored as an int. Only the value 1 counts as muted in isMuted.
     */
    private int mute;

    /**
     * Same convention as mute: only 1 makes isSticky true.
     */
    private int sticky;

    // The group's "Permission" property: groups are created with 1, where only the owner invites;
    // 0 makes each invitation wait for confirmation (see ManageGroupActivity).
    private int permission = 1;

    /**
     * Ignored by Realm, so it exists only on the unmanaged object that holds it. copyToRealm reads
     * it to store the members one by one.
     */
    @Ignore
    private List<ServerMember> memberList;

    // Backlink to the members whose serverGroup points at this group
    @LinkingObjects("serverGroup")
    private final RealmResults<ServerMember> members = null;

    public ServerGroup() {
    }

    public String getGroupId() {
        return id;
    }

    public void setGroupId(String groupId) {
        this.id = groupId;
    }

    public String getGroupName() {
        return name;
    }

    public void setGroupName(String groupName) {
        this.name = groupName;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        // The early return skips the assignment when the value is unchanged, so a managed object
        // is not written to needlessly.
        if (getTimestamp() == timestamp) {
            return;
        }
        this.timestamp = timestamp;
    }

    public RealmResults<ServerMember> getMembers() {
        return members;
    }

    public List<ServerMember> getMemberList() {
        return memberList;
    }

    public ServerGroup setMemberList(List<ServerMember> memberList) {
        this.memberList = memberList;
        return this;
    }

    public String getDescription() {
        return tag;
    }

    public void setDescription(String description) {
        this.tag = description;
    }

    public boolean isMuted() {
        return mute == 1;
    }

    public int getMute() {
        return mute;
    }

    public ServerGroup setMute(int mute) {
        this.mute = mute;
        return this;
    }

    public boolean isSticky() {
        return sticky == 1;
    }

    public int getSticky() {
        return sticky;
    }

    public ServerGroup setSticky(int sticky) {
        this.sticky = sticky;
        return this;
    }

    public int getPermission() {
        return permission;
    }

    public ServerGroup setPermission(int permission) {
        this.permission = permission;
        return this;
    }

    /**
     * Permission 2: every member may invite, with no control by the owner.
     */
    public boolean isPermissionTypeNoControl() {
        return permission == 2;
    }

    /**
     * Still the permission the group was created with (1), never set since.
     */
    public boolean isPermissionUnset() {
        return permission == 1;
    }

    /**
     * The current user owns this group.
     */
    public boolean isOwner() {
        // Uses the current user's own member row. A user with no row in this group is never the
        // owner.
        ServerMember self = getSelf();
        return self != null && self.isOwner();
    }

    public boolean isOwnerOnlyInvite() {
        // Same test as isPermissionUnset; both are true for the default permission 1.
        return permission == 1;
    }

    public boolean isInviteConfirmRequired() {
        return permission == 0;
    }

    /**
     * Only the owner or an admin of the group may remove members.
     */
    public boolean canRemoveMembers() {
        ServerMember self = getSelf();
        // False when the current user has no member row. Otherwise relationType 257 (owner) or 259
        // (admin) qualifies.
        return self != null && (self.isOwner() || self.isAdmin());
    }

    public ServerMember getMember(String uid) {
        // Looks through the backlink, so this needs a managed group; on an unmanaged one members
        // is null.
        return members.where().equalTo("uid", uid).findFirst();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerGroup serverGroup = (ServerGroup) o;

        // Two groups are equal when their ids match, or when both ids are null; every other field
        // is ignored.
        return getGroupId() != null ? getGroupId().equals(serverGroup.getGroupId()) : serverGroup.getGroupId() == null;

    }

    @Override
    public int hashCode() {
        return getGroupId() != null ? getGroupId().hashCode() : 0;
    }

    public ServerMember getOwner() {
        // 257 is the relation type that ServerMember.isOwner tests for.
        return members.where().equalTo("relationType", 257).findFirst();
    }

    public ServerMember getSelf() {
        // Finds the current user's membership row in this group, or returns null.
        return members.where().equalTo("uid", ProfileManager.getInstance().getUid()).findFirst();
    }

    public ServerMember getAdmin() {
        return members.where().equalTo("relationType", 259).findFirst();
    }

    public boolean isOwnedBySelf() {
        // Same result as getSelf() being an owner, done in a single query.
        return members.where().equalTo("relationType", 257)
                .equalTo("uid", ProfileManager.getInstance().getUid()).findFirst() != null;
    }

    /**
     * Unmanaged copy of the plain fields. memberList is not copied, and the copy has no members
     * backlink.
     */
    public ServerGroup copy() {
        ServerGroup g = new ServerGroup();
        g.setGroupId(getGroupId());
        g.setGroupName(getGroupName());
        g.setSortKey(getSortKey());
        g.setMemberCount(memberCount);
        g.setTimestamp(getTimestamp());
        g.setDescription(getDescription());
        g.setMute(getMute());
        g.setSticky(getSticky());
        g.setPermission(getPermission());
        return g;
    }

    public List<ServerMember> getMemberListSorted() {
        RealmResults<ServerMember> listSorted = getMembers();
        if (listSorted != null) {
            // Ascending relationType puts an owner (257) ahead of an admin (259).
            listSorted = listSorted.sort("relationType", Sort.ASCENDING);
        }
        List<ServerMember> list = Lists.newArrayList();
        // The null check in the loop condition makes an unmanaged group, whose members is null,
        // return an empty list.
        for (int i = 0; listSorted != null && i < listSorted.size(); i++) {
            ServerMember m = listSorted.get(i);
            if (m != null) {
                // Each member is copied, so the returned list stays usable after the Realm closes.
                list.add(m.copy());
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id and name are parcelled. On the receiving side timestamp reads -1, permission
        // reads 1 and the other fields hold Java defaults.
        dest.writeString(id);
        dest.writeString(name);
    }

    protected ServerGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<ServerGroup> CREATOR = new Creator<ServerGroup>() {

        public ServerGroup createFromParcel(Parcel in) {
            return new ServerGroup(in);
        }

        public ServerGroup[] newArray(int size) {
            return new ServerGroup[size];
        }
    };

    /**
     * Must run inside a write transaction. memberList is ignored by Realm, so copyToRealmOrUpdate
     * on the group does not store the members; this loop stores them.
     */
    public static ServerGroup copyToRealm(Realm realm, ServerGroup defaultGroup) {
        ServerGroup copiedGroup = realm.copyToRealmOrUpdate(defaultGroup);
        List<ServerMember> serverMembers = defaultGroup.getMemberList();
        for (int i = 0; serverMembers != null && i < serverMembers.size(); i++) {
            ServerMember member = serverMembers.get(i);
            if (member == null) {
                continue;
            }

            // save member
            ServerMember copiedMember = realm.copyToRealmOrUpdate(member);
            // The friend is matched by uid and may be null, in which case the stored member has no
            // friend link.
            ServerFriend friend = realm.where(ServerFriend.class).equalTo("uid", member.getUid()).findFirst();
            copiedMember.setFriend(friend);
            // The group link is set on the managed copy, so the new member shows up in
            // copiedGroup's members backlink.
            copiedMember.setGroup(copiedGroup);
        }
        Conversation c = ConversationManager.findConversation(realm, defaultGroup.getGroupId(), null);
        if (c != null) {
            // Points an existing conversation for this group id at the stored group; no
            // conversation is created when none is found.
            c.setServerGroup(copiedGroup);
        }
        return copiedGroup;
    }
}
