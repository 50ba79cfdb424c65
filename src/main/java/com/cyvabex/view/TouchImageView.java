/*
 * Shows its image through two matrices. baseMatrix fits the drawable to the view. zoomMatrix holds
 * the user's pinch zoom and one-finger pan in view coordinates. applyMatrix combines the two, fit
 * first and zoom second, whenever either changes. The fit is redone when the size or drawable
 * changes and keeps the current zoom; only resetZoom clears it.
 */
package com.cyvabex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image and lets the user zoom it with two fingers (1x to 4x) and
 * pan it with one. A tap still reaches the click listener.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Upper limit of the cumulative zoom factor.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Product of all accepted pinch factors so far; onScale keeps it between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;
    /**
     * Set once a finger travels more than 8 px. This stops a drag from ending in a click.
     */
    private boolean moved;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the product stays within 1 to MAX_SCALE. For example, with
                // scale 3 and a detector factor of 1.5, the upper bound is 4/3 ≈ 1.333, so the
                // step is 1.333 and scale becomes 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Back to the fitted image at 1x.
     */
    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set the image before the matrices exist.
        if (baseMatrix != null) {
            fitImage();
        }
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // With no layout size yet, or a drawable with no intrinsic size (reported as -1), the base
        // stays identity. onSizeChanged fits again later.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // CENTER scales uniformly so the whole image fits inside the view, then centres it.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Works on a copy so baseMatrix itself is never changed by the zoom.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so pinches are tracked no matter which
        // case below runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when zoomed in and not during a pinch. At 1x the image
                // stays put.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The threshold is checked against the previous event, not the down point, and
                // once set the flag stays true until the next down.
                moved |= Math.abs(event.getX() - lastX) > 8 || Math.abs(event.getY() - lastY) > 8;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to the other pointer so the next move does
                // not jump. Index 1 is taken when pointer 0 lifts, otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && !scaleDetector.isInProgress()) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed so the view keeps receiving the moves and the up of the same
        // gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
