/*
 * Carries a failure as an int reason code plus a detail string; when unset, the code is 0 and the
 * detail is null.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class MtcFailedInfo extends ProGuardImpl {
    private int MtcBuddyReasonKey;
    private String ReasonDetail;

    public int getMtcBuddyReasonKey() {
        return MtcBuddyReasonKey;
    }

    public void setMtcBuddyReasonKey(int MtcBuddyReasonKey) {
        this.MtcBuddyReasonKey = MtcBuddyReasonKey;
    }

    public String getReasonDetail() {
        return ReasonDetail;
    }

    public void setReasonDetail(String ReasonDetail) {
        this.ReasonDetail = ReasonDetail;
    }
}
