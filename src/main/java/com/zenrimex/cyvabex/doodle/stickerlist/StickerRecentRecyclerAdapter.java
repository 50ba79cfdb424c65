/*
 * Binds the recent stickers list, where each RecentSticker chooses its row through getItemType.
 * Type 1 rows show an emoji as text, and type 2 rows load a drawable into an image view through
 * ImageLoader.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.db.RecentSticker;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.cyvabex.R;

import java.util.List;

public class StickerRecentRecyclerAdapter extends BaseMultiItemQuickAdapter<RecentSticker, BaseViewHolder> {

    StickerRecentRecyclerAdapter(List<RecentSticker> data) {
        super(data);
        addItemType(1, R.layout.doodle_emoji_item);
        addItemType(2, R.layout.doodle_sticker_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecentSticker item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, RecentSticker item) {
        // Any type other than 1 falls through to image loading. Only types 1 and 2 are registered
        // with layouts.
        if (item.getItemType() == 1) {
            helper.setText(R.id.doodle_emoji_item_emoji_tv, item.getEmoji());
            return;
        }

        // getResId needs the context to resolve the sticker's resource id before it is handed to
        // the loader.
        ImageLoader.with(mContext)
                .load(Integer.valueOf(item.getResId(mContext)))
                .into((ImageView) helper.getView(R.id.doodle_sticker_item_picture_iv));
    }

}
