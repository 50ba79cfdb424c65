package com.zenrimex.cyvabex.call.main;

/**
 * One choice of the video layout picker: its icon and whether it is the layout in use.
 */
public class VideoLayoutItem {

    private final int iconRes;
    private boolean selected;

    public VideoLayoutItem(int iconRes, boolean selected) {
        this.iconRes = iconRes;
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
