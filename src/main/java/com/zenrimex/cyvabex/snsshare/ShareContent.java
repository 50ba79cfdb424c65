/*
 * Holds share text and an optional file path, set only through Builder; build() returns the one
 * instance the setters wrote, so later setter calls still change it.
 */
package com.zenrimex.cyvabex.snsshare;

public class ShareContent {
    private ShareContent() {}

    /**
     * Empty by default, so getText never returns null unless setText(null) was called.
     */
    private String text = "";

    /**
     * A file to share, such as a video.
     */
    private String path;

    public String getText() {
        return text;
    }

    public static class Builder {
        private final ShareContent mContent = new ShareContent();

        public Builder() {

        }

        public Builder setPath(String path) {
            mContent.path = path;
            return this;
        }

        public Builder setText(String text) {
            mContent.text = text;
            return this;
        }

        public ShareContent build() {
            return mContent;
        }
    }
}
