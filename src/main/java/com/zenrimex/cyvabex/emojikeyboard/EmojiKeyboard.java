/*
 * Builds the emoji keyboard's indicator row: one EmojiIndicatorItem per icon in ICONS, in order,
 * with only the first selected, so the tabs line up with the pages EmojiGroupProvider returns.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * One indicator per page of EmojiGroupProvider, the recent page first and selected.
 */
public class EmojiKeyboard {

    /**
     * Five icons for five pages: the recent page at index 0, then one per
     * EmojiGroupProvider.RANGES entry, so both lists change together.
     */
    private static final int[] ICONS = {
            android.R.drawable.ic_menu_recent_history,
            android.R.drawable.btn_star_big_on,
            android.R.drawable.ic_menu_gallery,
            android.R.drawable.ic_menu_directions,
            android.R.drawable.ic_menu_info_details,
    };

    public static List<EmojiIndicatorItem> getIndicatorItems() {
        List<EmojiIndicatorItem> items = new ArrayList<>();
        for (int i = 0; i < ICONS.length; i++) {
            // Only index 0, the recent page, starts selected.
            items.add(new EmojiIndicatorItem(ICONS[i], i == 0));
        }
        return items;
    }
}
