/*
 * Inflates the video layout into this frame and binds its thumbnail, size, duration, status and
 * progress views through ButterKnife. It then tints the progress bar's indeterminate drawable.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvabex.R;

public class VideoLayout extends FrameLayout {

    @BindView(R.id.ivThumbnail)
    public ProgressImageView ivThumbnail;
    @BindView(R.id.tvSize)
    public TextView tvSize;
    @BindView(R.id.tvDuration)
    public TextView tvDuration;
    @BindView(R.id.ivStatus)
    public ImageView ivStatus;
    @BindView(R.id.pbCompress)
    public ProgressBar pbCompress;

    /**
     * This two-argument constructor is the one used when the view is inflated from XML. Inflation
     * and binding happen inside it.
     */
    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.video_image_view, this);
        // The bound fields are only set after this call, and the inflated layout must contain
        // every bound id.
        ButterKnife.bind(this, this);
        Drawable drawable = pbCompress.getIndeterminateDrawable();
        // The indeterminate drawable may be null, so the filter is applied only when present.
        // SRC_ATOP recolors the drawn pixels and keeps their alpha.
        if (drawable != null) {
            drawable.setColorFilter(Color.parseColor("#bdbdbd"), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
