/*
 * Builds a compact snapshot of a server group for an invite: id, name, total member count, up to
 * two trimmed members and a fresh random IMDN id. getServerGroupCopy turns the snapshot back into
 * a ServerGroup that holds only the id, the name and the kept members, so count and ApplyId are
 * not carried over.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.ProGuardImpl;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;

import java.util.List;
import java.util.UUID;

public class ServerGroupInviteInfo extends ProGuardImpl {
    private String groupId;
    private String groupName;
    private String MtcImImdnIdKey;
    private int count;
    /**
     * Starts empty so the constructor can add to it, and the constructor leaves at most two
     * entries.
     */
    private List<ServerMemberTrim> memberList = Lists.newArrayList();
    private long ApplyId;

    /**
     * serverGroup must not be null; a null member list gives count 0 and no kept members.
     */
    public ServerGroupInviteInfo(ServerGroup serverGroup) {
        this.groupId = serverGroup.getGroupId();
        this.groupName = serverGroup.getGroupName();
        // The id is new and random on each construction and has no setter, so two invites built
        // from the same group differ.
        this.MtcImImdnIdKey = UUID.randomUUID().toString();
        // count is the full group size, not the size of memberList.
        this.count = serverGroup.getMemberList() != null ? serverGroup.getMemberList().size() : 0;

        // Keep at most two members, preferring ones that have a thumbnail
        for (int i = 0; i < count; i++) {
            ServerMemberTrim member = new ServerMemberTrim(serverGroup.getMemberList().get(i));
            if (memberList.size() >= 2) {
                if (TextUtils.isEmpty(member.thumbnailUrl)) {
                    continue;
                }
                // Only the second slot is ever swapped, so the first member stays even without a
                // thumbnail. Example: if A and B lack thumbnails and C has one, the list goes [A],
                // then [A, B], then [A, C], and the loop stops.
                memberList.remove(memberList.size() - 1);
            }
            memberList.add(member);
            // Stops once two members are kept and the newest has a thumbnail; otherwise the scan
            // keeps looking for one.
            if (memberList.size() >= 2 && !TextUtils.isEmpty(member.thumbnailUrl)) {
                break;
            }
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMtcImImdnIdKey() {
        return MtcImImdnIdKey;
    }

    public int getCount() {
        return count;
    }

    public List<ServerMemberTrim> getMemberList() {
        return memberList;
    }

    public long getApplyId() {
        return ApplyId;
    }

    public void setApplyId(long applyId) {
        ApplyId = applyId;
    }

    public ServerGroup getServerGroupCopy() {
        ServerGroup serverGroup = new ServerGroup();
        serverGroup.setGroupId(groupId);
        serverGroup.setGroupName(groupName);

        // Stays null when no members were kept, so the copy gets a null member list rather than an
        // empty one; this local hides the field, which is read through this.
        List<ServerMember> memberList = null;
        for (ServerMemberTrim member : this.memberList) {
            if (memberList == null) {
                memberList = Lists.newArrayList();
            }
            ServerMember serverMember = new ServerMember();
            serverMember.setMemberName(member.name);
            // The trimmed display name and avatar URL go into the member-name and raw-avatar
            // setters.
            serverMember.setAvatarUrlRaw(member.thumbnailUrl);
            memberList.add(serverMember);
        }
        serverGroup.setMemberList(memberList);
        return serverGroup;
    }

    @Override
    public String toString() {
        return "ServerGroupInviteInfo{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", MtcImImdnIdKey='" + MtcImImdnIdKey + '\'' +
                ", count=" + count +
                ", memberList=" + memberList +
                ", ApplyId=" + ApplyId +
                '}';
    }

    public static class ServerMemberTrim extends ProGuardImpl {
        private String name;
        private String thumbnailUrl;

        ServerMemberTrim(ServerMember serverMember) {
            this.name = serverMember.getDisplayName();
            this.thumbnailUrl = serverMember.getAvatarUrl();
        }

        public String getName() {
            return name;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        @Override
        public String toString() {
            return "ServerMemberTrim{" +
                    "groupName='" + name + '\'' +
                    ", thumbnailUrl='" + thumbnailUrl + '\'' +
                    '}';
        }
    }
}
