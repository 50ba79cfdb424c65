/*
 * Holds a contact action string and an optional information block with invite, mutual, recommend
 * and reason strings. getReasonExt reads the reason through the block so that callers need not
 * null-check the block.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class MtcContactInfo extends ProGuardImpl {
    /**
     * The action is a free string, and nothing here limits its values.
     */
    private String MtcContactActionKey;
    /**
     * Null until set; getReasonExt is the null-tolerant way to read its reason.
     */
    private MtcContactInformationKeyBean MtcContactInformationKey;

    public String getMtcContactActionKey() {
        return MtcContactActionKey;
    }

    public void setMtcContactActionKey(String MtcContactActionKey) {
        this.MtcContactActionKey = MtcContactActionKey;
    }

    public MtcContactInformationKeyBean getMtcContactInformationKey() {
        return MtcContactInformationKey;
    }

    public void setMtcContactInformationKey(MtcContactInformationKeyBean MtcContactInformationKey) {
        this.MtcContactInformationKey = MtcContactInformationKey;
    }

    /**
     * Returns "" only when the block is absent; a block that is present but has no reason still
     * returns null.
     */
    public String getReasonExt() {
        if (MtcContactInformationKey != null) {
            return MtcContactInformationKey.getReason();
        }
        return "";
    }

    /**
     * The four strings are independent and unchecked, and any of them may be null when unset.
     */
    public static class MtcContactInformationKeyBean extends ProGuardImpl {
        private String invite;
        private String mutual;
        private String recommend;
        private String reason;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public String getInvite() {
            return invite;
        }

        public void setInvite(String invite) {
            this.invite = invite;
        }

        public String getMutual() {
            return mutual;
        }

        public void setMutual(String mutual) {
            this.mutual = mutual;
        }
    }
}
