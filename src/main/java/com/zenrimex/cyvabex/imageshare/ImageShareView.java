/*
 * Shows a zoomable shared image with a floating set of buttons, loads a picked image scaled to the
 * screen, saves it as JPEG files and reports the saved files through a listener. Taps on the image
 * or its background notify the listener and toggle the buttons, while the button taps forward
 * close, pick-image and doodle-switch events. Doodle mode is tracked by a flag that starts true.
 * Entering it clears the image and turns off the share layout's drawing cache, and leaving it
 * shows the buttons and turns the cache back on. getDrawableCache renders that layout into a
 * bitmap.
 */
package com.zenrimex.cyvabex.imageshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.rx.BitmapTasks;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.LayoutHelper;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.TouchImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageShareView extends RelativeLayout implements View.OnClickListener {

    private View shareLayout;
    private TouchImageView imageView;
    private TextView loadingText;
    private ImageView doodleSwitch;
    private ImageView closeButton;
    private ImageView pickImageButton;
    private View buttonContainer;
    /**
     * Receives every callback; onClick checks it for null, and loadImage drops the request when it
     * is null.
     */
    private ImageShareListener listener;
    private boolean doodleEnabled;
    /**
     * Mirrors whether the buttons are shown; showButtons and hideButtons keep it in step so a tap
     * on the image toggles them correctly.
     */
    private boolean buttonsVisible;

    public interface ImageShareListener {
        void onDoodleSwitch();

        void onPickImage();

        void onImageClick();

        void onClose();

        /**
         * Called once per saved file, first for the thumbnail when one exists and then for the
         * full JPEG.
         */
        void onImageSaved(String timestampedName, String path);
    }

    public ImageShareView(Context context) {
        super(context);
        initView(context);
    }

    public void setImageShareListener(ImageShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            if (null != listener) {
                listener.onClose();
            }
        } else if (id == R.id.pick_image) {
            if (null != listener) {
                listener.onPickImage();
            }
        } else if (id == R.id.call_button_doodle_switch) {
            if (null != listener) {
                listener.onDoodleSwitch();
            }
        } else if (id == R.id.image || id == R.id.image_share_layout) {
            if (null != listener) {
                listener.onImageClick();
            }
            if (buttonsVisible) {
                hideButtons();
            } else {
                showButtons();
            }
        }
    }

    /**
     * Clears the doodle flag, brings the buttons back and re-enables the drawing cache of the
     * share layout.
     */
    public void exitDoodle() {
        if (isDoodleEnabled()) {
            doodleEnabled = false;
        }
        showButtons();
        shareLayout.setDrawingCacheEnabled(true);
    }

    /**
     * Only the first call after leaving doodle mode clears the image and shows the loading text;
     * the drawing cache is turned off on every call.
     */
    public void enterDoodle() {
        if (!isDoodleEnabled()) {
            clearImage();
            doodleEnabled = true;
        }
        shareLayout.setDrawingCacheEnabled(false);
    }

    public void loadImage(Uri uri) {
        // The URI is dropped when no listener is set, decoded to a screen-sized bitmap, shown on
        // the main thread, then saved on the io scheduler. Each onErrorResumeNext turns a failure
        // into an empty stream, so a load or save error ends the chain silently and no callback
        // fires.
        Observable.just(uri)
                .filter(this::hasListener)
                .flatMap(this::loadBitmap)
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::setImageBitmap)
                .observeOn(Schedulers.io())
                .map(ImageShareView::saveImageFiles)
                .onErrorResumeNext(Observable.empty())
                .compose(RxDisposables.defaultSchedulerToMain())
                .doOnNext(this::sendImages)
                .subscribe();
    }

    private boolean hasListener(Uri uri) throws Exception {
        return listener != null;
    }

    private ObservableSource<Bitmap> loadBitmap(Uri uri) throws Exception {
        // The target size is the screen width and height as reported by UiUtils.
        return BitmapTasks.loadScaledBitmap(getContext(), uri, UiUtils.getScreenWidth(getContext()), UiUtils.getScreenHeight(getContext()));
    }

    /**
     * Writes the bitmap as a JPEG at quality 80, then checks the written size. A 35 KB file
     * exceeds the 20480-byte limit and gets a second JPEG written with 160, 160 and a 20 KB
     * figure. A 15 KB file leaves the thumbnail null.
     */
    private static Pair saveImageFiles(Bitmap bitmap) throws Exception {
        String origin = MediaUtils.createTimestampedJpgPath();
        File originFile = new File(origin);
        BitmapUtil.saveJpeg(bitmap, origin, 80);
        File thumbFile = null;
        // large images also get a small thumbnail
        if (originFile.length() > 20 * 1024) {
            String thumb = MediaUtils.createTimestampedJpgPath();
            thumbFile = new File(thumb);
            BitmapUtil.writeBitmapToFile(bitmap, thumbFile, 160, 160, 20 * 1024L);
        }
        return new Pair<>(originFile, thumbFile);
    }

    /**
     * Reports the thumbnail before the original; the raw Pair is why both values are cast to File.
     */
    private void sendImages(Pair pair) throws Exception {
        if (pair.getSecond() != null) {
            listener.onImageSaved(((File)pair.getSecond()).getName(), ((File)pair.getSecond()).getAbsolutePath());
        }
        listener.onImageSaved(((File)pair.getFirst()).getName(), ((File)pair.getFirst()).getAbsolutePath());
    }

    /**
     * Resets zoom so a new image does not keep the previous image's scale, then hides the buttons
     * and the loading text.
     */
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.resetZoom();
        hideButtons();
        hideLoading();
    }

    public void showButtons() {
        buttonsVisible = true;
        buttonContainer.setVisibility(View.VISIBLE);
        doodleSwitch.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        pickImageButton.setVisibility(View.VISIBLE);
    }

    public void hideButtons() {
        buttonsVisible = false;
        buttonContainer.setVisibility(View.INVISIBLE);
        doodleSwitch.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        pickImageButton.setVisibility(View.INVISIBLE);
    }

    public Bitmap getDrawableCache() {
        View view = shareLayout;
        view.buildDrawingCache();
        // The RGB_565 copy is taken before destroyDrawingCache, so the returned bitmap stays
        // usable after the cache is released.
        Bitmap bitmap = view.getDrawingCache().copy(Bitmap.Config.RGB_565, true);
        view.destroyDrawingCache();
        return bitmap;
    }

    public boolean isDoodleEnabled() {
        return doodleEnabled;
    }

    private void initView(Context context) {
        // Inflates into this view itself, so the findViewById lookups below search the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.image_share, this, true);
        shareLayout = findViewById(R.id.image_share_layout);
        imageView = findViewById(R.id.image);

        loadingText = findViewById(R.id.loading_text);
        doodleSwitch = findViewById(R.id.call_button_doodle_switch);
        closeButton = findViewById(R.id.close);
        pickImageButton = findViewById(R.id.pick_image);
        buttonContainer = findViewById(R.id.button_container);

        // The container and the two buttons can be dragged only when ViewUtils reports a compact
        // screen; the checks are passed as method references rather than fixed values.
        buttonContainer.setOnTouchListener(new LayoutHelper.DragTouchListener(context, this::canDragButtonContainer, 2));
        doodleSwitch.setOnTouchListener(new LayoutHelper.ParentDragListener(context, this::canDragDoodleSwitch, 2));
        pickImageButton.setOnTouchListener(new LayoutHelper.ParentDragListener(context, this::canDragPickImage, 2));

        int buttonsBackgroundColor = ContextCompat.getColor(getContext(), R.color.image_share_buttons_background);
        ViewTintUtils.applyBackground(buttonContainer, buttonsBackgroundColor, buttonsBackgroundColor);

        doodleSwitch.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);

        shareLayout.setOnClickListener(this);
        imageView.setOnClickListener(this);

        loadingText.setText(getContext().getString(R.string.Loading).concat("..."));

        // Starts in doodle mode, so enterDoodle skips clearing the image until exitDoodle has run.
        doodleEnabled = true;
    }


    private boolean canDragButtonContainer() {
        return ViewUtils.isCompactScreen(getContext());
    }

    private boolean canDragDoodleSwitch()  {
        return ViewUtils.isCompactScreen(getContext());
    }

    private boolean canDragPickImage()  {
        return ViewUtils.isCompactScreen(getContext());
    }

    private void showLoading() {
        loadingText.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        loadingText.setVisibility(INVISIBLE);
    }

    /**
     * Shows the loading text in place of the removed image until setImageBitmap hides it again.
     */
    private void clearImage() {
        imageView.setImageBitmap(null);
        showLoading();
    }
}
