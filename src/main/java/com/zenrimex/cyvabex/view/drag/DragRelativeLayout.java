/*
 * Moves, scales and reports the first child (or the layout itself when it has none) along three
 * paths that share the animating flag. startEnterAnimation and startExitAnimation animate between
 * the origin rect and the resting place. A downward touch drag is taken over in
 * onInterceptTouchEvent, followed in onTouchEvent and settled in release. Every change goes
 * through the child's translation and scale and never its layout, so the resting place is
 * translation 0 and scale 1. setOriginRect has to come before the animations for the content to
 * meet the thumbnail.
 */
package com.zenrimex.cyvabex.view.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A preview container the user drags down to close. Its first child is the content: it grows
 * from and shrinks back to the origin rect (the thumbnail's place on screen), follows a vertical
 * drag, and either returns or leaves when released.
 */
public class DragRelativeLayout extends RelativeLayout {
    private static final long ANIMATION_MILLIS = 250;
    /**
     * Share of the layout height a drag must cover for progress to reach 1 and for release to
     * dismiss.
     */
    private static final float DISMISS_FRACTION = 0.25f;

    private DragListener listener;
    private boolean dragEnabled = true;
    private boolean dragging;
    /**
     * True from the start of animateContent until its animator ends; while it is set no drag
     * starts and startExitAnimation returns at once.
     */
    private boolean animating;
    /**
     * Raw screen coordinates of the down event; drag offsets are measured from here, so they
     * include the slop crossed before the drag started.
     */
    private float downX;
    private float downY;
    private final int touchSlop;
    private int originLeft;
    private int originTop;
    private int originWidth;
    private int originHeight;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public void setDragEnable(boolean enable) {
        dragEnabled = enable;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * The thumbnail's place on screen, in pixels, that the content grows from and shrinks to.
     */
    public void setOriginRect(int left, int top, int width, int height) {
        originLeft = left;
        originTop = top;
        originWidth = width;
        originHeight = height;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Multi-touch gestures are never taken over, so they reach the children.
        if (!dragEnabled || animating || event.getPointerCount() > 1) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                float dx = event.getRawX() - downX;
                // The drag starts only when the finger has moved down past the touch slop and
                // further down than sideways. With a slop of 8 px, dy 20 and dx -10 start it,
                // while dy 20 and dx 30 don't. Returning true sends the rest of the gesture to
                // onTouchEvent.
                if (dy > touchSlop && dy > Math.abs(dx)) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Horizontal movement follows freely, but vertical movement is clamped at 0 so the
                // content can't be pushed above its place.
                moveTo(event.getRawX() - downX, Math.max(0, event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        if (listener != null) {
            listener.onDragStart();
            listener.onDragBegin();
        }
    }

    private float progressOf(float dy) {
        // Progress is the vertical offset divided by a quarter of the height, capped at 1. For a
        // 2000 px layout a 250 px drag gives 0.5, and 500 px or more gives 1. A layout with no
        // height yet yields 0.
        return getHeight() == 0 ? 0 : Math.min(1f, dy / (getHeight() * DISMISS_FRACTION));
    }

    private void moveTo(float dx, float dy) {
        View content = content();
        float progress = progressOf(dy);
        // The content shrinks to 70 % at full progress; at progress 0.5 the scale is 0.85.
        float scale = 1f - 0.3f * progress;
        content.setTranslationX(dx);
        content.setTranslationY(dy);
        content.setScaleX(scale);
        content.setScaleY(scale);
        notifyProgress(progress);
    }

    private void notifyProgress(float progress) {
        if (listener != null) {
            listener.onDragProgress(progress);
            listener.onProgressChanged(progress);
            listener.onAlphaChanged(1f - progress);
        }
    }

    private void release() {
        dragging = false;
        if (progressOf(content().getTranslationY()) >= 1f) {
            if (listener != null) {
                listener.onDragDismiss();
                listener.onDragExit();
            }
            startExitAnimation();
        } else {
            if (listener != null) {
                listener.onDragEnd();
                listener.onDragReset();
            }
            // Animates from wherever the drag left the content back to offset 0 and scale 1.
            animateContent(0, 0, 1f, 1f, () -> {
                if (listener != null) {
                    listener.onDragCancel();
                    listener.onDragEndShow();
                    listener.onDragRestart();
                }
            });
        }
    }

    /**
     * Grows the content from the origin rect to its place.
     */
    public void startEnterAnimation() {
        View content = content();
        // Posted so the content is measured and placed before its size and location are read; read
        // earlier, a width of 0 would send originTransform to its half-scale case.
        post(() -> {
            float[] start = originTransform(content);
            content.setTranslationX(start[0]);
            content.setTranslationY(start[1]);
            content.setScaleX(start[2]);
            content.setScaleY(start[3]);
            if (listener != null) {
                listener.onTransformStart();
            }
            animateContent(0, 0, 1f, 1f, () -> {
                if (listener != null) {
                    listener.onTransformEnd();
                }
            });
        });
    }

    /**
     * Shrinks the content back to the origin rect, or fades it when there is none.
     */
    public void startExitAnimation() {
        // Any running animation blocks this, including the enter animation or a drag return still
        // in progress.
        if (animating) {
            return;
        }
        View content = content();
        if (listener != null) {
            listener.onTransformStart();
            listener.onExitStart();
        }
        float[] end = originTransform(content);
        animateContent(end[0], end[1], end[2], end[3], () -> {
            if (listener != null) {
                listener.onTransformEnd();
                listener.onExitEnd();
            }
        });
    }

    /**
     * Translation and scale that put the content over the origin rect; without an origin rect
     * the content shrinks into the middle.
     */
    private float[] originTransform(View content) {
        int width = content.getWidth();
        int height = content.getHeight();
        // With no origin rect or unmeasured content the result is no offset and half scale, so the
        // content shrinks around its pivot in place.
        if (originWidth <= 0 || originHeight <= 0 || width == 0 || height == 0) {
            return new float[]{0, 0, 0.5f, 0.5f};
        }
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        float scaleX = (float) originWidth / width;
        float scaleY = (float) originHeight / height;
        // getLocationOnScreen includes the current transform, so the translation and the shift
        // from scaling about the pivot are removed to get the untransformed left edge. For a 1000
        // px wide view at scale 0.5 with pivot 500, the scaled edge sits 250 px right of the
        // laid-out one.
        float left = location[0] - content.getTranslationX() - content.getPivotX() * (1f - content.getScaleX());
        float top = location[1] - content.getTranslationY() - content.getPivotY() * (1f - content.getScaleY());
        // The translation moves the content's centre onto the origin rect's centre; with the pivot
        // at its default centre, the scale then makes the content cover the rect.
        float dx = originLeft + originWidth / 2f - (left + width / 2f);
        float dy = originTop + originHeight / 2f - (top + height / 2f);
        return new float[]{dx, dy, scaleX, scaleY};
    }

    private void animateContent(float toX, float toY, float toScaleX, float toScaleY, Runnable end) {
        View content = content();
        float fromX = content.getTranslationX();
        float fromY = content.getTranslationY();
        float fromScaleX = content.getScaleX();
        float fromScaleY = content.getScaleY();
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            content.setTranslationX(fromX + (toX - fromX) * f);
            content.setTranslationY(fromY + (toY - fromY) * f);
            content.setScaleX(fromScaleX + (toScaleX - fromScaleX) * f);
            content.setScaleY(fromScaleY + (toScaleY - fromScaleY) * f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before end runs, so the callback may start another animation.
                animating = false;
                end.run();
            }
        });
        animator.start();
    }
}
