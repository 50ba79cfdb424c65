/*
 * Shows a single zoomable image message in a PhotoView inside the drag-to-dismiss layout.
 * setupDragLayout creates the handler, schedules the progress bar, and starts a load from the
 * thumbnail, local and remote sources; both load callbacks hide the bar and cancel its pending
 * show. Zooming and dragging exclude each other: dragging is allowed only near scale 1, and
 * zooming is off during a drag. Dismissing the drag closes the activity, and drag progress fades
 * the window background.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import com.cyvabex.ui.UiUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrimex.cyvabex.event.RemoteImageLoadedEvent;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.view.drag.DragListener;
import com.cyvabex.R;

public class ImagePreviewFragment extends BaseMediaPreviewFragment {

    @BindView(R.id.image_view)
    PhotoView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void setupDragLayout(View view) {
        super.setupDragLayout(view);

        // Created before showViewDelayed, which needs a non-null handler.
        handler = new PreviewHandler(this);
        // The progress bar appears only if loading takes longer than 1500 ms.
        showViewDelayed(progressBar, 1500);

        com.zenrimex.cyvabex.loader.ImageLoader2.loadPreview(thumbnailPath, thumbnailWidth, thumbnailHeight,
                localPath, com.zenrimex.cyvabex.loader.ImageLoader2.normalizeUrl(remotePath), imageView, new com.zenrimex.cyvabex.loader.ImageLoadCallback() {
                    @Override
                    public void onResourceReady(DataSource from) {
                        progressBar.setVisibility(View.GONE);
                        cancelPendingShow();
                        // Only a network load posts the event, carrying this message's log id.
                        if (from == DataSource.REMOTE) {
                            RxBus.getInstance().post(new RemoteImageLoadedEvent(callLog.getLogId()));
                        }
                        fitImageToScreen(imageView, thumbnailWidth, thumbnailHeight);
                    }

                    @Override
                    public void onLoadFailed(GlideException e) {
                        view.findViewById(R.id.load_failed_layout).setVisibility(View.VISIBLE);
                        // The expiry is in seconds, so an expired file gets the "file expired"
                        // text instead of the default failure text.
                        if (fileExpiryDate > 0 && fileExpiryDate < System.currentTimeMillis() / 1000) {
                            TextView failView = view.findViewById(R.id.load_failed_text);
                            failView.setText(R.string.file_expired);
                        }
                        progressBar.setVisibility(View.GONE);
                        cancelPendingShow();
                    }
                });

        // Runs once right away with the thumbnail size, before the load finishes, and again in
        // onResourceReady.
        fitImageToScreen(imageView, thumbnailWidth, thumbnailHeight);
        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(this::onImageClick);

        imageView.setOnScaleChangeListener(this::onImageScaleChanged);

        // Fails if originPositions is null or has fewer than four entries.
        mDragRelativeLayout.setOriginRect(originPositions.get(0), originPositions.get(1),
                originPositions.get(2), originPositions.get(3));
        mDragRelativeLayout.setDragListener(new DragListener() {
            @Override
            public void onDragStart() {
                super.onDragStart();
                imageView.setZoomable(false);
            }

            @Override
            public void onDragEnd() {
                super.onDragEnd();
                imageView.setZoomable(true);
            }

            @Override
            public void onDragCancel() {
                super.onDragCancel();
                // A cancelled drag animates the zoom back to 1.
                imageView.setScale(1.0f, true);
            }

            @Override
            public void onDragDismiss() {
                super.onDragDismiss();
                ImagePreviewFragment.this.closePage();
            }

            @Override
            public void onDragProgress(float scale) {
                super.onDragProgress(scale);
                setBackgroundAlpha(scale);
            }
        });
    }

    private void onImageClick(View v) {
        mDragRelativeLayout.startExitAnimation();
    }

    private void onImageScaleChanged(float scaleFactor, float focusX, float focusY) {
        // Truncation sets the threshold: a scale of 1.05 gives 10, so dragging is on; 1.1 gives
        // 11, so dragging is off.
        mDragRelativeLayout.setDragEnable((int) (imageView.getScale() * 10) <= 10);
    }

    @Override
    protected void onPreviewReady() {
        imageView.setEnabled(true);
        mDragRelativeLayout.setDragEnable((int) (imageView.getScale() * 10) <= 10);
    }

    /**
     * Compares the image's aspect ratio with the screen's short/long side ratio. On a 1080x2340
     * screen a 300x1200 image gives 300×2340 = 702000 < 1200×1080 = 1296000, so the scale is about
     * 1.85, capped at the maximum scale; wider images return unchanged.
     */
    private void fitImageToScreen(PhotoView imageView, int width, int height) {
        DisplayMetrics dm = UiUtils.getDisplayMetrics(requireContext());
        int minSrcLength = Math.min(dm.widthPixels, dm.heightPixels);
        int imageSize = width * Math.max(dm.widthPixels, dm.heightPixels);
        int displaySize = height * minSrcLength;
        if (imageSize >= displaySize) {
            return;
        }
        float scale = (float) displaySize / imageSize;
        if (scale > imageView.getMaximumScale()) {
            scale = imageView.getMaximumScale();
        }
        // Zooms around the horizontal center at y 0, so the top of the image stays in view.
        imageView.setScale(scale, imageView.getRight() / 2.0f, 0, true);
    }
}
