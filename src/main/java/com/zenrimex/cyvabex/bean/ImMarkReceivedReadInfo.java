/*
 * Holds a message id and a label, with value equality so that two instances with the same id and
 * label match in hash-based collections.
 */
package com.zenrimex.cyvabex.bean;

import android.text.TextUtils;

import com.zenrimex.cyvabex.ProGuardImpl;

public class ImMarkReceivedReadInfo extends ProGuardImpl {
    private int MtcImMsgIdKey;
    private String MtcImLabelKey;

    public int getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public void setMtcImMsgIdKey(int mtcImMsgIdKey) {
        MtcImMsgIdKey = mtcImMsgIdKey;
    }

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }

    public void setMtcImLabelKey(String mtcImLabelKey) {
        MtcImLabelKey = mtcImLabelKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals a base-class instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImMarkReceivedReadInfo imMarkReceivedReadInfo = (ImMarkReceivedReadInfo) o;

        // TextUtils.equals treats two null labels as equal, which agrees with hashCode using 0 for
        // a null label.
        return MtcImMsgIdKey == imMarkReceivedReadInfo.MtcImMsgIdKey
                && TextUtils.equals(MtcImLabelKey, imMarkReceivedReadInfo.MtcImLabelKey);
    }

    @Override
    public int hashCode() {
        // Example: id 5 with a null label gives (31 + 5) * 31 + 0 = 1116.
        int result = 31 + MtcImMsgIdKey;
        result = 31 * result + (MtcImLabelKey != null ? MtcImLabelKey.hashCode() : 0);
        return result;
    }
}
