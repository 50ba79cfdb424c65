/*
 * TextView that paints a pill-shaped track (corner radius half the height) with a progress fill
 * whose left end is a semicircle, then draws its own text and drawables on top. Progress is drawn
 * as progress/maxProgress of the width. It can be set directly, or animated by start() from the
 * current value up to maxProgress over a time proportional to what remains, telling the listener
 * at each whole-number change. For wrap_content, onMeasure sizes the view from the text and the
 * first compound drawable found, kept between a 146×40 dp minimum and the screen size. Only a few
 * fields, progress among them, go into the saved instance state.
 */
package com.zenrimex.cyvabex.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

/**
 * 圆角矩形半圆进度条
 */
public class SemicircleRectProgressBar extends AppCompatTextView {

    /**
     * Bounds for wrap_content measuring: the minimums come from dp and the maximums from the
     * screen size, all in pixels.
     */
    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private int maxHeight;
    private int width;
    private int height;

    private int bgColor;
    /**
     * Full view area, updated in onSizeChanged and used as the track shape.
     */
    private RectF bounds;
    private Paint bgPaint;
    private Paint progressPaint;
    /**
     * arcRect is the square around the left end cap and clipRect the square around the right end
     * cap; progressPath is rebuilt from them on each draw.
     */
    private RectF arcRect;
    private RectF clipRect;
    private Path progressPath;

    /**
     * Length in milliseconds of a full animation from zero to maxProgress; startAnimation scales
     * it by the remaining share.
     */
    private long duration;
    private int progress;
    private int reserved;
    private int maxProgress;
    private int progressColor;
    private ValueAnimator animator;
    /**
     * Told of each new value during animation; direct setProgress calls do not notify it.
     */
    private ProgressChangeListener progressListener;

