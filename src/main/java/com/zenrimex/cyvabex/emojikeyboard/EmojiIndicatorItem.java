package com.zenrimex.cyvabex.emojikeyboard;

/**
 * Indicator tab state. iconRes holds a drawable resource id, and EmojiIndicatorAdapter changes
 * selected in place.
 */
public class EmojiIndicatorItem {

    /**
     * indicator icon resource
     */
    private int iconRes;

    /**
     * The state of the indicator item
     */
    private boolean selected;

    public EmojiIndicatorItem(int iconRes, boolean selected) {
        this.iconRes = iconRes;
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
