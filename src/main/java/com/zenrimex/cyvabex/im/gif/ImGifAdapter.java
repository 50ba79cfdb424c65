/*
 * RecyclerView adapter that shows GIF previews in cells of one fixed height, each cell's width
 * scaled to the preview's aspect ratio. addData drops entries missing either URL and counts how
 * many batches have arrived, which callers can read through getLoadedPages. reset sets that count
 * back to zero and clears the data. convert sizes the image view, then shows a progress indicator
 * until Glide finishes or fails the load.
 */
package com.zenrimex.cyvabex.im.gif;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

import java.util.Collection;
import java.util.List;

public class ImGifAdapter extends BaseQuickAdapter<GifData, BaseViewHolder> {

    /**
     * The 92dp cell height, converted to pixels once when the adapter is built.
     */
    private int itemHeight = DensityUtils.dpToPx(App.getInstance(), 92);
    /**
     * Counts addData calls since the last reset. It goes up even when filtering leaves a batch
     * empty, so it tracks pages fetched rather than pages shown.
     */
    private int loadedPages;

    public ImGifAdapter(List<GifData> data) {
        super(R.layout.item_gif, data);
        setPreLoadNumber(10);
    }

    @Override
    public void addData(@NonNull Collection<? extends GifData> newData) {
        List<GifData> data = com.google.common.collect.Lists.newArrayList();
        for (GifData gifData : newData) {
            // Both URLs must be non-empty: the preview is drawn in the cell, and the origin URL is
            // the larger rendition.
            if (!TextUtils.isEmpty(gifData.getOriginUrl()) && !TextUtils.isEmpty(gifData.getPreviewUrl())) {
                data.add(gifData);
            }
        }
        super.addData(data);
        loadedPages++;
    }

    public void reset() {
        loadedPages = 0;
        setNewData(null);
    }

    public int getLoadedPages() {
        return loadedPages;
    }

    @Override
    protected void convert(BaseViewHolder helper, GifData item) {
        int itemWidth = computeItemWidth(item);
        ImageView imageView = helper.getView(R.id.iv_gif);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        imageView.setLayoutParams(lp);
        helper.setVisible(R.id.pb_gif, true);
        ImageLoader.with(mContext).load(ImageLoader2.normalizeUrl(item.getPreviewUrl()))
                .override(itemWidth, itemHeight).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        helper.setVisible(R.id.pb_gif, false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        helper.setVisible(R.id.pb_gif, false);
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Width = itemHeight * previewWidth / previewHeight, multiplied before the integer division so
     * precision is not lost. For example, at itemHeight 276 px a 200x100 preview gives 552 px. A
     * preview height of zero or less falls back to a square cell.
     */
    private int computeItemWidth(@NonNull GifData gif) {
        if (gif.getPreviewHeight() > 0) {
            return itemHeight * gif.getPreviewWidth() / gif.getPreviewHeight();
        } else {
            return itemHeight;
        }
    }
}
