/*
 * Carries the state of one group tab: its icon drawable id, whether it is the selected tab, and
 * whether it shows the premium badge. Only the selection changes after construction, through
 * StickerIndicatorAdapter.setSelectedPosition.
 */
package com.zenrimex.cyvabex.im.sticker;

public class StickerIndicatorItem {

    private int iconRes;
    private boolean selected;
    private boolean premium;

    public StickerIndicatorItem(int iconRes, boolean selected, boolean premium) {
        this.iconRes = iconRes;
        this.selected = selected;
        this.premium = premium;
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

    public boolean isPremium() {
        return premium;
    }
}
