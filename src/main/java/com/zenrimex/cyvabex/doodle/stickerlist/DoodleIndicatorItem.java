package com.zenrimex.cyvabex.doodle.stickerlist;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A sticker category tab of the doodle sticker strip (item type 0): its icon, whether it is the
 * selected tab, and whether its round background shows.
 */
public class DoodleIndicatorItem implements MultiItemEntity {

    private final int iconRes;
    private final boolean backgroundVisible;
    private boolean selected;

    public DoodleIndicatorItem(int iconRes, boolean selected, boolean backgroundVisible) {
        this.iconRes = iconRes;
        this.selected = selected;
        this.backgroundVisible = backgroundVisible;
    }

    @Override
    public int getItemType() {
        return 0;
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

    public boolean isBackgroundVisible() {
        return backgroundVisible;
    }
}
