/*
 * Holds a relation refresh for one RidType and Rid: two long times, an IsPartialUpdate flag and
 * four lists. The added, updated and full lists carry RelationListBean entries, while the removed
 * list carries only strings. Nothing in the class ties which lists are filled to the flag; it only
 * stores what its setters receive.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

import java.util.List;

public class GroupRefreshInfo extends ProGuardImpl {

  private long UpdateTime;
  private int RidType;
  private String Rid;
  private boolean IsPartialUpdate;
  private long BaseTime;
  private List<RelationListBean> AddedRelationList;
  private List<RelationListBean> UpdatedRelationList;
  /**
   * Holds plain strings, not RelationListBean, so a removed entry has no type, tag or display name
   * here.
   */
  private List<String> RemovedRelationList;
  private List<RelationListBean> RelationList;

  public long getUpdateTime() {
    return UpdateTime;
  }

  public void setUpdateTime(long UpdateTime) {
    this.UpdateTime = UpdateTime;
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

  /**
   * This getter is named isIsPartialUpdate and pairs with setIsPartialUpdate; it reads false until
   * set.
   */
  public boolean isIsPartialUpdate() {
    return IsPartialUpdate;
  }

  public void setIsPartialUpdate(boolean IsPartialUpdate) {
    this.IsPartialUpdate = IsPartialUpdate;
  }

  public long getBaseTime() {
    return BaseTime;
  }

  public void setBaseTime(long BaseTime) {
    this.BaseTime = BaseTime;
  }

  public List<RelationListBean> getAddedRelationList() {
    return AddedRelationList;
  }

  /**
   * Stores the caller's list reference as it is, so later changes to that list show through
   * getAddedRelationList; every list setter here works the same way.
   */
  public void setAddedRelationList(List<RelationListBean> AddedRelationList) {
    this.AddedRelationList = AddedRelationList;
  }

  public List<RelationListBean> getUpdatedRelationList() {
    return UpdatedRelationList;
  }

  public void setUpdatedRelationList(List<RelationListBean> UpdatedRelationList) {
    this.UpdatedRelationList = UpdatedRelationList;
  }

  public List<String> getRemovedRelationList() {
    return RemovedRelationList;
  }

  public void setRemovedRelationList(List<String> RemovedRelationList) {
    this.RemovedRelationList = RemovedRelationList;
  }

  public List<RelationListBean> getRelationList() {
    return RelationList;
  }

  public void setRelationList(List<RelationListBean> RelationList) {
    this.RelationList = RelationList;
  }

  /**
   * One relation entry: an int RelationType and RidType plus string Rid, Tag and DisplayName. Its
   * fields match ImBuddyApplyCompletedInfo.MtcBuddyUpdatedRelationKeyBean, but the two are
   * different types.
   */
  public static class RelationListBean extends ProGuardImpl {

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
     * The parameter is the lowercase tag, so the unqualified Tag assignment reaches the field.
     */
    public void setTag(String tag) {
      Tag = tag;
    }
  }
}
