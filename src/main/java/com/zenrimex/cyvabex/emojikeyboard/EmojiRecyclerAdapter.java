/*
 * Binds each emoji of one group, held as a CharSequence, into the text view of the
 * row_item_emoji_content layout; EmojiPagerAdapter creates one of these per page, places it in a
 * grid and handles the taps.
 */
package com.zenrimex.cyvabex.emojikeyboard;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;

import java.util.List;

public class EmojiRecyclerAdapter extends BaseQuickAdapter<CharSequence, BaseViewHolder> {

    public EmojiRecyclerAdapter(List<CharSequence> data) {
        super(R.layout.row_item_emoji_content, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CharSequence item) {
        bindText(helper, item);
    }

    protected void bindText(BaseViewHolder holder, CharSequence text) {
        holder.setText(R.id.tv_emoji_content, text);
    }
}
