/*
 * Holds two long time values, UpdateTime and BaseTime, each behind a plain getter and setter; both
 * read 0 until set.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class BuddyRelationOkInfo extends ProGuardImpl {

  private long UpdateTime;
  private long BaseTime;

  public long getUpdateTime() {
    return UpdateTime;
  }

  public void setUpdateTime(long UpdateTime) {
    this.UpdateTime = UpdateTime;
  }

  public long getBaseTime() {
    return BaseTime;
  }

  public void setBaseTime(long BaseTime) {
    this.BaseTime = BaseTime;
  }
}
