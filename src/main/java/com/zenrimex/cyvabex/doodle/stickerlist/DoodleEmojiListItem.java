package com.zenrimex.cyvabex.doodle.stickerlist;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The emoji row of the doodle sticker strip (item type 1); expanded, it shows the emoji category
 * strip in place of its icon.
 */
public class DoodleEmojiListItem implements MultiItemEntity {

    private final boolean expanded;

    public DoodleEmojiListItem(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