    public SemicircleRectProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemicircleRectProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SemicircleRectProgressBar, defStyleAttr, 0);
        try {
            // Without an XML colour, the track uses the list section colour of the current
            // activity theme, and the fill uses the im_progress_color resource.
            bgColor = typedArray.getColor(R.styleable.SemicircleRectProgressBar_bgColor, ThemeManager.getInstance().getActivityTheme(context, "SemicircleRectProgressBar").getListSectionColor());
            progressColor = typedArray.getColor(R.styleable.SemicircleRectProgressBar_progressColor, ContextCompat.getColor(context, R.color.im_progress_color));
            // The attribute is in seconds and is converted to milliseconds here, while setDuration
            // takes milliseconds as given.
            duration = typedArray.getInt(R.styleable.SemicircleRectProgressBar_duration, 60) * 1000;
            maxProgress = typedArray.getInt(R.styleable.SemicircleRectProgressBar_maxProgress, 100);
            progress = typedArray.getInt(R.styleable.SemicircleRectProgressBar_progress, 0);
        } finally {
            typedArray.recycle();
        }

        minWidth = DensityUtils.dpToPx(context, 146f);
        minHeight = DensityUtils.dpToPx(context, 40f);
        // The screen size caps wrap_content measuring so the view never asks for more than the
        // display.
        maxWidth = UiUtils.getScreenWidth(context);
        maxHeight = UiUtils.getScreenHeight(context);

        initPaints();
    }

    /**
     * Paint colours are copied from the fields here once; the colour setters update the paints
     * themselves for later changes.
     */
    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);

        bounds = new RectF();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        arcRect = new RectF();
        clipRect = new RectF();
        clipRect = new RectF();
        progressPath = new Path();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The track is drawn from bounds, so its size must follow every size change.
        bounds.set(0, 0, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Compound drawables come in left, top, right, bottom order; only the first non-null one
        // is counted, with top and bottom treated as stacked vertically against the text. With
        // none, width and height stay 0 and the minimums take over.
        Drawable[] drawables = getCompoundDrawables();

        int width = 0;
        int height = 0;
        if (drawables[0] != null) {
            width = measureWidth(drawables[0], false);
            height = measureHeight(drawables[0], false);
        } else if (drawables[1] != null) {
            width = measureWidth(drawables[1], true);
            height = measureHeight(drawables[1], true);
        } else if (drawables[2] != null) {
            width = measureWidth(drawables[2], false);
            height = measureHeight(drawables[2], false);
        } else if (drawables[3] != null) {
            width = measureWidth(drawables[3], true);
            height = measureHeight(drawables[3], true);
        }

        // Only wrap_content is changed: the content size is raised to the minimum and then capped
        // at the screen size, so 100 px of content becomes the 146 dp minimum.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxWidth, Math.max(width, minWidth)), MeasureSpec.EXACTLY);
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxHeight, Math.max(height, minHeight)), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 未考虑文本的复杂情况, 目前只支持单行的文本
     */
    private int measureWidth(Drawable drawables, boolean isVertical) {
        // Drawable padding is added along the axis where drawable and text sit side by side. For a
        // left icon of 24 px, padding 8, 100 px of text and 16 px padding on each side, the width
        // is 100 + 24 + 8 + 32 = 164.
        int padding = (isVertical ? 0 : getCompoundDrawablePadding());
        int textWidth = (int) getPaint().measureText(getText().toString());
        int width = textWidth;
        if (isVertical) {
            width = Math.max(textWidth, drawables.getIntrinsicWidth());
        } else {
            width += drawables.getIntrinsicWidth();
        }
        width += padding;
        return width + getPaddingLeft() + getPaddingRight();
    }

    private int measureHeight(Drawable drawables, boolean isVertical) {
        int padding = (isVertical ? getCompoundDrawablePadding() : 0);
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float textWidth = getPaint().measureText(getText().toString());
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // getWidth() is 0 before the first layout, so the first measurement assumes one line;
        // later passes wrap by the current width, for example 300 px of text in 140 px gives 3
        // lines.
        int line = availableWidth > 0 ? (int) Math.ceil(textWidth / availableWidth) : 1;
        int textHeight = (int) ((fontMetrics.descent - fontMetrics.ascent) * line);
        int height = textHeight;
        if (isVertical) {
            height += drawables.getIntrinsicHeight();
        } else {
            height = Math.max(height, drawables.getIntrinsicHeight());
        }
        height += padding;

        return height + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is cleared each frame because arcTo and rLineTo add onto what is already there.
        progressPath.reset();
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, bgPaint);

        // 绘制进度
        int dy = (int) (progress / (maxProgress * 1f) * width);
        // arcRect is the height×height square at the left edge, the circle of the left cap.
        arcRect.set(0, 0, 2 * (height / 2f), 2 * (height / 2f));
        if (dy <= height / 2f) {
            // While dy is within the left cap, an arc is swept evenly around the leftmost point
            // (180°). dy 10 with radius 20 gives start 135° and sweep 90°, and the fill closes it
            // into a segment. At dy equal to the radius it becomes the full left half-disc.
            float angle = 180 - (dy / (height / 2f) * 90);
            progressPath.arcTo(arcRect, angle, (180 - angle) * 2);


            canvas.drawPath(progressPath, progressPaint);
        } else {
            // Android angles run clockwise from the right, so 90° to 270° traces the left
            // half-circle from bottom to top, leaving the pen at (r, 0).
            progressPath.arcTo(arcRect, 90, 180);
            if (dy <= width - height / 2f) {
                // Straight run to dy along the top, then down to the bottom edge; filling closes
                // the path back to the arc's start at (r, height), giving half-disc plus
                // rectangle.
                progressPath.rLineTo(dy - height / 2f, 0);
                progressPath.rLineTo(0, height);

                canvas.drawPath(progressPath, progressPaint);
            } else {
                // Square around the right end cap, used once dy passes the start of that cap.
                clipRect.set(width - 2 * (height / 2f), 0, width, height);
                // angle falls from 90 at dy = width - r to 0 at dy = width; with width 300, radius
                // 20 and dy 290 it is 45.
                float angle = 90 - ((dy - (width - height / 2f)) / (height / 2f) * 90);
                // arcTo adds a line from the top of the left cap to the top of the right cap, then
                // sweeps clockwise from the top by 90 - angle. The second arc starts the same
                // distance below the horizontal and runs to the bottom, so the right edge is
                // symmetric about the horizontal axis. At angle 0 it is the full right semicircle.
                progressPath.arcTo(clipRect, 270, 90 - angle);
                progressPath.arcTo(clipRect, angle, 90 - angle);

                canvas.drawPath(progressPath, progressPaint);
            }
        }

        // Called last so the TextView's text and drawables are painted over the track and the
        // fill.
        super.onDraw(canvas);
    }


    //---------------------- public ----------------------//

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        // The paint keeps its own colour, so it must be updated here as well as the field.
        bgPaint.setColor(this.bgColor);

        postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(this.progressColor);
        postInvalidate();
    }

    public void setMaxProgress(int maxProgress) {
        // Values of zero or less are ignored, and a maximum below the current progress is raised
        // to that progress, so progress never exceeds the maximum.
        if (maxProgress <= 0) {
            return;
        }
        if (maxProgress < progress) {
            maxProgress = progress;
        }
        if (this.maxProgress == maxProgress) {
            return;
        }
        this.maxProgress = maxProgress;
        postInvalidate();
    }

    public void setProgress(int progress) {
        // Values of zero or less are ignored, so this setter cannot move the bar back to zero, and
        // values above maxProgress are clamped to it.
        if (progress <= 0) {
            return;
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        postInvalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private void postStartAnimation() {
        // Posting to the view's message queue runs the animation on the UI thread after work
        // already queued, such as a pending layout.
        post(() -> {
            startAnimation();
        });
    }

    private void startAnimation() {
        animator = ValueAnimator.ofInt(progress, maxProgress);
        // 按剩余进度比例计算动画时长
        animator.setDuration((maxProgress - progress) * duration / maxProgress);
        // Identity interpolator, so progress moves at a constant rate.
        animator.setInterpolator(input -> input);
        animator.addUpdateListener((animation) -> {
            updateProgress(animation);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the listeners and dropping the animator after the end lets the next
                // start() build a fresh one.
                cancelAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void updateProgress(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // Integer animated values repeat across frames; only a changed value updates the field,
        // notifies the listener and redraws.
        if (progress == value) {
            return;
        }
        progress = value;
        if (progressListener != null) {
            progressListener.onProgressChanged(this, progress);
        }
        postInvalidate();
    }

    public void setCountDownListener(ProgressChangeListener listener) {
        this.progressListener = listener;
    }

    public void start() {
        // Any running animation is torn down first so two animators never drive progress at once.
        cancelAnimation();
        postStartAnimation();
    }

    public void stop() {
        cancelAnimation();
    }

    /**
     * Listeners are removed before cancel so cancelling triggers no further progress updates;
     * progress stays where it stopped.
     */
    private void cancelAnimation() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ProgressSaveState state = new ProgressSaveState(superState);

        // Stores the current RectF objects themselves along with the colours, timing and progress
        // values.
        state.bounds = bounds;
        state.arcRect = arcRect;
        state.clipRect = clipRect;
        state.bgColor = bgColor;
        state.progressColor = progressColor;
        state.duration = duration;
        state.maxProgress = maxProgress;
        state.progress = progress;
        state.reserved = reserved;

        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a ProgressSaveState goes to the superclass unchanged.
        if (!(state instanceof ProgressSaveState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ProgressSaveState saveState = (ProgressSaveState) state;
        super.onRestoreInstanceState(saveState.getSuperState());

        bounds = saveState.bounds;
        arcRect = saveState.arcRect;
        clipRect = saveState.clipRect;
        bgColor = saveState.bgColor;
        progressColor = saveState.progressColor;
        duration = saveState.duration;
        maxProgress = saveState.maxProgress;
        progress = saveState.progress;
        reserved = saveState.reserved;
    }

    private static class ProgressSaveState extends BaseSavedState {
        RectF bounds;
        RectF arcRect;
        RectF clipRect;

        int bgColor;
        int progressColor;
        long duration;
        int maxProgress;
        int progress;
        int reserved;


        ProgressSaveState(Parcelable superState) {
            super(superState);
        }

        private ProgressSaveState(Parcel in) {
            super(in);
            // Fields must be read in the same order writeToParcel writes them: the three rects,
            // then the two colours, the long duration and the remaining ints.
            bounds = in.readParcelable(RectF.class.getClassLoader());
            arcRect = in.readParcelable(RectF.class.getClassLoader());
            clipRect = in.readParcelable(RectF.class.getClassLoader());
            bgColor = in.readInt();
            progressColor = in.readInt();
            duration = in.readLong();
            maxProgress = in.readInt();
            progress = in.readInt();
            reserved = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(bounds, flags);
            out.writeParcelable(arcRect, flags);
            out.writeParcelable(clipRect, flags);
            out.writeInt(bgColor);
            out.writeInt(progressColor);
            out.writeLong(duration);
            out.writeInt(maxProgress);
            out.writeInt(progress);
            out.writeInt(reserved);
        }

        public static final Parcelable.Creator<ProgressSaveState> CREATOR = new Creator<ProgressSaveState>() {
            @Override
            public ProgressSaveState createFromParcel(Parcel source) {
                return new ProgressSaveState(source);
            }

            @Override
            public ProgressSaveState[] newArray(int size) {
                return new ProgressSaveState[size];
            }
        };

    }

    public interface ProgressChangeListener {

        void onProgressChanged(SemicircleRectProgressBar bar, int progress);
    }

}
