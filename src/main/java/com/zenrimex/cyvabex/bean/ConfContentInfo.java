/*
 * Holds one conference's details: a video flag kept as a string, a display name, content, a number
 * and a list of candidate entries, each pairing a display name with a user id. isConfVideo reads
 * the flag. includeMyself checks the candidate list against the uid held by the ProfileManager
 * singleton.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import com.zenrimex.cyvabex.ProGuardImpl;
import com.zenrimex.cyvabex.profile.ProfileManager;

import java.util.List;

public class ConfContentInfo extends ProGuardImpl {

  /**
   * isConfVideo reads this as true only when it is exactly "1"; null, "0" or any other text reads
   * false.
   */
  private String confVideo;
  private String MtcConfDisplayNameKey;
  private String MtcConfInfoContentKey;
  private String MtcConfNumberKey;
  private List<MtcConfCandListKeyBean> MtcConfCandListKey;

  public boolean isConfVideo() {
    return "1".equals(confVideo);
  }

  public void setConfVideo(String confVideo) {
    this.confVideo = confVideo;
  }

  public String getMtcConfDisplayNameKey() {
    return MtcConfDisplayNameKey;
  }

  public void setMtcConfDisplayNameKey(String MtcConfDisplayNameKey) {
    this.MtcConfDisplayNameKey = MtcConfDisplayNameKey;
  }

  public String getMtcConfInfoContentKey() {
    return MtcConfInfoContentKey;
  }

  public void setMtcConfInfoContentKey(String MtcConfInfoContentKey) {
    this.MtcConfInfoContentKey = MtcConfInfoContentKey;
  }

  public String getMtcConfNumberKey() {
    return MtcConfNumberKey;
  }

  public void setMtcConfNumberKey(String MtcConfNumberKey) {
    this.MtcConfNumberKey = MtcConfNumberKey;
  }

  public List<MtcConfCandListKeyBean> getMtcConfCandListKey() {
    return MtcConfCandListKey;
  }

  public void setMtcConfCandListKey(List<MtcConfCandListKeyBean> MtcConfCandListKey) {
    this.MtcConfCandListKey = MtcConfCandListKey;
  }

  /**
   * Scans the candidates in order and stops at the first one whose user id equals the current uid.
   * A null list or an empty list gives false. TextUtils.equals treats two nulls as equal, so a
   * null uid matches an entry whose user id is null.
   */
  public boolean includeMyself() {
    String uid = ProfileManager.getInstance().getUid();
    for (int i = 0; MtcConfCandListKey != null && i < MtcConfCandListKey.size(); i++) {
      if (TextUtils.equals(MtcConfCandListKey.get(i).getMtcConfInfoUserIdKey(), uid)) {
        return true;
      }
    }
    return false;
  }

  public static class MtcConfCandListKeyBean extends ProGuardImpl {

    private String MtcConfDisplayNameKey;
    private String MtcConfInfoUserIdKey;

    public String getMtcConfDisplayNameKey() {
      return MtcConfDisplayNameKey;
    }

    public void setMtcConfDisplayNameKey(String MtcConfDisplayNameKey) {
      this.MtcConfDisplayNameKey = MtcConfDisplayNameKey;
    }

    public String getMtcConfInfoUserIdKey() {
      return MtcConfInfoUserIdKey;
    }

    public void setMtcConfInfoUserIdKey(String MtcConfInfoUserIdKey) {
      this.MtcConfInfoUserIdKey = MtcConfInfoUserIdKey;
    }
  }

  /**
   * String concatenation prints the candidate list as "null" when it is unset.
   */
  @Override
  public String toString() {
    return "ConfContentInfo{" +
        "confVideo='" + confVideo + '\'' +
        ", MtcConfDisplayNameKey='" + MtcConfDisplayNameKey + '\'' +
        ", MtcConfInfoContentKey='" + MtcConfInfoContentKey + '\'' +
        ", MtcConfNumberKey='" + MtcConfNumberKey + '\'' +
        ", MtcConfCandListKey=" + MtcConfCandListKey +
        '}';
  }
}
