/*
 * Binds a list of emoji character sequences, each shown as the text of one doodle_emoji_item row,
 * with convert delegating to bindText.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;

import java.util.List;

public class DoodleEmojiListRecyclerAdapter extends BaseQuickAdapter<CharSequence, BaseViewHolder> {

    DoodleEmojiListRecyclerAdapter(List<CharSequence> data) {
        super(R.layout.doodle_emoji_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CharSequence item) {
        bindText(helper, item);
    }

    /**
     * The CharSequence is set as is, so any spans it carries reach the TextView.
     */
    protected void bindText(BaseViewHolder helper, CharSequence item) {
        helper.setText(R.id.doodle_emoji_item_emoji_tv, item);
    }

}
