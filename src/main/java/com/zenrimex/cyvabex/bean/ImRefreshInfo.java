/*
 * Holds a timestamp and a list of per-label status entries, each with the last received and last
 * read message ids for that label.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

import java.util.List;

public class ImRefreshInfo extends ProGuardImpl {
    /**
     * If Gson reads this class, the field names are the JSON keys, so renaming a field changes
     * which key binds to it.
     */
    private long MtcImTimeKey;
    /**
     * Stays null until set, so code that iterates the list must check it first.
     */
    private List<MtcImStatusKeyBean> MtcImStatusKey;

    public long getMtcImTimeKey() {
        return MtcImTimeKey;
    }

    public void setMtcImTimeKey(long MtcImTimeKey) {
        this.MtcImTimeKey = MtcImTimeKey;
    }

    public List<MtcImStatusKeyBean> getMtcImStatusKey() {
        return MtcImStatusKey;
    }

    public void setMtcImStatusKey(List<MtcImStatusKeyBean> MtcImStatusKey) {
        this.MtcImStatusKey = MtcImStatusKey;
    }

    /**
     * Both ids are plain ints that default to 0 when unset, so a stored 0 looks the same as a
     * missing value.
     */
    public static class MtcImStatusKeyBean extends ProGuardImpl {
        private String MtcImLabelKey;
        private int MtcImLastRecvMessageIdKey;
        private int MtcImLastReadMessageIdKey;

        public String getMtcImLabelKey() {
            return MtcImLabelKey;
        }

        public void setMtcImLabelKey(String MtcImLabelKey) {
            this.MtcImLabelKey = MtcImLabelKey;
        }

        public int getMtcImLastRecvMessageIdKey() {
            return MtcImLastRecvMessageIdKey;
        }

        public void setMtcImLastRecvMessageIdKey(int MtcImLastRecvMessageIdKey) {
            this.MtcImLastRecvMessageIdKey = MtcImLastRecvMessageIdKey;
        }

        public int getMtcImLastReadMessageIdKey() {
            return MtcImLastReadMessageIdKey;
        }

        public void setMtcImLastReadMessageIdKey(int MtcImLastReadMessageIdKey) {
            this.MtcImLastReadMessageIdKey = MtcImLastReadMessageIdKey;
        }
    }
}
