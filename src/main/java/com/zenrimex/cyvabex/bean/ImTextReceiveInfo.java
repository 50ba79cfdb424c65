/*
 * Holds one received text message: its text, an IMDN id, user data, the sender's display name, an
 * int message id, a long time, the sender's uid and user URI, a label and a category, plus a
 * fromSdk flag. Every field is a plain get/set pair with no checks, and toString prints every
 * field, including the text.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class ImTextReceiveInfo extends ProGuardImpl {
    private String MtcImTextKey;
    /**
     * Kept as a string, separate from the int message id below; nothing here links the two.
     */
    private String MtcImImdnIdKey;
    private String MtcImUserDataKey;
    private String MtcImDisplayNameKey;
    /**
     * The setter assigns without this., which works because the parameter name differs from the
     * field in case.
     */
    private int MtcImMsgIdKey;
    private long MtcImTimeKey;

    private String MtcImSenderUidKey;
    /**
     * The sender is identified two ways, by uid and by URI, and both are stored as given.
     */
    private String MtcImUserUriKey;

    private String MtcImLabelKey;
    private int MtcImCategoryKey;
    /**
     * This is the only field without the Mtc prefix, and it is false unless set; if Gson reads the
     * class, it binds to the key fromSdk.
     */
    private boolean fromSdk;

    public String getMtcImTextKey() {
        return MtcImTextKey;
    }

    public void setMtcImTextKey(String MtcImTextKey) {
        this.MtcImTextKey = MtcImTextKey;
    }

    public String getMtcImImdnIdKey() {
        return MtcImImdnIdKey;
    }

    public void setMtcImImdnIdKey(String MtcImImdnIdKey) {
        this.MtcImImdnIdKey = MtcImImdnIdKey;
    }

    public String getMtcImUserDataKey() {
        return MtcImUserDataKey;
    }

    public void setMtcImUserDataKey(String MtcImUserDataKey) {
        this.MtcImUserDataKey = MtcImUserDataKey;
    }

    public String getMtcImDisplayNameKey() {
        return MtcImDisplayNameKey;
    }

    public void setMtcImDisplayNameKey(String MtcImDisplayNameKey) {
        this.MtcImDisplayNameKey = MtcImDisplayNameKey;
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

    public void setMtcImTimeKey(long MtcImTimeKey) {
        this.MtcImTimeKey = MtcImTimeKey;
    }

    public String getMtcImSenderUidKey() {
        return MtcImSenderUidKey;
    }

    public void setMtcImSenderUidKey(String MtcImSenderUidKey) {
        this.MtcImSenderUidKey = MtcImSenderUidKey;
    }

    public String getMtcImUserUriKey() {
        return MtcImUserUriKey;
    }

    public void setMtcImUserUriKey(String MtcImUserUriKey) {
        this.MtcImUserUriKey = MtcImUserUriKey;
    }

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }

    public void setMtcImLabelKey(String MtcImLabelKey) {
        this.MtcImLabelKey = MtcImLabelKey;
    }

    public int getMtcImCategoryKey() {
        return MtcImCategoryKey;
    }

    public void setMtcImCategoryKey(int MtcImCategoryKey) {
        this.MtcImCategoryKey = MtcImCategoryKey;
    }

    public boolean isFromSdk() {
        return fromSdk;
    }

    public void setFromSdk(boolean fromSdk) {
        this.fromSdk = fromSdk;
    }

    @Override
    public String toString() {
        // Unset strings print as 'null' and unset primitives as 0 or false, for example
        // ImTextReceiveInfo{MtcImTextKey='null', ...}.
        return "ImTextReceiveInfo{" +
                "MtcImTextKey='" + MtcImTextKey + '\'' +
                ", MtcImImdnIdKey='" + MtcImImdnIdKey + '\'' +
                ", MtcImUserDataKey='" + MtcImUserDataKey + '\'' +
                ", MtcImDisplayNameKey='" + MtcImDisplayNameKey + '\'' +
                ", MtcImMsgIdKey=" + MtcImMsgIdKey +
                ", MtcImTimeKey=" + MtcImTimeKey +
                ", MtcImSenderUidKey='" + MtcImSenderUidKey + '\'' +
                ", MtcImUserUriKey='" + MtcImUserUriKey + '\'' +
                ", MtcImLabelKey='" + MtcImLabelKey + '\'' +
                ", MtcImCategoryKey=" + MtcImCategoryKey +
                ", fromSdk=" + fromSdk +
                '}';
    }
}
