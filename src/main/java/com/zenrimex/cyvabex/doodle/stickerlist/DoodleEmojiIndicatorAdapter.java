/*
 * Binds the row of emoji category icons shown inside the expanded emoji entry of the sticker
 * indicator strip. Each row gets its icon, and the indicator view's visibility follows the item's
 * selected flag. setSelectedPosition moves that flag to a new index and redraws both rows.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;
import com.zenrimex.cyvabex.emojikeyboard.EmojiIndicatorItem;

import java.util.List;

public class DoodleEmojiIndicatorAdapter extends BaseQuickAdapter<EmojiIndicatorItem, BaseViewHolder> {

    /**
     * Index whose flag was last set by setSelectedPosition. It starts at 0, so the first real
     * change clears item 0's flag.
     */
    private int selectedPosition = 0;

    DoodleEmojiIndicatorAdapter(List<EmojiIndicatorItem> data) {
        super(R.layout.doodle_emoji_indicator_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmojiIndicatorItem item) {
        bindEmoji(helper, item);
    }

    protected void bindEmoji(BaseViewHolder helper, EmojiIndicatorItem item) {
        helper.setImageResource(R.id.doodle_sticker_item_category_iv, item.getIconRes())
                .setGone(R.id.doodle_sticker_item_indicator_iv, item.getSelected());
    }

    public void setSelectedPosition(int position) {
        // Selecting the current index does nothing. Both indexes must lie within mData, or get
        // throws.
        if (position != selectedPosition) {
            mData.get(position).setSelected(true);
            mData.get(selectedPosition).setSelected(false);
            notifyItemChanged(position);
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
        }
    }

}
