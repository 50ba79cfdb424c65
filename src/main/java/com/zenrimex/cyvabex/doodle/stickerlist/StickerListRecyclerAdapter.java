/*
 * Shows each sticker in a grid cell of a RecyclerView. A sticker with a unicode string is drawn as
 * text, and any other sticker is drawn as a drawable loaded into an image view. The base adapter
 * receives the cell layout and the item list, and its convert callback passes each cell to
 * bindSticker.
 */
package com.zenrimex.cyvabex.doodle.stickerlist;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import java.util.List;

/**
 * The Class StickerListRecyclerAdapter.
 *
 */
public class StickerListRecyclerAdapter extends BaseQuickAdapter<DoodleStickerItem, BaseViewHolder> {

    /**
     * Instantiates a new sticker list recycler adapter.
     *
     * @param stickers the stickers
     */
    StickerListRecyclerAdapter(List<DoodleStickerItem> stickers) {
        super(R.layout.row_item_sticker_list_content, stickers);
    }

    @Override
    protected void convert(BaseViewHolder helper, DoodleStickerItem item) {
        bindSticker(helper, item);
    }

    /**
     * Bind sticker.
     *
     * @param helper the helper
     * @param item   the item
     */
    protected void bindSticker(BaseViewHolder helper, DoodleStickerItem item) {
        // Only one of the two views stays visible. A non-empty unicode hides the image view, and a
        // null or empty one hides the text view, so a recycled cell never shows both.
        helper.setGone(R.id.iv_sticker, TextUtils.isEmpty(item.getUnicode()))
                .setGone(R.id.tv_emoji_content, !TextUtils.isEmpty(item.getUnicode()));
        if (!TextUtils.isEmpty(item.getUnicode())) {
            helper.setText(R.id.tv_emoji_content, item.getUnicode());
        } else {
            // Items without unicode load their drawable id into the image view. The signature
            // includes the app version code, so cached images are tied to the installed version.
            ImageLoader.with(mContext)
                    .load(item.getResId())
                    .signature(new MediaStoreSignature("", UiUtils.getVersionCode(mContext), 0))
                    .into((ImageView) helper.getView(R.id.iv_sticker));
        }
    }
}
