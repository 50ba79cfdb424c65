package com.zenrimex.cyvabex.emojikeyboard;

/**
 * Indicator tab state. index holds a drawable resource id, and EmojiIndicatorAdapter changes
 * selected in place.
 */
public class EmojiIndicatorItem {

    /**
     * indicator icon resource
     */
    private int index;

    /**
     * The state of the indicator item
     */
    private boolean selected;

    public EmojiIndicatorItem(int index, boolean selected) {
        this.index = index;
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
