/*
 * Carries an int MtcCallIdKey and a string MtcUserDataKey that stays raw until it is read.
 * getMtcUserData turns that string into a UserData through GsonUtils.fromJson, and toString prints
 * the parsed form in place of the raw text.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class CallIncomingInfo extends ProGuardImpl {

  private int MtcCallIdKey;
  private String MtcUserDataKey;

  public int getMtcCallIdKey() {
    return MtcCallIdKey;
  }

  public void setMtcCallIdKey(int MtcCallIdKey) {
    this.MtcCallIdKey = MtcCallIdKey;
  }

  /**
   * Parses the stored string on every call and does not keep the result in a field.
   */
  public UserData getMtcUserData() {
    return GsonUtils.fromJson(MtcUserDataKey, UserData.class);
  }

  public void setMtcUserDataKey(String MtcUserDataKey) {
    this.MtcUserDataKey = MtcUserDataKey;
  }

  @Override
  public String toString() {
    // Calls getMtcUserData twice, once for the null check and once for the text, so the string is
    // parsed two times for each toString call.
    return "CallIncomingInfo{" +
        "MtcCallIdKey=" + MtcCallIdKey +
        ", MtcUserDataKey='" + (getMtcUserData() != null ? getMtcUserData().toString() : "null") + '\'' +
        '}';
  }

  public class UserData extends ProGuardImpl {
    private long call_time_key;
    private int call_type_key;

    public long getCallTimeKey() {
      return call_time_key;
    }

    public void setCallTimeKey(long call_time_key) {
      this.call_time_key = call_time_key;
    }

    public int getCallTypeKey() {
      return call_type_key;
    }

    public void setCallTypeKey(int call_type_key) {
      this.call_type_key = call_type_key;
    }

    @Override
    public String toString() {
      return "UserData{" +
          "call_time_key=" + call_time_key +
          ", call_type_key=" + call_type_key +
          '}';
    }
  }
}
