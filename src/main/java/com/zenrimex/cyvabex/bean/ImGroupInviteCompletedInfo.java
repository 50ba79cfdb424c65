/*
 * Holds the details of a completed group invite: invite and message ids, box, rid, the user and
 * invoker uids, two long time values, a nested relation-key bean and a partial-update flag. All
 * setters return this for chaining. Unset ints and longs read as 0, strings and the nested bean as
 * null, and the flag as false.
 */
package com.zenrimex.cyvabex.bean;

public class ImGroupInviteCompletedInfo {

    private int InviteId;
    private int MsgId;
    private String Box;
    private String Rid;
    private String UserUid;
    private String InvokerUid;
    private long BaseTime;
    private long UpdateTime;
    /**
     * This reference stays null until setMtcGroupUpdatedRelationKey is called, so callers reading
     * it need to handle null.
     */
    private MtcGroupUpdatedRelationKeyBean MtcGroupUpdatedRelationKey;
    private boolean IsPartialUpdate;

    public int getInviteId() {
        return InviteId;
    }

    public ImGroupInviteCompletedInfo setInviteId(int inviteId) {
        InviteId = inviteId;
        return this;
    }

    public int getMsgId() {
        return MsgId;
    }

    public ImGroupInviteCompletedInfo setMsgId(int msgId) {
        MsgId = msgId;
        return this;
    }

    public String getBox() {
        return Box;
    }

    public ImGroupInviteCompletedInfo setBox(String box) {
        Box = box;
        return this;
    }

    public String getRid() {
        return Rid;
    }

    public ImGroupInviteCompletedInfo setRid(String rid) {
        Rid = rid;
        return this;
    }

    public String getUserUid() {
        return UserUid;
    }

    public ImGroupInviteCompletedInfo setUserUid(String userUid) {
        UserUid = userUid;
        return this;
    }

    public String getInvokerUid() {
        return InvokerUid;
    }

    public ImGroupInviteCompletedInfo setInvokerUid(String invokerUid) {
        InvokerUid = invokerUid;
        return this;
    }

    public long getBaseTime() {
        return BaseTime;
    }

    public ImGroupInviteCompletedInfo setBaseTime(long baseTime) {
        BaseTime = baseTime;
        return this;
    }

    public long getUpdateTime() {
        return UpdateTime;
    }

    public ImGroupInviteCompletedInfo setUpdateTime(long updateTime) {
        UpdateTime = updateTime;
        return this;
    }

    public MtcGroupUpdatedRelationKeyBean getMtcGroupUpdatedRelationKey() {
        return MtcGroupUpdatedRelationKey;
    }

    public ImGroupInviteCompletedInfo setMtcGroupUpdatedRelationKey(MtcGroupUpdatedRelationKeyBean mtcGroupUpdatedRelationKey) {
        MtcGroupUpdatedRelationKey = mtcGroupUpdatedRelationKey;
        return this;
    }

    /**
     * The accessor is named isIsPartialUpdate, following the field name, so any code or tool that
     * looks up accessors by name must use that exact spelling.
     */
    public boolean isIsPartialUpdate() {
        return IsPartialUpdate;
    }

    /**
     * The parameter is named partialUpdate, but it writes the IsPartialUpdate field, and the
     * method returns this like the other setters.
     */
    public ImGroupInviteCompletedInfo setIsPartialUpdate(boolean partialUpdate) {
        IsPartialUpdate = partialUpdate;
        return this;
    }

    /**
     * A nested value holding a relation type, a display name and a tag. Its setters also return
     * this, so one can be built in a chained expression and passed to
     * setMtcGroupUpdatedRelationKey.
     */
    public static class MtcGroupUpdatedRelationKeyBean {

        private int RelationType;
        private String DisplayName;
        private String Tag;

        public int getRelationType() {
            return RelationType;
        }

        public MtcGroupUpdatedRelationKeyBean setRelationType(int relationType) {
            RelationType = relationType;
            return this;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public MtcGroupUpdatedRelationKeyBean setDisplayName(String displayName) {
            DisplayName = displayName;
            return this;
        }

        public String getTag() {
            return Tag;
        }

        public MtcGroupUpdatedRelationKeyBean setTag(String tag) {
            Tag = tag;
            return this;
        }
    }
}
