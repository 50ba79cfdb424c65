/*
 * Carries an image to share, a caption, a size limit and a share-as-file flag, all set through a
 * nested builder whose build returns the same instance it wrote into.
 */
package com.zenrimex.cyvabex.snsshare;

import android.graphics.Bitmap;

public class ShareImage {
    private Bitmap icon = null;
    private Bitmap image = null;
    private String caption = "";

    /**
     * Zero unless set; the builder stores any int as given, with no range check.
     */
    private int sizeLimit = 0;

    private boolean shareAsFile = false;

    public Bitmap getIcon() {
        return icon;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getCaption() {
        return caption;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public boolean isShareAsFile() {
        return shareAsFile;
    }

    private ShareImage() {
    }

    public static class Builder {
        private final ShareImage result = new ShareImage();

        public Builder setImage(Bitmap image) {
            result.image = image;
            return this;
        }

        /**
         * A file that holds the image. The share flows read a file path from the caption, so the
         * path is kept there.
         */
        public Builder setPath(String path) {
            // setPath and setCaption write the same field, so whichever is called last decides the
            // caption.
            result.caption = path;
            return this;
        }

        public Builder setCaption(String caption) {
            result.caption = caption;
            return this;
        }

        public Builder setSizeLimit(int sizeLimit) {
            result.sizeLimit = sizeLimit;
            return this;
        }

        public Builder setShareAsFile(boolean shareAsFile) {
            result.shareAsFile = shareAsFile;
            return this;
        }

        public ShareImage build() {
            return result;
        }
    }

}
