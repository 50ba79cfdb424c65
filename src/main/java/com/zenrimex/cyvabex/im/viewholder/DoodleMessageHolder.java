/*
 * Binds doodle chat messages in a list. The log's user data JSON is parsed into ImDoodleInfo, and
 * a DoodleRequest built from a local file or a URL loads into both the DoodleLayout and ivImage.
 * Load progress and errors come back through the DoodleLoadListener callbacks. setPlaying rebuilds
 * the same request from the item view's tag to start or stop playback in the layout. A
 * DoodleManager made in the constructor is linked to the layout in both directions.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.bean.ImDoodleInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.doodle.DoodleItem;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleListener;
import com.zenrimex.cyvabex.doodle.DoodleManager;
import com.zenrimex.cyvabex.doodle.loader.DoodleLoadListener;
import com.zenrimex.cyvabex.doodle.loader.DoodleLoader;
import com.zenrimex.cyvabex.doodle.loader.DoodleRequest;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

import org.json.JSONArray;

public class DoodleMessageHolder extends MessageHolder implements DoodleLoadListener {
    @BindView(R.id.message_content_percentage_tv)
    CallLogProgressTextView tvProgressPercentage;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.pb_downloading)
    ProgressBar pbDownloading;
    @BindView(R.id.doodle_layout)
    DoodleLayout doodleLayout;
    @BindView(R.id.tv_error)
    VectorCompatTextView tvError;

    /**
     * Pixel size of message_image_width, used for both sides of every resize and as the
     * DoodleManager size.
     */
    private final int imageSize;
    /**
     * Created once per holder in the constructor; every layout callback null-checks it before
     * forwarding.
     */
    private DoodleManager doodleHelper;

    DoodleMessageHolder(View itemView, int viewType, RecyclerView recyclerView) {
        super(itemView, viewType, recyclerView);
        ivImage.setBackgroundResource(R.drawable.loadingimage_img);
        Drawable progressDrawable = pbDownloading.getIndeterminateDrawable();
        // getIndeterminateDrawable may return null, so the grey tint is applied only when a
        // drawable exists.
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(Color.parseColor("#bdbdbd"), PorterDuff.Mode.SRC_ATOP);
        }
        imageSize = getContext().getResources().getDimensionPixelSize(R.dimen.message_image_width);
        initDoodleHelper(imageSize);
    }

    @Override
    public void setMessage(CallLog log, boolean selectMode) {
        super.setMessage(log, selectMode);
        // Every bind hides the error text first, because onDownloadError may have shown it on a
        // recycled holder.
        tvError.setVisibility(View.GONE);
        ImDoodleInfo imDoodleInfo = GsonUtils.fromJson(log.getUserData(), ImDoodleInfo.class);
        // When user data does not parse, the holder stays in the downloading state with the image
        // cleared, and the rest of the bind is skipped.
        if (imDoodleInfo == null) {
            pbDownloading.setVisibility(View.VISIBLE);
            ImageLoader.with(getContext()).clear(ivImage);
            return;
        }
        pbDownloading.setVisibility(View.GONE);
        // The default sticker scale is the image size in dp divided by the sticker size. If pxToDp
        // gives 120 and the size is 60, the scale is 2.0. The division is done in float, so a size
        // of 0 gives Infinity rather than an exception.
        doodleLayout.setStickerDefaultScale((float)DensityUtils.pxToDp(getContext(), imageSize) / imDoodleInfo.getSize());
        tvProgressPercentage.setProgress(log.getProgress());
        // The percentage shows only for an outgoing log in state 102 below 100 percent; incoming
        // or finished logs hide it.
        tvProgressPercentage.setVisibility(!log.isIncoming() && log.getState() == 102 && log.getProgress() < 100 ? View.VISIBLE : View.GONE);
        DoodleRequest doodle;
        // A non-empty local path is used in preference to the URL.
        if (!TextUtils.isEmpty(imDoodleInfo.getLocalPath())) {
            doodle = DoodleLoader.getInstance().loadFile(imDoodleInfo.getLocalPath());
        } else {
            doodle = DoodleLoader.getInstance().loadUrl(imDoodleInfo.getUrl());
        }
        // The image path is optional and is set only when it is non-empty.
        if (!TextUtils.isEmpty(imDoodleInfo.getImagePath())) {
            doodle.imagePath(imDoodleInfo.getImagePath());
        }
        // Only this request sets the holder as listener; setPlaying builds the same request
        // without a listener and calls play instead of into.
        doodle.resize(imageSize, imageSize)
                .stickerSize(imDoodleInfo.getSize())
                .expiryDate(imDoodleInfo.getFileExpiryDate())
                .listener(this)
                .into(doodleLayout, ivImage);
    }

    @Override
    public void showDownloading() {
        pbDownloading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDownloading() {
        pbDownloading.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadError(Throwable throwable) {
        // Only MtcException codes are checked, and only -158 shows the error text. Other failures
        // leave the progress bar as the loader last set it.
        if (!(throwable instanceof MtcException)) {
            return;
        }
        int code = ((MtcException)throwable).getCode();
        if (code == -158) {
            pbDownloading.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the same request as setMessage from the CallLog in the item view's tag, then starts
     * or stops playback. It returns when the tag is missing, is not a doodle, or its info cannot
     * be read. Keep both builders in step.
     */
    public void setPlaying(boolean playing) {
        // The tag is cast to CallLog; a tag of any other type throws ClassCastException before the
        // null check.
        CallLog callLog = (CallLog) itemView.getTag();
        if (callLog == null || !callLog.isDoodle()) {
            return;
        }
        ImDoodleInfo imDoodleInfo = GsonUtils.fromJson(callLog.getUserData(), ImDoodleInfo.class);
        if (imDoodleInfo == null) {
            return;
        }
        DoodleRequest doodle;
        if (!TextUtils.isEmpty(imDoodleInfo.getLocalPath())) {
            doodle = DoodleLoader.getInstance().loadFile(imDoodleInfo.getLocalPath());
        } else {
            doodle = DoodleLoader.getInstance().loadUrl(imDoodleInfo.getUrl());
        }
        if (!TextUtils.isEmpty(imDoodleInfo.getImagePath())) {
            doodle.imagePath(imDoodleInfo.getImagePath());
        }
        doodle.resize(imageSize, imageSize)
                .stickerSize(imDoodleInfo.getSize())
                .expiryDate(imDoodleInfo.getFileExpiryDate())
                .play(doodleLayout, playing);
    }

    /**
     * Manager item events are applied to the layout, and the layout's drawing and edit events are
     * forwarded to the manager.
     */
    private void initDoodleHelper(int size) {
        doodleHelper = new DoodleManager(getContext(), size);
        doodleHelper.setListener(new DoodleManager.Listener() {
            @Override
            public void onItemAdded(DoodleItem doodleItem) {
                // Each manager callback does nothing while doodleLayout is null.
                if (doodleLayout != null) {
                    doodleLayout.addItem(doodleItem);
                }
            }

            @Override
            public void onItemRemoved(DoodleItem doodleItem) {
                if (doodleLayout != null) {
                    doodleLayout.removeItem(doodleItem);
                }
            }

            @Override
            public void onItemsCleared() {
                if (doodleLayout != null) {
                    doodleLayout.clearItems();
                }
            }

            @Override
            public void onItemUpdated(DoodleItem doodleItem) {
                if (doodleLayout != null) {
                    doodleLayout.updateItem(doodleItem);
                }
            }

            @Override
            public void onItemSelected(DoodleItem doodleItem) {
                if (doodleLayout != null) {
                    doodleLayout.selectItem(doodleItem);
                }
            }

            @Override
            public void onEnabledChanged(boolean b) {
                if (doodleLayout != null) {
                    doodleLayout.setDoodleEnabled(b);
                }
            }
        });

        // Each forward is skipped while doodleHelper is null, and getActions then returns null.
        doodleLayout.setDoodleListener(new DoodleListener() {
            @Override
            public void onDrawStart() {
                if (doodleHelper != null) {
                    doodleHelper.startDraw();
                }
            }

            @Override
            public void onItemTransformed(int size, int alpha, float rotation, int doodleItemId) {
                if (doodleHelper != null) {
                    doodleHelper.transformItem(size, alpha, rotation, doodleItemId);
                }
            }

            @Override
            public void onDrawMove(float posX, float posY, Matrix drawingCacheScaleMatrix) {
                if (doodleHelper != null) {
                    doodleHelper.drawTo(posX, posY, drawingCacheScaleMatrix);
                }
            }

            @Override
            public void onDrawEnd() {
                if (doodleHelper != null) {
                    doodleHelper.endDraw();
                }
            }

            @Override
            public void onItemAdded(DoodleItem item) {
                if (doodleHelper != null) {
                    doodleHelper.addItem(item);
                }
            }

            @Override
            public void onUndo() {
                if (doodleHelper != null) {
                    doodleHelper.undo();
                }
            }

            @Override
            public void onClear() {
                if (doodleHelper != null) {
                    doodleHelper.clear();
                }
            }

            @Override
            public void onActionsRestored(JSONArray jsonArray) {
                if (doodleHelper != null) {
                    // A null action array is dropped here instead of being passed to
                    // restoreActions.
                    if (jsonArray == null) {
                        return;
                    }
                    doodleHelper.restoreActions(jsonArray);
                }
            }

            @Override
            public JSONArray getActions() {
                return doodleHelper != null ? doodleHelper.getActions() : null;
            }

            @Override
            public void onStickerAdded(String doodleItemId, String packageId, boolean isVip) {
                if (doodleHelper != null) {
                    doodleHelper.addSticker(doodleItemId, packageId, isVip);
                }
            }

            @Override
            public void onImageAdded(String url, String packageId) {
                if (doodleHelper != null) {
                    doodleHelper.addImage(url, packageId);
                }
            }
        });
        // Playback swaps visibility: the layout shows while playing, and ivImage comes back when
        // play ends. A cancel changes neither view, so both stay as they were.
        doodleLayout.setMovesPlayListener(new DoodleLayout.MovesPlayListener() {
            @Override
            public void onPlayStart() {
                ivImage.setVisibility(View.GONE);
                doodleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayEnd() {
                doodleLayout.setVisibility(View.GONE);
                ivImage.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPlayCancel() {

            }
        });
    }

}
