/*
 * Holds an int ApplyId and RelationType with string Rid, DisplayName and Description, each behind
 * a plain getter and setter.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class ImBuddyApplyInfo extends ProGuardImpl {

  /**
   * Int fields read 0 and string fields read null until their setters run; no setter checks its
   * value.
   */
  private int ApplyId;
  private String Rid;
  private int RelationType;
  private String DisplayName;
  private String Description;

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

  public String getDescription() {
    return Description;
  }

  /**
   * Stores Description as given, including null or empty text.
   */
  public void setDescription(String Description) {
    this.Description = Description;
  }
}
