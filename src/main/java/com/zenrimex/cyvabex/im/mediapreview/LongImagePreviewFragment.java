/*
 * Shows a tall image message in a SubsamplingScaleImageView inside the drag-to-dismiss layout. The
 * arguments are parsed as in the base class, but the sizes come from the long-preview helper.
 * setupDragLayout does not call super, so the drag layout is not tagged with the call log. Zoom
 * and pan turn on only after the full image loads, and until then the progress bar is shown after
 * 1.5 s. Dragging is allowed only at minimum scale, and after a pan only while the image's top
 * edge is still at or below the view's top edge.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.view.drag.DragListener;
import com.zenrimex.cyvabex.view.subscaleview.SubsamplingScaleImageView;

import com.cyvabex.R;

import org.json.JSONObject;

public class LongImagePreviewFragment extends BaseMediaPreviewFragment {

    @BindView(R.id.image_view)
    SubsamplingScaleImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_long_image_preview;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        callLog = savedInstanceState.getParcelable("key_call_log");
        isGroup = savedInstanceState.getBoolean("key_is_group", false);
        originPositions = savedInstanceState.getIntegerArrayList("key_origin_position");

        JSONObject messageEntity;
        try {
            messageEntity = new JSONObject(callLog.getContent());
        } catch (Throwable ignore) {
            return;
        }
        thumbnailPath = messageEntity.optString("thumbnailLocalPath");
        fileExpiryDate = messageEntity.optLong("fileExpiryDate");
        thumbnailWidth = DensityUtils.dpToPx(requireContext(), messageEntity.optInt("thumbnailWidth"));
        thumbnailHeight = DensityUtils.dpToPx(requireContext(), messageEntity.optInt("thumbnailHeight"));
        int[] wh = com.zenrimex.cyvabex.loader.ImageLoader2.getLongPreviewSize(requireContext(), thumbnailWidth, thumbnailHeight);
        thumbnailWidth = wh[0];
        thumbnailHeight = wh[1];
        String localKey = callLog.isImageMessage() ? "localPath" : "videoLocalPath";
        localPath = messageEntity.optString(localKey);
        remotePath = messageEntity.optString(callLog.isImageMessage() ? "originalUrl" : "movieUrl");
        compressedPath = messageEntity.optString("compressedPath");
    }

    @Override
    protected void setupDragLayout(View view) {
        // The handler must exist before showViewDelayed is called.
        handler = new PreviewHandler(this);
        showViewDelayed(progressBar, 1500);

        com.zenrimex.cyvabex.loader.ImageLoader2.loadLongPreview(thumbnailPath, thumbnailWidth, thumbnailHeight,
                localPath, com.zenrimex.cyvabex.loader.ImageLoader2.normalizeUrl(remotePath), imageView, new SubsamplingScaleImageView.OnImageLoadListener() {

                    @Override
                    public void onImageLoaded() {
                        // Zoom and pan become available only once the full image has loaded.
                        imageView.setZoomEnabled(true);
                        imageView.setPanEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        cancelPendingShow();
                    }

                    // Preview and tile errors change nothing on screen; only onImageLoadError
                    // shows the failure layout.
                    @Override
                    public void onReady() {

                    }

                    @Override
                    public void onPreviewLoadError(Exception e) {

                    }

                    @Override
                    public void onImageLoadError(Exception e) {
                        // The views are looked up through the drag layout because this callback
                        // has no view parameter.
                        mDragRelativeLayout.findViewById(R.id.load_failed_layout).setVisibility(View.VISIBLE);
                        // The expiry is in seconds; a positive value in the past switches to the
                        // "file expired" text.
                        if (fileExpiryDate > 0 && fileExpiryDate < System.currentTimeMillis() / 1000) {
                            TextView failView = mDragRelativeLayout.findViewById(R.id.load_failed_text);
                            failView.setText(R.string.file_expired);
                        }
                        progressBar.setVisibility(View.GONE);
                        cancelPendingShow();
                    }

                    @Override
                    public void onTileLoadError(Exception e) {

                    }

                    @Override
                    public void onPreviewReleased() {

                    }
                });

        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(this::onImageClick);

        imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {
                // Dragging is allowed only while fully zoomed out.
                mDragRelativeLayout.setDragEnable(newScale <= imageView.getMinScale());
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
                // center.y × scale is the view distance from the image top to the view's center.
                // With a view height of 2000 and scale 0.5, a center y of 2000 gives 2000 ≤ 2000,
                // so dragging is on; 2100 gives 2100, so it is off.
                mDragRelativeLayout.setDragEnable(imageView.getScale() <= imageView.getMinScale() &&
                        newCenter.y * 2 * imageView.getScale() <= imageView.getHeight());
            }
        });

        // Needs at least four origin entries.
        mDragRelativeLayout.setOriginRect(originPositions.get(0), originPositions.get(1),
                originPositions.get(2), originPositions.get(3));
        mDragRelativeLayout.setDragListener(new DragListener() {
            @Override
            public void onDragStart() {
                super.onDragStart();
                // Zoom and panning are switched off for the whole drag and switched back on in
                // onDragEnd.
                imageView.setZoomEnabled(false);
                imageView.setPanEnabledOnly(false);
            }

            @Override
            public void onDragEnd() {
                super.onDragEnd();
                imageView.setZoomEnabled(true);
                imageView.setPanEnabledOnly(true);
            }

            @Override
            public void onDragCancel() {
                // Unlike the image fragment, a cancelled drag leaves the scale as it is.
                super.onDragCancel();
            }

            @Override
            public void onDragDismiss() {
                super.onDragDismiss();
                LongImagePreviewFragment.this.closePage();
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

    @Override
    protected void onPreviewReady() {
        imageView.setEnabled(true);
        // Checks only the scale, not the pan position, when the menu closes.
        mDragRelativeLayout.setDragEnable(imageView.getScale() <= imageView.getMinScale());
    }

}
