/*
 * Holds string ids, content, user data, display name, sender uid, type, URI and label; an int
 * message id and category; a long time; a list of attachments, each with a tag string and a file
 * string; and a fromSdk flag. All values are stored as given and returned as they are, and no
 * field is parsed or checked. toString lists every field, fromSdk included. It prints the
 * attachment list through the list's toString, which for standard java.util lists calls each
 * entry's own toString.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

import java.util.List;

public class ImInfoReceiveInfo extends ProGuardImpl {

  private String MtcImImdnIdKey;
  private String MtcImInfoContentKey;
  /**
   * Kept as the raw string; unlike CallIncomingInfo, this class does not parse its user data.
   */
  private String MtcImUserDataKey;
  private String MtcImDisplayNameKey;
  /**
   * An int, while MtcImImdnIdKey is a string; the two are stored apart and neither is derived from
   * the other.
   */
  private int MtcImMsgIdKey;
  private long MtcImTimeKey;
  private String MtcImSenderUidKey;
  private String MtcImInfoTypeKey;
  private String MtcImUserUriKey;
  private String MtcImLabelKey;
  /**
   * An int category that reads 0 until set.
   */
  private int MtcImCategoryKey;
  /**
   * Holds the list reference passed to the setter, so later changes to that list show here.
   */
  private List<MtcImAttachmentKeyBean> MtcImAttachmentKey;

  /**
   * The only field without the Mtc prefix; it defaults to false and is set only through
   * setFromSdk.
   */
  private boolean fromSdk;

  public String getMtcImImdnIdKey() {
    return MtcImImdnIdKey;
  }

  public void setMtcImImdnIdKey(String mtcImImdnIdKey) {
    MtcImImdnIdKey = mtcImImdnIdKey;
  }

  public String getMtcImInfoContentKey() {
    return MtcImInfoContentKey;
  }

  public void setMtcImInfoContentKey(String mtcImInfoContentKey) {
    MtcImInfoContentKey = mtcImInfoContentKey;
  }

  public String getMtcImUserDataKey() {
    return MtcImUserDataKey;
  }

  public void setMtcImUserDataKey(String mtcImUserDataKey) {
    MtcImUserDataKey = mtcImUserDataKey;
  }

  public String getMtcImDisplayNameKey() {
    return MtcImDisplayNameKey;
  }

  public void setMtcImDisplayNameKey(String mtcImDisplayNameKey) {
    MtcImDisplayNameKey = mtcImDisplayNameKey;
  }

  public int getMtcImMsgIdKey() {
    return MtcImMsgIdKey;
  }

  public void setMtcImMsgIdKey(int mtcImMsgIdKey) {
    MtcImMsgIdKey = mtcImMsgIdKey;
  }

  public long getMtcImTimeKey() {
    return MtcImTimeKey;
  }

  /**
   * Accepts any long; the class does not check its range.
   */
  public void setMtcImTimeKey(long mtcImTimeKey) {
    MtcImTimeKey = mtcImTimeKey;
  }

  public String getMtcImSenderUidKey() {
    return MtcImSenderUidKey;
  }

  public void setMtcImSenderUidKey(String mtcImSenderUidKey) {
    MtcImSenderUidKey = mtcImSenderUidKey;
  }

  public String getMtcImInfoTypeKey() {
    return MtcImInfoTypeKey;
  }

  public void setMtcImInfoTypeKey(String mtcImInfoTypeKey) {
    MtcImInfoTypeKey = mtcImInfoTypeKey;
  }

  public String getMtcImUserUriKey() {
    return MtcImUserUriKey;
  }

  public void setMtcImUserUriKey(String mtcImUserUriKey) {
    MtcImUserUriKey = mtcImUserUriKey;
  }

  public String getMtcImLabelKey() {
    return MtcImLabelKey;
  }

  public void setMtcImLabelKey(String mtcImLabelKey) {
    MtcImLabelKey = mtcImLabelKey;
  }

  public int getMtcImCategoryKey() {
    return MtcImCategoryKey;
  }

  public void setMtcImCategoryKey(int mtcImCategoryKey) {
    MtcImCategoryKey = mtcImCategoryKey;
  }

  public List<MtcImAttachmentKeyBean> getMtcImAttachmentKey() {
    return MtcImAttachmentKey;
  }

  public void setMtcImAttachmentKey(List<MtcImAttachmentKeyBean> mtcImAttachmentKey) {
    MtcImAttachmentKey = mtcImAttachmentKey;
  }

  public boolean isFromSdk() {
    return fromSdk;
  }

  /**
   * The only method here that writes fromSdk.
   */
  public void setFromSdk(boolean fromSdk) {
    this.fromSdk = fromSdk;
  }

  /**
   * One attachment that pairs a tag string with a file string; its toString quotes both values.
   */
  public static class MtcImAttachmentKeyBean extends ProGuardImpl{

    private String MtcImAttachmentTagKey;
    private String MtcImAttachmentFileKey;

    public String getMtcImAttachmentTagKey() {
      return MtcImAttachmentTagKey;
    }

    public void setMtcImAttachmentTagKey(String mtcImAttachmentTagKey) {
      MtcImAttachmentTagKey = mtcImAttachmentTagKey;
    }

    public String getMtcImAttachmentFileKey() {
      return MtcImAttachmentFileKey;
    }

    public void setMtcImAttachmentFileKey(String mtcImAttachmentFileKey) {
      MtcImAttachmentFileKey = mtcImAttachmentFileKey;
    }

    @Override
    public String toString() {
      return "MtcImAttachmentKeyBean{" +
          "MtcImAttachmentTagKey='" + MtcImAttachmentTagKey + '\'' +
          ", MtcImAttachmentFileKey='" + MtcImAttachmentFileKey + '\'' +
          '}';
    }
  }

  /**
   * String concatenation turns null strings into null inside the quotes and a null attachment list
   * into a plain null.
   */
  @Override
  public String toString() {
    return "ImInfoReceiveInfo{" +
        "MtcImImdnIdKey='" + MtcImImdnIdKey + '\'' +
        ", MtcImInfoContentKey='" + MtcImInfoContentKey + '\'' +
        ", MtcImUserDataKey='" + MtcImUserDataKey + '\'' +
        ", MtcImDisplayNameKey='" + MtcImDisplayNameKey + '\'' +
        ", MtcImMsgIdKey=" + MtcImMsgIdKey +
        ", MtcImTimeKey=" + MtcImTimeKey +
        ", MtcImSenderUidKey='" + MtcImSenderUidKey + '\'' +
        ", MtcImInfoTypeKey='" + MtcImInfoTypeKey + '\'' +
        ", MtcImUserUriKey='" + MtcImUserUriKey + '\'' +
        ", MtcImLabelKey='" + MtcImLabelKey + '\'' +
        ", MtcImCategoryKey=" + MtcImCategoryKey +
        ", MtcImAttachmentKey=" + MtcImAttachmentKey +
        ", fromSdk=" + fromSdk +
        '}';
  }
}
