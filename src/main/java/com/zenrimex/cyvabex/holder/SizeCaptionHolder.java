/*
 * Bundles a width, height and caption, all fixed at construction. No range checks are made, so
 * zero or negative sizes pass through unchanged.
 */
package com.zenrimex.cyvabex.holder;

public class SizeCaptionHolder {

    private int width;
    private int height;
    private String caption;

    public SizeCaptionHolder(int width, int height, String caption) {
        this.width = width;
        this.height = height;
        this.caption = caption;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCaption() {
        return caption;
    }
}
