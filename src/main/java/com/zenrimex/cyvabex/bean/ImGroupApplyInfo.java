/*
 * Holds an int ApplyId and RelationType; string Rid, UserUid, DisplayName, InviterId, InviterName
 * and Description; and a long ServerTime. Each is behind a plain getter and setter with no checks.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class ImGroupApplyInfo extends ProGuardImpl {

    /**
     * An int, so it has the same range and 0 default as ImBuddyApplyInfo.ApplyId.
     */
    private int ApplyId;
    private String Rid;
    private String UserUid;
    private int RelationType;
    private String DisplayName;
    /**
     * InviterId and InviterName are set separately, so nothing keeps them consistent with each
     * other.
     */
    private String InviterId;
    private String InviterName;
    private String Description;
    /**
     * Reads 0 until setServerTime runs; it is a long, unlike the int ApplyId.
     */
    private long ServerTime;

    public int getApplyId() {
        return ApplyId;
    }

    public void setApplyId(int ApplyId) {
        this.ApplyId = ApplyId;
    }

    public String getRid() {
        return Rid;
    }

    public void setRid(String Rid) {
        this.Rid = Rid;
    }

    public String getUserUid() {
        return UserUid;
    }

    public void setUserUid(String UserUid) {
        this.UserUid = UserUid;
    }

    public int getRelationType() {
        return RelationType;
    }

    public void setRelationType(int RelationType) {
        this.RelationType = RelationType;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String DisplayName) {
        this.DisplayName = DisplayName;
    }

    public String getInviterId() {
        return InviterId;
    }

    public void setInviterId(String InviterId) {
        this.InviterId = InviterId;
    }

    public String getInviterName() {
        return InviterName;
    }

    public void setInviterName(String InviterName) {
        this.InviterName = InviterName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public long getServerTime() {
        return ServerTime;
    }

    /**
     * The parameter is the lowercase serverTime, so the unqualified ServerTime assignment writes
     * the field.
     */
    public void setServerTime(long serverTime) {
        ServerTime = serverTime;
    }
}
