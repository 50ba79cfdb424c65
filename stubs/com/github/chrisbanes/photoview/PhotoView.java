// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, JitPack only, not served here):
// com.github.chrisbanes.photoview.PhotoView, as the app calls it. An ImageView that keeps a zoom scale,
// changed by pinch gestures while zoomable or by setScale, and reports gesture scaling to its listener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float DEFAULT_MIN_SCALE = 1.0f;

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private float mScale = DEFAULT_MIN_SCALE;
    private float mFocusX;
    private float mFocusY;
    private boolean mZoomEnabled = true;
    private OnScaleChangedListener mScaleChangeListener;
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if ((mScale < mMaxScale || scaleFactor < 1f) && (mScale > mMinScale || scaleFactor > 1f)) {
                    mScale = Math.max(mMinScale, Math.min(mMaxScale, mScale * scaleFactor));
                    mFocusX = detector.getFocusX();
                    mFocusY = detector.getFocusY();
                    applyMatrix();
                    if (mScaleChangeListener != null) {
                        mScaleChangeListener.onScaleChange(scaleFactor, mFocusX, mFocusY);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Only pinch scaling is handled. Unlike PhotoView, this stub has no double-tap zoom and no
     * dragging or flinging of the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (mZoomEnabled && getDrawable() != null) {
            handled = mScaleDetector.onTouchEvent(event) && mScaleDetector.isInProgress();
        }
        return super.onTouchEvent(event) || handled;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener onScaleChangedListener) {
        mScaleChangeListener = onScaleChangedListener;
    }

    /**
     * Turning zoom off puts the image back at its base scale.
     */
    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        if (!zoomable) {
            mScale = mMinScale;
            applyMatrix();
        }
    }

    public float getScale() {
        return mScale;
    }

    public float getMaximumScale() {
        return mMaxScale;
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, getRight() / 2f, getBottom() / 2f, animate);
    }

    /**
     * animate is ignored: the scale changes at once, where PhotoView animates it.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (scale < mMinScale || scale > mMaxScale) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }
        mScale = scale;
        mFocusX = focalX;
        mFocusY = focalY;
        applyMatrix();
    }

    /**
     * The matrix holds only the zoom about the focus, with no base fit-centre transform, so at
     * scale 1 the drawable is not centred as in PhotoView.
     */
    private void applyMatrix() {
        Matrix matrix = new Matrix();
        matrix.setScale(mScale, mScale, mFocusX, mFocusY);
        setImageMatrix(matrix);
    }
}
