/*
 * Holds one system message: id, time, sender uid, info type string, label, category, a parameter
 * block with link, cover, title and summary, and a list of tagged attachment files. Two nested
 * beans carry the parameter block and the attachments, and the parent only references them, so
 * either may be null when unset. The parameter bean's setters return the same instance for
 * chaining, unlike every other setter here.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

import java.util.List;

public class ImSystemInfo extends ProGuardImpl {
    /**
     * Primitive fields such as this id and the category default to 0 when never set.
     */
    private int MtcImMsgIdKey;
    private long MtcImTimeKey;
    private String MtcImSenderUidKey;
    /**
     * The info type is kept as a free string, and no values are checked here.
     */
    private String MtcImInfoTypeKey;
    private String MtcImLabelKey;
    private int MtcImCategoryKey;
    /**
     * Stays null until set, so readers must check it before calling its getters.
     */
    private MtcImParametersKeyBean MtcImParametersKey;
    /**
     * Also null until set; each element pairs a tag string with a file string.
     */
    private List<MtcImAttachmentKeyBean> MtcImAttachmentKey;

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

    public String getMtcImInfoTypeKey() {
        return MtcImInfoTypeKey;
    }

    public void setMtcImInfoTypeKey(String MtcImInfoTypeKey) {
        this.MtcImInfoTypeKey = MtcImInfoTypeKey;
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

    public MtcImParametersKeyBean getMtcImParametersKey() {
        return MtcImParametersKey;
    }

    public void setMtcImParametersKey(MtcImParametersKeyBean MtcImParametersKey) {
        this.MtcImParametersKey = MtcImParametersKey;
    }

    public List<MtcImAttachmentKeyBean> getMtcImAttachmentKey() {
        return MtcImAttachmentKey;
    }

    public void setMtcImAttachmentKey(List<MtcImAttachmentKeyBean> MtcImAttachmentKey) {
        this.MtcImAttachmentKey = MtcImAttachmentKey;
    }

    public static class MtcImParametersKeyBean extends ProGuardImpl {
        private String link;
        private String cover;
        private String title;
        private String summary;

        public String getLink() {
            return link;
        }

        /**
         * Returning this lets calls chain, so new MtcImParametersKeyBean().setLink(a).setTitle(b)
         * builds one object in a single expression.
         */
        public MtcImParametersKeyBean setLink(String link) {
            this.link = link;
            return this;
        }

        public String getCover() {
            return cover;
        }

        public MtcImParametersKeyBean setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public MtcImParametersKeyBean setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getSummary() {
            return summary;
        }

        public MtcImParametersKeyBean setSummary(String summary) {
            this.summary = summary;
            return this;
        }
    }

    /**
     * Its fields keep the parent's Mtc prefix style, unlike the lowercase names in the parameter
     * bean; if Gson reads it, those names are the JSON keys.
     */
    public static class MtcImAttachmentKeyBean extends ProGuardImpl {
        private String MtcImAttachmentTagKey;
        private String MtcImAttachmentFileKey;

        public String getMtcImAttachmentTagKey() {
            return MtcImAttachmentTagKey;
        }

        public void setMtcImAttachmentTagKey(String MtcImAttachmentTagKey) {
            this.MtcImAttachmentTagKey = MtcImAttachmentTagKey;
        }

        public String getMtcImAttachmentFileKey() {
            return MtcImAttachmentFileKey;
        }

        public void setMtcImAttachmentFileKey(String MtcImAttachmentFileKey) {
            this.MtcImAttachmentFileKey = MtcImAttachmentFileKey;
        }
    }
}
