/*
 * Wraps a render view, a SurfaceView or a TextureView made by VideoManager, and binds it to a
 * video source id only while attached to a window. Attaching adds the render view and binds:
 * start, add, rotate, register frame callback. Detaching unbinds and removes it. setRenderSource
 * changes the source live: the same type calls replaceRender, and a different type adds the new
 * source before removing the old. VideoManager calls onFrame, which reports through FrameListener
 * on the Handler's thread only when this source's rotation or size changes.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.zenrimex.cyvabex.jtcamera.DisplayRotationHelper;
import com.zenrimex.cyvabex.manager.VideoManager;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.cyvabex.R;

import java.nio.ByteBuffer;

public class MtcZmfVideoView extends FrameLayout implements VideoManager.VideoRenderCallback {

    private FrameLayout.LayoutParams renderLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    private View renderView;
    private String renderId;
    private int renderType;
    /**
     * Holds the requested rotation; the sensor callback leaves it unchanged only when it is -2.
     */
    private int rotation = -2;

    /**
     * Handle returned by addRenderCallback, needed to unregister in unbindRender.
     */
    private int renderHandle = -1;
    /**
     * True from bindRender until unbindRender, preventing double registration with VideoManager.
     */
    private boolean attached;
    /**
     * Last reported frame geometry; the initial -1 and 0 make the first non-empty frame always
     * notify.
     */
    private int frameRotation = -1;
    private int frameWidth = 0;
    private int frameHeight = 0;

    /**
     * Tied to the looper of the thread that constructs the view, the thread notifyFrameChanged
     * runs on.
     */
    private Handler mainHandler = new Handler();

    private FrameListener frameListener;
    private DisplayRotationHelper orientationListener;
    /**
     * Latest sensor rotation, used when a rotation of -1 is requested; it stays -1 until the first
     * sensor callback.
     */
    private int deviceRotation = -1;

    public MtcZmfVideoView(Context context) {
        this(context, null);
    }

    public MtcZmfVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtcZmfVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MtcZmfVideoView, defStyleAttr, 0);
        renderType = typedArray.getInt(R.styleable.MtcZmfVideoView_renderType, -1);
        // -1 跟随设备方向，-2 不旋转
        rotation = typedArray.getBoolean(R.styleable.MtcZmfVideoView_autoRotation, false)
                ? -1
                : -2;

        // Surface rendering is the default.
        boolean isSurface = typedArray.getBoolean(R.styleable.MtcZmfVideoView_surfaceView, true);
        if (isSurface) {
            renderView = VideoManager.getInstance(context).createSurfaceView();
        } else {
            Bitmap.Config config = Bitmap.Config.RGB_565;
            // RGB_565 is kept below API 23 or when test mode is on.
            if (AndroidVersion.isApi23OrLater() && !AdvancedSettingsActivity.isTestModeEnabled(context)) {
                config = Bitmap.Config.ARGB_8888;
            }
            renderView = VideoManager.getInstance(context).createTextureView(config);
        }
        boolean isZOrderMediaOverlay = typedArray.getBoolean(R.styleable.MtcZmfVideoView_zOrderMediaOverlay, false);
        boolean hasSensor = typedArray.getBoolean(R.styleable.MtcZmfVideoView_sensor, false);
        typedArray.recycle();

        setFocusable(false);
        setFocusableInTouchMode(false);
        if (PlatformUtils.isSpecialDevice()) {
            renderView.setFocusable(false);
            renderView.setFocusableInTouchMode(false);
        }
        if (isZOrderMediaOverlay) {
            this.setZOrderMediaOverlay(true);
        }

        if (hasSensor) {
            orientationListener = new DisplayRotationHelper(context) {
                @Override
                public void onSensorRotation(int degrees) {
                    deviceRotation = degrees;
                    if (MtcZmfVideoView.this.rotation == -2) {
                        return;
                    }
                    // setRotate stores the degrees as the new rotation, so after the first reading
                    // the view keeps following the sensor.
                    setRotate(deviceRotation);
                }

                @Override
                public void onDisplayRotation(int display) {
                }
            };
        }
    }

    public String getRenderId() {
        return renderId;
    }

    public int getRenderType() {
        return renderType;
    }

    /**
     * Keeps the current type and rotation.
     */
    public MtcZmfVideoView setRenderId(String renderId) {
        return setRenderIdAndType(renderId, renderType);
    }

    public MtcZmfVideoView setRenderIdAndType(String renderId, int renderType) {
        return setRenderSource(renderId, renderType, rotation);
    }

    public MtcZmfVideoView setRenderSource(String renderId, int renderType, int rotation) {
        if (PlatformUtils.isSpecialDevice()) {
            renderView.setFocusable(false);
            renderView.setFocusableInTouchMode(false);
        }
        // Same source: only the type and rotation are brought up to date, and setRotate resolves
        // -1 to the sensor reading.
        if (TextUtils.equals(this.renderId, renderId)) {
            updateRenderType(renderType);
            setRotate(rotation);
            return this;
        }
        String originRenderId = this.renderId;
        int originRenderType = this.renderType;
        this.renderId = renderId;
        this.renderType = renderType;
        this.rotation = rotation;
        // An empty id unbinds, and bindRender will not bind again until a non-empty id is set.
        if (TextUtils.isEmpty(renderId)) {
            unbindRender();
        } else if (attached) {
            if (originRenderType == this.renderType) {
                VideoManager.getInstance(getContext()).replaceRender(renderView, originRenderId, renderId);
            } else {
                // Adding before removing keeps the render view with a source throughout the swap.
                VideoManager.getInstance(getContext()).addRender(renderView, renderId, 0, renderType);
                VideoManager.getInstance(getContext()).removeRender(renderView, originRenderId);
            }
            VideoManager.getInstance(getContext()).rotateRender(renderView, rotation);
        } else {
            // If not yet on a window, onAttachedToWindow binds later with the stored id.
            if (ViewCompat.isAttachedToWindow(this)) {
                bindRender();
            }
        }
        return this;
    }

    private void bindRender() {
        if (PlatformUtils.isSpecialDevice()) {
            renderView.setFocusable(false);
            renderView.setFocusableInTouchMode(false);
        }
        // Binds only once, only while on a window, and only with a source id.
        if (attached || !ViewCompat.isAttachedToWindow(this) || TextUtils.isEmpty(renderId)) {
            return;
        }
        VideoManager.getInstance(getContext()).startRender(renderView);
        VideoManager.getInstance(getContext()).addRender(renderView, renderId, 0, renderType);
        VideoManager.getInstance(getContext()).rotateRender(renderView, rotation);
        this.renderHandle = VideoManager.getInstance(getContext()).addRenderCallback(this);
        this.attached = true;
    }

    private void unbindRender() {
        if (!attached) {
            return;
        }
        VideoManager.getInstance(getContext()).removeAllRenders(renderView);
        VideoManager.getInstance(getContext()).stopRender(renderView);
        VideoManager.getInstance(getContext()).removeRenderCallback(renderHandle);
        attached = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.orientationListener != null) {
            this.orientationListener.start(ViewCompat.getDisplay(this));
        }
        // The render view is in the hierarchy only while this view is attached.
        addView(renderView, renderLayoutParams);
        bindRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.orientationListener != null) {
            this.orientationListener.stop();
        }
        unbindRender();
        removeView(renderView);
    }

    @Override
    public boolean onFrame(String id, int source, int rotation, int format, int width, int height, ByteBuffer i420Data, int length) {
        // Frames of other sources are ignored.
        if (!TextUtils.equals(renderId, id)) {
            return false;
        }
        if (width == 0 && height == 0) {
            return false;
        }
        // Identical geometry is not re-reported, so listeners see changes only.
        if (frameRotation == rotation && frameWidth == width && frameHeight == height) {
            return false;
        }
        frameRotation = rotation;
        frameWidth = width;
        frameHeight = height;
        // Posted because frames may arrive on another thread; the listener reads the fields when
        // the post runs.
        mainHandler.post(this::notifyFrameChanged);
        return false;
    }

    private void notifyFrameChanged() {
        if (frameListener != null) {
            frameListener.onMtcZmfVideoFrameChanged(frameRotation, frameWidth, frameHeight);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Skips repeats and mirrors the visibility onto the render view.
        if (getVisibility() == visibility) {
            return;
        }
        super.setVisibility(visibility);
        renderView.setVisibility(visibility);
    }

    public MtcZmfVideoView setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
        return this;
    }

    public void setZOrderMediaOverlay(boolean overlay) {
        // A TextureView render view ignores this.
        if (renderView instanceof SurfaceView) {
            ((SurfaceView) renderView).setZOrderMediaOverlay(overlay);
        }
    }

    /**
     * Returns the rotation from the last changed frame, not the value set by setRotate.
     */
    public int getRotationAngle() {
        return this.frameRotation;
    }

    public void setRotate(int newMtcVideoRotation) {
        // -1 means follow the device; if no sensor reading has arrived, deviceRotation is still
        // -1.
        if (newMtcVideoRotation == -1) {
            newMtcVideoRotation = this.deviceRotation;
        }

        if (this.rotation == newMtcVideoRotation) {
            return;
        }

        this.rotation = newMtcVideoRotation;
        VideoManager.getInstance(getContext()).rotateRender(renderView, this.rotation);
    }

    public void setPaused(boolean paused) {
        VideoManager.getInstance(getContext()).freezeRender(this.renderView, this.renderId, paused);
    }

    public void setScaleMode(int mode) {
        VideoManager.getInstance(getContext()).applyEffect(this.renderView, this.renderId, mode, null, null);
    }

    public void setLocalMirror(boolean mirror) {
        VideoManager.getInstance(getContext()).mirrorRender(this.renderView, renderId, mirror
                ? 0
                : 1);
    }

    private void updateRenderType(int renderType) {
        // Does nothing without a source id; otherwise the source is removed and re-added under the
        // new type.
        if (this.renderType == renderType) {
            return;
        }
        if (TextUtils.isEmpty(renderId)) {
            return;
        }
        this.renderType = renderType;
        VideoManager.getInstance(getContext()).removeRender(renderView, renderId);
        VideoManager.getInstance(getContext()).addRender(renderView, renderId, 0, renderType);
    }

    public interface FrameListener {

        /**
         * Called on the Handler's thread with the new rotation and size of this view's source.
         */
        void onMtcZmfVideoFrameChanged(int rotation, int width, int height);
    }
}
