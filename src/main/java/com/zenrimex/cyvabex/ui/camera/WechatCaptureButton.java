/*
 * Circular shutter view that turns a tap into a photo callback and a held press into a timed
 * recording with a progress arc. A press schedules a delayed long-press task. If that task fires
 * and the listener allows recording, an Rx interval drives updateProgress until release or the
 * time limit. Both the release and the timeout end in notifyRecordEnd, which resets state and
 * animates the ring back. The state field, the timer stored in RxDisposables under this view, and
 * the animated fillRadius and ringExpansion are shared by touch handling, the timer and drawing.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.DensityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class WechatCaptureButton extends View {

    private static final int progressColor = Color.parseColor("");
    private static final int circleColor = Color.parseColor("");
    /**
     * Tick period and recording limit handed to the interval; updateProgress divides by
     * timerDuration, so the arc is full at tick 0 and empty when the tick value reaches it.
     */
    private static final long timerInterval = 40;
    private static final long timerDuration = 10000;

    /**
     * IDLE accepts a new press, CLICK reports a tap on release, and RECORD means the timer is
     * running and moves report zoom.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_CLICK = 2;
    private static final int STATE_RECORD = 3;

    private int state = STATE_IDLE;

    private int buttonSize;//按钮大小
    /**
     * Margin added on every side of the button so the ring has room to grow into while recording.
     */
    private int ringPadding;
    private float radius;// 按钮大小 的一半
    private float strokeWidth;//画笔宽度
    /**
     * Radius of the inner filled circle drawn while recording; it is animated between 0 and 32 dp
     * and set back to 32 dp after each animation.
     */
    private float fillRadius;
    private float centerX;
    private float centerY;

    private Paint paint;
    private RectF arcRect = new RectF();// 存放圆弧的边界

    private float sweepAngle;//扫过角度
    /**
     * Distance in pixels the finger is above the view's top edge, clamped at 0.
     */
    private float touchOffset;
    /**
     * Set on each tick to timerDuration minus the tick value and passed to onRecordEnd.
     */
    private int recordDuration;
    /**
     * Extra outer-ring radius: 0 when idle and ringPadding while recording.
     */
    private float ringExpansion;

    private LongPressTask longPressTask;

    private CaptureListener listener;// 回调接口

    /**
     * Both gates are read on each ACTION_DOWN; with clicks disabled the state stays IDLE, so a
     * release fires nothing unless recording has started.
     */
    private boolean clickEnabled = true;
    private boolean longClickEnabled = true;

    public WechatCaptureButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatCaptureButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        buttonSize = (int) DensityUtils.dpToPx(context, 72);
        radius = (float) buttonSize / 2;
        ringPadding = (int) DensityUtils.dpToPx(getContext(), 12);
        fillRadius = DensityUtils.dpToPx(getContext(), 32);
        strokeWidth = DensityUtils.dpToPx(getContext(), 6);
        paint = new Paint();
        paint.setAntiAlias(true);

        longPressTask = new LongPressTask();
        ringExpansion = 0;
        // Centre of the measured square: with 72 dp plus 12 dp on each side the view is 96 dp
        // wide, so the centre sits at 48 dp, using integer division.
        centerX = (buttonSize + ringPadding * 2) / 2;
        centerY = (buttonSize + ringPadding * 2) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed size that ignores the measure specs and leaves room for the expanded ring.
        int width = buttonSize + ringPadding * 2;
        int height = buttonSize + ringPadding * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制外环
        float ringRadius = radius + ringExpansion - strokeWidth / 2;
        // The ring radius is inset by half the stroke so the stroke stays inside its circle: idle
        // gives 36 − 3 = 33 dp, recording gives 36 + 12 − 3 = 45 dp, whose outer edge reaches the
        // 48 dp view edge.
        arcRect.set(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        if (state == STATE_RECORD) {
            // 内环绘制背景色
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, fillRadius, paint);

            // 绘制进度
            paint.setColor(progressColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The progress arc starts at 12 o'clock (−90 degrees) and sweeps clockwise by
            // sweepAngle over the white ring.
            canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus is handled as a release with cancel set, so a pending long press is
        // removed and a running recording ends as cancelled.
        if (!hasWindowFocus) {
            handleUp(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE: // 移动
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP: // 抬起
            case MotionEvent.ACTION_CANCEL:
                handleUp(false);
                break;
            default:
                break;
        }
        // Always consumes the event so the view keeps receiving MOVE and UP for the gesture.
        return true;
    }

    private void handleDown(MotionEvent event) {
        // Extra pointers are ignored, and so is a press while clicking or recording, so only one
        // gesture runs at a time.
        if (event.getPointerCount() > 1) {
            return;
        }
        if (state != STATE_IDLE) {
            return;
        }

        if (clickEnabled) {
            state = STATE_CLICK;
        }

        if (longClickEnabled && listener != null) {
            // The long press is only scheduled when a listener exists, which LongPressTask.run
            // relies on when it calls canRecord.
            postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
        }
    }

    private void handleMove(MotionEvent event) {
        // getY is relative to the view top, so a finger 200 px above the button gives an offset of
        // 200, and one inside or below the button gives 0.
        float newTouchOffset = 0 - event.getY();
        if (newTouchOffset < 0) {
            newTouchOffset = 0;
        }
        // Unchanged offsets are skipped, so onZoom fires only when the offset changes.
        if (touchOffset == newTouchOffset) {
            return;
        }
        touchOffset = newTouchOffset;
        if (state == STATE_RECORD && listener != null) {
            listener.onZoom(touchOffset);
        }
    }

    private void handleUp(boolean cancel) {
        // Removing the pending long press first keeps a release before the timeout a click.
        removeCallbacks(longPressTask);

        switch (state) {
            case STATE_CLICK:
                if (listener != null) {
                    listener.onShortClick();//单击
                }
                state = STATE_IDLE;
                break;
            case STATE_RECORD:
                // 移除定时器
                RxDisposables.disposeAll(this);
                // The timer was disposed just before, so no later tick or timeout can end this
                // recording a second time.
                notifyRecordEnd(cancel);
                break;
        }
    }

    private void notifyRecordEnd(boolean cancel) {
        // reset runs before the callback, so the listener sees the button already IDLE and gets
        // recordDuration from the last tick.
        reset();
        if (listener != null) {
            listener.onRecordEnd(recordDuration, cancel);
        }
    }

    private void reset() {
        state = STATE_IDLE;
        sweepAngle = 0;
        touchOffset = 0;
        invalidate();
        // Shrinks the inner fill to 0 and pulls the ring back from ringPadding to 0 over 300 ms.
        animateRing(fillRadius, 0, ringPadding, 0);
    }

    private void animateRing(float startFillRadius, float endFillRadius, float startRingExpansion, float endRingExpansion) {
        ValueAnimator fillRadiusAnimator = ValueAnimator.ofFloat(startFillRadius, endFillRadius);
        ValueAnimator expandAnimator = ValueAnimator.ofFloat(startRingExpansion, endRingExpansion);
        fillRadiusAnimator.addUpdateListener(this::onRadiusUpdate);
        expandAnimator.addUpdateListener(this::onRingUpdate);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the full inner radius once the shrink finishes, so the next recording
                // grows to 32 dp rather than to 0.
                fillRadius = DensityUtils.dpToPx(getContext(), 32);
            }
        });
        animatorSet.playTogether(fillRadiusAnimator, expandAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator(3.0f));
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void onRadiusUpdate(ValueAnimator animation) {
        fillRadius = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onRingUpdate(ValueAnimator animation) {
        ringExpansion = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void updateProgress(long now) {
        // Trace: now = 2500 gives recordDuration 7500 and sweepAngle 360 − 90 = 270; now = 10000
        // gives 0 and 0.
        recordDuration = (int) (timerDuration - now);
        sweepAngle = 360 - now / (float) timerDuration * 360;
        // Uses postInvalidate because this runs in doOnNext ahead of observeOn, on the interval's
        // thread rather than the main thread.
        postInvalidate();
    }

    public void setOnWechatCaptureButtonClickListener(CaptureListener listener) {
        this.listener = listener;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    private class LongPressTask implements Runnable {

        @Override
        public void run() {
            // If the listener refuses to record, the state set by handleDown is kept, so with
            // clicks enabled the release still reports a short click.
            if (!listener.canRecord()) {
                return;
            }
            state = STATE_RECORD;

            // The subscription is stored under this view so handleUp can dispose it with
            // disposeAll; completion is observed on the main thread and ends the recording as not
            // cancelled.
            RxDisposables.addDisposable(WechatCaptureButton.this,
                    RxDisposables.intervalTicks(timerInterval, timerDuration)
                            .doOnNext(WechatCaptureButton.this::updateProgress)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(this::onTimeout)
                            .subscribe());

            // Grows the inner fill from 0 to its current 32 dp and pushes the ring outward by
            // ringPadding.
            animateRing(0, fillRadius, 0, ringPadding);
        }

        private void onTimeout() throws Exception {
            notifyRecordEnd(false);
        }
    }
}
