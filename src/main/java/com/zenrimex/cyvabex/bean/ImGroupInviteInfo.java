package com.zenrimex.cyvabex.bean;

/**
 * Holds the details of a pending group invite: ids, box, rid, user uid, relation type, display
 * name, inviter id and name, description, server time and a from marker. Every setter returns this
 * for chaining, and unset string fields read as null.
 */
public class ImGroupInviteInfo {
    private int InviteId;
    private int MsgId;
    private String Box;
    private String Rid;
    private String UserUid;
    private int RelationType;
    private String DisplayName;
    private String InviterId;
    private String InviterName;
    private String Description;
    /**
     * This is a long, so a value beyond the int range keeps its full size.
     */
    private long ServerTime;
    /**
     * Unlike the other fields, from is lowercase and explicitly set to 0, which is also the value
     * Java would give an int left unset.
     */
    private int from = 0;

    public int getInviteId() {
        return InviteId;
    }

    public ImGroupInviteInfo setInviteId(int inviteId) {
        InviteId = inviteId;
        return this;
    }

    public int getMsgId() {
        return MsgId;
    }

    public ImGroupInviteInfo setMsgId(int msgId) {
        MsgId = msgId;
        return this;
    }

    public String getBox() {
        return Box;
    }

    public ImGroupInviteInfo setBox(String box) {
        Box = box;
        return this;
    }

    public String getRid() {
        return Rid;
    }

    public ImGroupInviteInfo setRid(String rid) {
        Rid = rid;
        return this;
    }

    public String getUserUid() {
        return UserUid;
    }

    public ImGroupInviteInfo setUserUid(String userUid) {
        UserUid = userUid;
        return this;
    }

    public int getRelationType() {
        return RelationType;
    }

    public ImGroupInviteInfo setRelationType(int relationType) {
        RelationType = relationType;
        return this;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public ImGroupInviteInfo setDisplayName(String displayName) {
        DisplayName = displayName;
        return this;
    }

    public String getInviterId() {
        return InviterId;
    }

    public ImGroupInviteInfo setInviterId(String inviterId) {
        InviterId = inviterId;
        return this;
    }

    public String getInviterName() {
        return InviterName;
    }

    public ImGroupInviteInfo setInviterName(String inviterName) {
        InviterName = inviterName;
        return this;
    }

    public String getDescription() {
        return Description;
    }

    public ImGroupInviteInfo setDescription(String description) {
        Description = description;
        return this;
    }

    public long getServerTime() {
        return ServerTime;
    }

    public ImGroupInviteInfo setServerTime(long serverTime) {
        ServerTime = serverTime;
        return this;
    }

    public int getFrom() {
        return from;
    }

    /**
     * Returns this, like the other setters, so setFrom can sit at any point in a chain of setter
     * calls.
     */
    public ImGroupInviteInfo setFrom(int from) {
        this.from = from;
        return this;
    }
}
