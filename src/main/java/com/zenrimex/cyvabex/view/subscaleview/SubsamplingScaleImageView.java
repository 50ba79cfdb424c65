/*
 * Holds one bitmap with a scale and a translation, and draws it so that a picture point p lands on
 * screen at p times scale plus translation. Pinch gestures change the scale about the fingers'
 * focus, and scroll gestures change the translation. After each change settle clamps the
 * translation and invalidates, and the listener hears the new scale or centre. The scale is kept
 * between the fit-width scale and four times it; setImage resets it and onSizeChanged adjusts it.
 */
package com.zenrimex.cyvabex.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture taller than the screen: at first it fills the width (the minimum scale) and is
 * read by panning down; it can be zoomed up to four times that. Scale and centre changes are
 * reported to the OnStateChangedListener, with origin 1 for changes made by touch.
 */
public class SubsamplingScaleImageView extends View {

    public static final int ORIGIN_TOUCH = 1;

    public interface OnImageLoadListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);

        void onPreviewReleased();
    }

    public interface OnStateChangedListener {
        void onScaleChanged(float newScale, int origin);

        void onCenterChanged(PointF newCenter, int origin);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Bitmap bitmap;
    /**
     * Screen pixels per picture pixel; it is meaningful only while bitmap is set.
     */
    private float scale;
    private float translateX;
    private float translateY;
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;
    private OnStateChangedListener stateChangedListener;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled || bitmap == null) {
                    return false;
                }
                // Clamped to between the minimum and four times it; with a 1080 px view and a 720
                // px picture that range is 1.5 to 6.
                float newScale = Math.max(getMinScale(), Math.min(getMinScale() * 4, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                // Moves the translation so the picture point under the focus stays put. With focus
                // 500, translation -100 and scale going from 1 to 2, the translation becomes -700,
                // and the point under 500 is picture pixel 600 before and after.
                translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * factor;
                translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * factor;
                scale = newScale;
                settle();
                if (stateChangedListener != null) {
                    stateChangedListener.onScaleChanged(scale, ORIGIN_TOUCH);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!panEnabled || bitmap == null) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are subtracted to move the picture with the finger.
                translateX -= distanceX;
                translateY -= distanceY;
                settle();
                if (stateChangedListener != null) {
                    stateChangedListener.onCenterChanged(getCenter(), ORIGIN_TOUCH);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * Shows the picture at the minimum scale, from its top.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the view width is 0 and this gives 1; onSizeChanged corrects it once the
        // view has a size.
        scale = getMinScale();
        translateX = 0;
        translateY = 0;
        settle();
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    /**
     * Turns panning on or off and leaves zooming as it is.
     */
    public void setPanEnabledOnly(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    /**
     * The scale at which the picture fills the view's width; 1 while there is no picture.
     */
    public float getMinScale() {
        // A zero-width bitmap or an unmeasured view yields 1, which avoids dividing by zero.
        if (bitmap == null || bitmap.getWidth() == 0 || getWidth() == 0) {
            return 1f;
        }
        return (float) getWidth() / bitmap.getWidth();
    }

    public float getScale() {
        return scale;
    }

    /**
     * The picture point at the middle of the view, in picture pixels.
     */
    private PointF getCenter() {
        return new PointF((getWidth() / 2f - translateX) / scale, (getHeight() / 2f - translateY) / scale);
    }

    /**
     * Keeps the picture from leaving gaps at the view's edges where it is larger than the view,
     * and centres it where it is smaller.
     */
    private void settle() {
        if (bitmap == null) {
            invalidate();
            return;
        }
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        // A 1920 px tall view and a picture 5000 px tall at this scale allow translateY from -3080
        // to 0, so -4000 becomes -3080. A picture smaller than the view on an axis is centred
        // there, wherever it was before.
        translateX = width <= getWidth() ? (getWidth() - width) / 2f
                : Math.max(getWidth() - width, Math.min(0, translateX));
        translateY = height <= getHeight() ? (getHeight() - height) / 2f
                : Math.max(getHeight() - height, Math.min(0, translateY));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            // On the first size the scale becomes the fit-width scale; after that a zoom is kept
            // unless the new minimum is larger.
            scale = oldw == 0 ? getMinScale() : Math.max(scale, getMinScale());
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // Uses |= rather than || so the gesture detector also sees every event, including those
        // the scale detector used.
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        matrix.setScale(scale, scale);
        // Scale first, then translate, which is the mapping that getCenter inverts.
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
