package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

import java.util.UUID;

/**
 * The description sent with a friend request: the request message, where the sender found the
 * person (and the group, when found in one), a fresh IMDN id and, once received, the apply id.
 */
public class ServerBuddyInviteInfo extends ProGuardImpl {
    private String message;
    private String from;
    private String groupId;
    private String groupName;
    private String MtcImImdnIdKey;
    private long ApplyId;

    public ServerBuddyInviteInfo(String message, String from, String groupName) {
        this.message = message;
        this.from = from;
        this.groupName = groupName;
        // A new random id is made for every request, as for group invites.
        this.MtcImImdnIdKey = UUID.randomUUID().toString();
    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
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

    /**
     * The IMDN id the received request is stored under; the same value as getMtcImImdnIdKey.
     */
    public String getImdnId() {
        return MtcImImdnIdKey;
    }

    public long getApplyId() {
        return ApplyId;
    }

    public void setApplyId(long applyId) {
        ApplyId = applyId;
    }

    @Override
    public String toString() {
        return "ServerBuddyInviteInfo{" +
                "message='" + message + '\'' +
                ", from='" + from + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", MtcImImdnIdKey='" + MtcImImdnIdKey + '\'' +
                ", ApplyId=" + ApplyId +
                '}';
    }
}
