/*
 * Realm-stored member of a chat group, also Parcelable. Each member links to an optional
 * ServerFriend record and to its ServerGroup. The name, avatar, status, phone and online getters
 * read from the friend record when one is linked. When the member is the current user they read
 * from ProfileManager instead. Member ids are built by joinId as group id, a dot, then uid, and
 * getIdPrefix and findByMemberId rely on that format.
 */
package com.zenrimex.cyvabex.db;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;

public class ServerMember extends RealmObject implements Parcelable {

    @PrimaryKey
    private String id;
    private String uid;
    private String name;
    private String sortKey;
    private int relationType;
    private ServerFriend serverFriend;
    private ServerGroup serverGroup;

    @Ignore
    private String avatarUrl;

    public ServerMember() {
    }

    public String getMemberId() {
        return id;
    }

    public void setMemberId(String memberId) {
        this.id = memberId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDisplayName() {
        // Falls back in order: the member's own name, then the linked friend's display name, then
        // the profile name when this member is the current user, and finally an empty string.
        if (!TextUtils.isEmpty(getMemberNameRaw())) {
            return getMemberNameRaw();
        } else if (getFriend() != null) {
            return getFriend().getDisplayName();
        } else if (ProfileManager.getInstance().getUid().equals(getUid())) {
            return ProfileManager.getInstance().getDisplayName();
        }
        return "";
    }

    public String getFriendNickname() {
        if (getFriend() != null) {
            return getFriend().getNickName();
        } else {
            return null;
        }
    }

    public boolean isSelf() {
        return !TextUtils.isEmpty(ProfileManager.getInstance().getUid())
                && ProfileManager.getInstance().getUid().equals(getUid());
    }

    public String getMemberNameRaw() {
        return name;
    }

    public void setMemberName(String memberName) {
        this.name = memberName;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getAvatarUrlRaw() {
        return avatarUrl;
    }

    public void setAvatarUrlRaw(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        // For the current user, a local thumbnail file is preferred. File.length() returns 0 for a
        // missing file, so a missing or empty file falls through to the profile's thumbnail URL.
        boolean isSelf = ProfileManager.getInstance().getUid().equals(getUid());
        if (isSelf) {
            final ProfileManager manager = ProfileManager.getInstance();
            final String thumbPath = manager.getThumbnailLocal();
            if (!TextUtils.isEmpty(thumbPath)) {
                final File file = new File(thumbPath);
                if (file.length() > 0) {
                    return Uri.fromFile(file).toString();
                }
            }
            return manager.getThumbnailUrl();
        } else {
            if (getFriend() != null) {
                return getFriend().getThumbnailUrl();
            }
        }
        // Reached only for another user with no linked friend. The value comes from the unstored
        // avatarUrl field, so a managed member returns null here.
        return avatarUrl;
    }

    public String getHdAvatarUrl() {
        boolean isSelf = ProfileManager.getInstance().getUid().equals(getUid());
        if (isSelf) {
            // The current user's HD avatar comes from the profile. Another user's comes from the
            // linked friend, or is null when there is none.
            return ProfileManager.getInstance().getHdAvatarUrl();
        } else {
            if (getFriend() != null) {
                return getFriend().getAvatarUrl();
            }
        }
        return null;
    }

    public int getStatus() {
        if (getFriend() == null) {
            // With no linked friend, getStatus returns 15 instead of a friend relation type.
            return 15;
        } else {
            return getFriend().getRelationType();
        }
    }

    /**
     * The member's phone number as the linked friend record has it, or null without one.
     */
    public String getPhone() {
        return getFriend() != null ? getFriend().getPhone() : null;
    }

    public ServerFriend getFriend() {
        return serverFriend;
    }

    public void setFriend(ServerFriend serverFriend) {
        this.serverFriend = serverFriend;
    }

    public ServerGroup getGroup() {
        return serverGroup;
    }

    public void setGroup(ServerGroup serverGroup) {
        this.serverGroup = serverGroup;
    }

    public boolean isOwner() {
        // Role check on this member's own relationType; friend relations are read separately
        // through getFriend().
        return relationType == 257;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerMember that = (ServerMember) o;

        // Identity is the member id only, matching hashCode. Because that id includes the group,
        // the same user in two groups gives two unequal members.
        if (!TextUtils.equals(id, that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServerMember{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", sortKey='" + sortKey + '\'' +
                ", relationType=" + relationType +
                ", serverFriend=" + serverFriend +
                ", serverGroup=" + serverGroup +
                '}';
    }

    public boolean isFriend() {
        return getFriend() != null && getFriend().isFriend();
    }

    public boolean isBlocked() {
        return getFriend() != null && getFriend().isBlocked();
    }

    /**
     * 259 is the value ServerGroup.getAdmin() matches.
     */
    public boolean isAdmin() {
        return relationType == 259;
    }

    public boolean isFriendOnline() {
        return getFriend() != null && getFriend().isOnline();
    }

    public boolean isFriendVisible() {
        return getFriend() != null && getFriend().isVisible();
    }

    public String getIdPrefix() {
        // For an id made by joinId, this returns the part before the first dot. For example,
        // "g7.u3" gives "g7".
        return stripDomain(getMemberId());
    }

    private static String stripDomain(String id) {
        // String.split takes a regex, so the dot must be escaped. Without a dot, the whole id
        // comes back.
        return id.split("\\.")[0];
    }

    public static String joinId(String memberId, String uid) {
        return memberId + "." + uid;
    }

    public static ServerMember findByMemberId(Realm realm, String id) {
        // Builds the id with the current user's uid, so this finds the current user's own
        // membership row in group id, or null.
        return realm.where(ServerMember.class).equalTo("id", joinId(id, ProfileManager.getInstance().getUid())).findFirst();
    }

    public ServerMember copy() {
        ServerMember copy = new ServerMember();
        copy.setMemberId(getMemberId());
        copy.setUid(getUid());
        copy.setMemberName(getMemberNameRaw());
        copy.setSortKey(getSortKey());
        copy.setRelationType(getRelationType());
        // The friend is copied with copyWithContact(false), and the group is copied without its
        // members. The result is fully detached from Realm.
        copy.setFriend(getFriend() == null ? null : getFriend().copyWithContact(false));
        copy.setGroup(getGroup() != null ? getGroup().copy() : null);
        return copy;
    }

    public static ServerMember createOwner(String groupId, String uid, String groupOwner) {
        ServerMember member = new ServerMember();
        // The member id uses the joinId format, which findByMemberId and getIdPrefix expect.
        member.setMemberId(joinId(groupId, uid));
        member.setUid(uid);
        member.setMemberName(groupOwner);
        // The sort key is the pinyin form of the owner's name, via StringUtils.toPinyin.
        member.setSortKey(StringUtils.toPinyin(groupOwner));
        member.setRelationType(259);
        return member;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these six fields are parcelled. The friend and group links are lost on the
        // receiving side.
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(sortKey);
        dest.writeInt(relationType);
        dest.writeString(avatarUrl);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected ServerMember(Parcel in) {
        id = in.readString();
        uid = in.readString();
        name = in.readString();
        sortKey = in.readString();
        relationType = in.readInt();
        avatarUrl = in.readString();
    }

    public static final Creator<ServerMember> CREATOR = new Creator<ServerMember>() {

        public ServerMember createFromParcel(Parcel in) {
            return new ServerMember(in);
        }

        public ServerMember[] newArray(int size) {
            return new ServerMember[size];
        }
    };
}
