/*
 * Holds an int ApplyId with a boolean ApplyResult, two long times, an InvokerUid string, an
 * IsPartialUpdate flag and one nested relation entry. Every member is a plain field behind a
 * getter and setter, and no setter checks its value.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class ImBuddyApplyCompletedInfo extends ProGuardImpl{

  private int ApplyId;
  /**
   * Reads false until setApplyResult is called, so an unset result looks the same as a false one.
   */
  private boolean ApplyResult;
  private long BaseTime;
  private long UpdateTime;
  private String InvokerUid;
  /**
   * A single entry, not a list as in GroupRefreshInfo; it stays null until set.
   */
  private MtcBuddyUpdatedRelationKeyBean MtcBuddyUpdatedRelationKey;
  private boolean IsPartialUpdate;

  public int getApplyId() {
    return ApplyId;
  }

  public void setApplyId(int ApplyId) {
    this.ApplyId = ApplyId;
  }

  public boolean isApplyResult() {
    return ApplyResult;
  }

  public void setApplyResult(boolean ApplyResult) {
    this.ApplyResult = ApplyResult;
  }

  public long getBaseTime() {
    return BaseTime;
  }

  public void setBaseTime(long BaseTime) {
    this.BaseTime = BaseTime;
  }

  public long getUpdateTime() {
    return UpdateTime;
  }

  public void setUpdateTime(long UpdateTime) {
    this.UpdateTime = UpdateTime;
  }

  public String getInvokerUid() {
    return InvokerUid;
  }

  public void setInvokerUid(String InvokerUid) {
    this.InvokerUid = InvokerUid;
  }

  public MtcBuddyUpdatedRelationKeyBean getMtcBuddyUpdatedRelationKey() {
    return MtcBuddyUpdatedRelationKey;
  }

  /**
   * Stores the reference it is given, so the caller and this object share one entry.
   */
  public void setMtcBuddyUpdatedRelationKey(
      MtcBuddyUpdatedRelationKeyBean MtcBuddyUpdatedRelationKey) {
    this.MtcBuddyUpdatedRelationKey = MtcBuddyUpdatedRelationKey;
  }

  public boolean isIsPartialUpdate() {
    return IsPartialUpdate;
  }

  public void setIsPartialUpdate(boolean IsPartialUpdate) {
    this.IsPartialUpdate = IsPartialUpdate;
  }

  /**
   * A relation entry with an int RelationType and RidType plus string Rid, Tag and DisplayName. It
   * has the same shape as GroupRefreshInfo.RelationListBean but is a separate class.
   */
  public static class MtcBuddyUpdatedRelationKeyBean extends ProGuardImpl{

    private int RelationType;
    private int RidType;
    private String Rid;
    private String Tag;
    private String DisplayName;

    public int getRelationType() {
      return RelationType;
    }

    public void setRelationType(int RelationType) {
      this.RelationType = RelationType;
    }

    public int getRidType() {
      return RidType;
    }

    public void setRidType(int RidType) {
      this.RidType = RidType;
    }

    public String getRid() {
      return Rid;
    }

    public void setRid(String Rid) {
      this.Rid = Rid;
    }

    public String getDisplayName() {
      return DisplayName;
    }

    public void setDisplayName(String DisplayName) {
      this.DisplayName = DisplayName;
    }

    public String getTag() {
      return Tag;
    }

    /**
     * Because the parameter is the lowercase tag, Tag = tag writes the field.
     */
    public void setTag(String tag) {
      Tag = tag;
    }
  }
}
