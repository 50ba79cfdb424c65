/*
 * Renders one sticker grid page. Each cell loads its sticker's bundled drawable into a
 * LottieAnimationView through the app's ImageLoader. The file name from the XML becomes a drawable
 * resource name via StickerHelper.stripExtension and is looked up at runtime.
 */
package com.zenrimex.cyvabex.im.sticker;

import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import java.util.List;

public class StickerRecyclerAdapter extends BaseQuickAdapter<Sticker, BaseViewHolder> {

    StickerRecyclerAdapter(List<Sticker> data) {
        super(R.layout.row_item_sticker_content, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Sticker item) {
        bindSticker(helper, item);
    }

    protected void bindSticker(BaseViewHolder helper, Sticker item) {
        final LottieAnimationView lottieAnimationView = helper.getView(R.id.iv_lottie);
        if (!TextUtils.isEmpty(item.getFileName())) {
            // For example, a fileName of wave.gif is looked up as drawable wave. When no such
            // resource exists, getIdentifier returns 0 and nothing is loaded, so a recycled cell
            // keeps its previous image.
            int contentResId = mContext.getResources().getIdentifier(StickerHelper.stripExtension(item.getFileName()), "drawable", mContext.getPackageName());
            if (contentResId > 0) {
                // The cache signature is keyed on UiUtils.getSignatureKey, so a different key
                // makes the loader decode again instead of reusing the cached image.
                ImageLoader.with(mContext).load(Integer.valueOf(contentResId))
                        .signature(new MediaStoreSignature("", UiUtils.getSignatureKey(mContext), 0)).into(lottieAnimationView);
            }
        }
    }
}
