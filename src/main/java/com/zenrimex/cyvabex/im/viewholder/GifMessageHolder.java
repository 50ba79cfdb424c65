/*
 * Shows a GIF chat message. It decodes ImGifInfo from the call log's user data, sizes the image
 * view from the GIF's stated dimensions, and loads the URL while a progress spinner shows. For a
 * GIPHY source, an attribution row is shown at the same width as the image. The content view's tag
 * is modeNone while loading and switches to modeTag only after a failed load.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImGifInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

public class GifMessageHolder extends MessageHolder {

    @BindView(R.id.iv_gif)
    ImageView ivGif;
    @BindView(R.id.ll_from_container)
    ViewGroup llFromContainer;
    @BindView(R.id.iv_from)
    ImageView ivFrom;
    @BindView(R.id.tv_from)
    TextView tvFrom;
    @BindView(R.id.pb_gif)
    ProgressBar pbGif;

    GifMessageHolder(View itemView, int viewType, RecyclerView rv) {
        super(itemView, viewType, rv);
    }

    @Override
    public void setMessage(CallLog callLog, boolean selectMode) {
        super.setMessage(callLog, selectMode);

        ImGifInfo imGifInfo = GsonUtils.fromJson(callLog.getUserData(), ImGifInfo.class);
        // When the payload does not decode, the method returns after the base binding alone.
        if (imGifInfo == null) return;
        boolean isGiphy = false;
        // Only the exact string GIPHY turns on the attribution; any other or null source hides the
        // row below.
        if ("GIPHY".equals(imGifInfo.getFrom())) {
            isGiphy = true;
            ivFrom.setImageResource(R.drawable.ic_giphy_circle_45);
            tvFrom.setText(itemView.getContext().getString(R.string.Giphy));
        }

        // The stored width and height are treated as dp and converted to pixels. computeGifSize
        // then returns the final [width, height] pair used for both the view and the request.
        int expectedWidth = DensityUtils.dpToPx(getContext(), imGifInfo.getWidth());
        int expectedHeight = DensityUtils.dpToPx(getContext(), imGifInfo.getHeight());
        int[] imageSize = ImageLoader2.computeGifSize(getContext(), expectedWidth, expectedHeight);
        int width = imageSize[0];
        int height = imageSize[1];

        ViewGroup.LayoutParams layoutParams = ivGif.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // The view gets its final size before the load starts, so the cell keeps that size while
        // the spinner shows.
        ivGif.setLayoutParams(layoutParams);

        if (isGiphy) {
            llFromContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams giphyFromLayoutParams = llFromContainer.getLayoutParams();
            // The attribution row is given the image's width so it lines up under the picture.
            giphyFromLayoutParams.width = width;
            llFromContainer.setLayoutParams(giphyFromLayoutParams);
        } else {
            llFromContainer.setVisibility(View.GONE);
        }

        // modeNone is set before the load. A failure switches it to modeTag, while a success
        // leaves modeNone in place.
        content.setTag(modeNone);
        pbGif.setVisibility(View.VISIBLE);
        // override with the computed size plus centerCrop decodes the GIF at view size and crops
        // it when the aspect ratio differs. On failure, the retry icon is shown.
        ImageLoader.with(itemView.getContext()).load(ImageLoader2.normalizeUrl(imGifInfo.getUrl()))
                .override(width, height).centerCrop().error(R.drawable.ic_im_retry)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        pbGif.setVisibility(View.GONE);
                        content.setTag(modeTag);
                        // Returning false lets the loader still apply the error drawable to the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        pbGif.setVisibility(View.GONE);
                        // Returning false lets the loader put the GIF into ivGif as usual.
                        return false;
                    }
                })
                .into(ivGif);
    }
}
