/*
 * Lets the user pinch-zoom, pan and double-tap-zoom the first child view by setting its scale and
 * translation instead of laying it out again. Every touch goes to a ScaleGestureDetector and a
 * GestureDetector: pinches multiply the current scale, double taps step through fixed levels and
 * scrolls shift the translation. Scale is clamped to 1 to 3. Each scale change recomputes the pan
 * bounds from the container size and re-clamps the current offset, so the child cannot be dragged
 * past its own scaled edges.
 */
package com.zenrimex.cyvabex.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ScalableViewContainer extends FrameLayout {
    private final float MAX_SCALE;
    private final float MID_SCALE;
    private final float MIN_SCALE;
    private GestureDetector gestureDetector;
    private float maxTranslateX;
    private float maxTranslateY;
    private float minTranslateX;
    private float minTranslateY;
    private ScaleGestureDetector scaleDetector;
    /**
     * Current zoom. translateX and translateY hold the child's offset and lie within the min and
     * max bounds after each setTranslation call.
     */
    private float scale = 1.0f;
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    /**
     * Set by onSizeChanged; while these are still 0 the pan bounds are 0 and the child cannot
     * move.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    public ScalableViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.MIN_SCALE = 1.0f;
        this.MID_SCALE = 1.75f;
        this.MAX_SCALE = 3.0f;
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void resetScale() {
        // 0 is below the minimum and clamps to 1.0. If the scale is already 1.0 nothing changes,
        // and at that scale the bounds are 0, so the offset is already pinned to 0.
        setScale(0.0f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the container receiving the
        // rest of the gesture.
        this.scaleDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    private void setScale(float scale) {
        float currentScale = this.scale;
        if (scale < 1.0f) {
            this.scale = 1.0f;
        } else if (scale > 3.0f) {
            this.scale = 3.0f;
        } else {
            this.scale = scale;
        }
        // The child and the bounds are only updated when the clamped value differs, so pinching
        // past a limit does no work. getChild assumes the container has at least one child.
        if (currentScale != this.scale) {
            getChild().setScaleX(this.scale);
            getChild().setScaleY(this.scale);
            updateTranslationBounds();
        }
    }

    private void setTranslation(float x, float y) {
        if (x < this.minTranslateX) {
            this.translateX = this.minTranslateX;
        } else {
            if (x > this.maxTranslateX) {
                this.translateX = this.maxTranslateX;
            } else {
                this.translateX = x;
            }
        }
        if (y < this.minTranslateY) {
            this.translateY = this.minTranslateY;
        } else {
            if (y > this.maxTranslateY) {
                this.translateY = this.maxTranslateY;
            } else {
                this.translateY = y;
            }
        }
        getChild().setTranslationX(this.translateX);
        getChild().setTranslationY(this.translateY);
    }

    private void updateTranslationBounds() {
        // Each bound is half the extra size the scale adds, because the child scales about its
        // centre by default. For example, a width of 1000 gives -1000 to 1000 at scale 3, -375 to
        // 375 at 1.75 and 0 at 1.0.
        this.minTranslateX = (-this.viewWidth) * (this.scale - 1.0f) * 0.5f;
        this.maxTranslateX = this.viewWidth * (this.scale - 1.0f) * 0.5f;
        this.minTranslateY = (-this.viewHeight) * (this.scale - 1.0f) * 0.5f;
        this.maxTranslateY = this.viewHeight * (this.scale - 1.0f) * 0.5f;
        // Re-clamps the existing offset, so zooming out pulls the child back inside the new
        // bounds.
        setTranslation(this.translateX, this.translateY);
    }

    private View getChild() {
        return getChildAt(0);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is relative to the previous event, so multiplying accumulates the
            // pinch; setScale then clamps the product.
            float scale = ScalableViewContainer.this.scale * detector.getScaleFactor();
            ScalableViewContainer.this.setScale(scale);
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the last position minus the current one, so subtracting
            // them moves the child with the finger; setTranslation then clamps the result.
            ScalableViewContainer.this.translateX -= distanceX;
            ScalableViewContainer.this.translateY -= distanceY;
            ScalableViewContainer scalableViewContainer = ScalableViewContainer.this;
            scalableViewContainer.setTranslation(scalableViewContainer.translateX, ScalableViewContainer.this.translateY);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale;
            // A scale in [1, 1.75) goes to 1.75, one in [1.75, 3) goes to 3, and 3 or anything
            // outside those ranges goes back to 1. For example, after a pinch to 2.2 a double tap
            // gives 3 and another gives 1.
            if (ScalableViewContainer.this.scale < 1.0f || ScalableViewContainer.this.scale >= 1.75f) {
                if (ScalableViewContainer.this.scale < 1.75f || ScalableViewContainer.this.scale >= 3.0f) {
                    scale = 1.0f;
                } else {
                    scale = 3.0f;
                }
            } else {
                scale = 1.75f;
            }
            ScalableViewContainer.this.setScale(scale);
            return true;
        }
    }
}
