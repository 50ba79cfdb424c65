/*
 * A floating recorder panel that follows the finger during a drag. A press hides it and, 30 ms
 * later, shows it near the touch point. Each move shifts it by the raw-coordinate delta, kept
 * inside the parent. After each move it tests whether the progress bar's top is above a line
 * safeRegionHeight above the lowest position. It recolours the bar and tells DragListener on each
 * crossing. Touch events reach it through onDealTouchEvent; startDrag, the last touch point and
 * maxParentHeight carry state between events.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.theme.ThemeManager;
import com.cyvabex.R;

public class IMRecordVoiceView extends FrameLayout {

    /**
     * Volume waveform; only stopped here by stopVolatility, when the countdown reaches its target,
     * on release or on cancel.
     */
    private RecordVoiceVolatilityView volatilityView;
    private SemicircleRectProgressBar progressBar;
    /**
     * Set while a second pointer is down; move events are ignored until it clears.
     */
    private boolean multiTouching = false;
    /**
     * Parent height minus this view's height, refreshed only in handleMove, so ACTION_UP tests the
     * region against the value from the last move.
     */
    private int maxParentHeight = 0;
    private int safeRegionHeight;
    private float lastTouchX, lastTouchY;
    private boolean startDrag = false;
    /**
     * Width captured when the panel is shown, compared in handleMove to keep a shrunken panel
     * pinned at the left edge.
     */
    private int initialWidth = 0;
    private int progressTime;
    /**
     * Remembers the last region test so enter and leave callbacks fire once per crossing, not on
     * every move.
     */
    private boolean inEndRegion;
    private DragListener dragListener;

    public IMRecordVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMRecordVoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IMRecordVoiceView, defStyle, 0);
        try {
            // Multiplied by 1000 in initViews to give the bar's duration and maximum; the default
            // of 60 gives 60000.
            progressTime = typedArray.getInt(R.styleable.IMRecordVoiceView_progressTime, 60);
        } finally {
            typedArray.recycle();
        }
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_record_voice, this);
        progressBar = findViewById(R.id.ivp_record_view);
        volatilityView = findViewById(R.id.rvv_volatility);
        int targetTime = progressTime * 1000;
        progressBar.setDuration(targetTime);
        progressBar.setMaxProgress(targetTime);
        // The tick stops the waveform only when currentTime equals targetTime exactly.
        progressBar.setCountDownListener((progressBar, currentTime) -> onCountDownTick(targetTime, progressBar, currentTime));
    }

    private void onCountDownTick(int targetTime, SemicircleRectProgressBar progressBar, int currentTime) {
        if (currentTime == targetTime) {
            stopVolatility();
        }
    }

    private void moveTo(float x, float y) {
        setTranslationX(x);
        int parentWidth = ((View) getParent()).getWidth();
        int parentHeight = ((View) getParent()).getHeight();
        // The right-edge clamp runs in a posted runnable, so it re-reads the width at that later
        // time and only snaps if still past the edge.
        if (getTranslationX() >= parentWidth - getWidth()) {
            post(() -> {
                if (getTranslationX() >= parentWidth - getWidth()) {
                    setTranslationX(parentWidth - getWidth());
                }
            });
        }

        if (getTranslationX() <= 0) {
            setTranslationX(0F);
        }
        // y is clamped to the range 0 to parentHeight minus this view's height.
        if (y <= 0) {
            y = 0;
        } else if (y >= parentHeight - getHeight()) {
            y = parentHeight - getHeight();
        }

        setTranslationY(y);
    }

    public void onDealTouchEvent(MotionEvent eve) {
        switch (eve.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("IMRecordVoiceView", "onDealTouchEvent ACTION_DOWN");
                onActionDown(eve.getRawX(), eve.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                Log.d("IMRecordVoiceView", "onDealTouchEvent ACTION_UP");
                stopVolatility();
                multiTouching = false;
                startDrag = false;
                // 停止滑动 允许父布局拦截事件
                getParent().requestDisallowInterceptTouchEvent(false);
                float translationY = getTranslationY();
                Log.d("IMRecordVoiceView", "onTouchEvent: translationX:" + getTranslationX() + " translationY:" + translationY + " mMaxParentHeight:" + maxParentHeight + " mSafeRegionHeight:" + safeRegionHeight);
                if (dragListener != null) {
                    // Reports the region result for the final translation; finishDrag, by
                    // contrast, always reports true.
                    dragListener.onDragEnd(isInEndRegion(translationY));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d("IMRecordVoiceView", "onDealTouchEvent ACTION_CANCEL");
                finishDrag();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouching = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                multiTouching = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = eve.getRawX();
                float y = eve.getRawY();
                // lastTouch is not updated here, so the first single-finger move afterwards takes
                // its delta from the point before the second finger came down.
                if (multiTouching) {
                    return;
                }

                float deltaY = y - lastTouchY;
                float deltaX = x - lastTouchX;
                // Moves during the 30 ms before showAt runs are not applied; showAt then resets
                // the last point to the press position.
                if (getVisibility() == VISIBLE) {
                    handleMove(deltaY, deltaX);
                }
                lastTouchY = y;
                lastTouchX = x;
                break;
            }
            default:
                break;
        }
    }

    public void onActionDown(float x, float y) {
        setVisibility(INVISIBLE);
        // onDragStart fires once per drag even if several down events arrive before the drag ends.
        if (!startDrag) {
            startDrag = true;
            if (dragListener != null) {
                dragListener.onDragStart();
            }
        }
        // Arguments are passed as (y, x) to match showAt's parameter order.
        postDelayed(() -> showAt(y, x), 30);
    }

    private void showAt(float y, float x) {
        // The drag may have ended before this delayed placement ran.
        if (!startDrag) {
            return;
        }
        float parentHeight = ((View) getParent()).getHeight();
        float moveY;
        if (y < parentHeight) {
            // Lifts the panel above the finger by half the remaining space below it, then by half
            // the bar height; parent 1000, y 800, bar 100 gives 800 minus 100 minus 50, which is
            // 650.
            moveY = y - (parentHeight - y) / 2 - progressBar.getHeight() / 2f;
        } else {
            // A touch at or below the parent's height places the panel at the bottom.
            moveY = parentHeight - getHeight();
        }
        float moveX = x - getWidth() / 2f;
        initialWidth = getWidth();
        moveTo(moveX, moveY);
        setVisibility(VISIBLE);
        // Stops the parent from taking the following move events while the panel is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        multiTouching = false;
        lastTouchX = x;
        lastTouchY = y;
    }

    public void finishDrag() {
        stopVolatility();
        multiTouching = false;
        startDrag = false;
        // 停止滑动 允许父布局拦截事件
        getParent().requestDisallowInterceptTouchEvent(false);
        if (dragListener != null) {
            dragListener.onDragEnd(true);
        }
    }

    public boolean getStartDrag() {
        return startDrag;
    }

    private void handleMove(float deltaY, float deltaX) {
        float moveToY, moveToX;
        float trX = getTranslationX() + deltaX;
        float trY = getTranslationY() + deltaY;
        int parentWidth = ((View) getParent()).getWidth();
        maxParentHeight = ((View) getParent()).getHeight() - getHeight();

        int maxParentWidth = parentWidth - getWidth();
        if (trX <= 0) {
            moveToX = 0f;
        } else if (trX >= maxParentWidth) {
            moveToX = maxParentWidth;
            // The clamp to maxParentWidth is repeated after the current pass, in case the width
            // changes before then.
            snapToRightEdge();
        } else if (getTranslationX() == 0 && getWidth() < initialWidth) {
            moveToX = 0f;
        } else {
            moveToX = trX;
        }

        if (trY <= 0) {
            moveToY = 0f;
        } else if (trY < maxParentHeight) {
            moveToY = trY;
        } else {
            moveToY = maxParentHeight;
        }

        setTranslationX(moveToX);
        setTranslationY(moveToY);

        // On entering, the bar takes the end-region colour; on leaving, it goes back to the
        // activity theme colour.
        if (isInEndRegion(moveToY)) {
            if (!inEndRegion) {
                inEndRegion = true;
                progressBar.setBgColor(ContextCompat.getColor(getContext(), R.color.call_end_normal_background_color));
                if (dragListener != null) {
                    dragListener.onEnterEndRegion();
                }
            }
        } else {
            if (inEndRegion) {
                progressBar.setBgColor(ThemeManager.getInstance().getActivityTheme(getContext(), "IMRecordVoiceView.handlerMoveEvent").getThemeColor());
                if (dragListener != null) {
                    dragListener.onLeaveEndRegion();
                }
            }
            inEndRegion = false;
        }
    }

    private boolean isInEndRegion(float toY) {
        // True when the bar's top edge is above a line safeRegionHeight above the lowest position.
        // With parent 1000, panel 200, bar 100 and safe 300, the line is at 500 and progressTop is
        // toY minus 50. So the result is true for any toY below 550.
        float bottomEndLinePosition = maxParentHeight - safeRegionHeight;
        float progressTop = toY - (getHeight() - progressBar.getHeight()) / 2f;
        return bottomEndLinePosition > progressTop;
    }

    private void snapToRightEdge() {
        post(this::alignToRightEdge);
    }

    private void alignToRightEdge() {
        // The posted call may run after the view has left its parent.
        if (getParent() == null) {
            return;
        }
        setTranslationX(((View) getParent()).getWidth() - getWidth());
    }

    public void setSafeRegionHeight(int safeRegionHeight) {
        this.safeRegionHeight = safeRegionHeight;
    }

    public void setVolume(final int volume) {
        volatilityView.setVolume(volume);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void stopVolatility() {
        volatilityView.setStop(true);
    }

    public void setMaxVolume(float maxVolume) {
        volatilityView.setMaxVolume(maxVolume);
    }

    public interface DragListener {
        void onDragStart();

        void onDragEnd(boolean inEndRegion);

        void onEnterEndRegion();

        void onLeaveEndRegion();
    }

    public void setCurrentProgress(int currentProgress) {
        if (progressBar != null) {
            progressBar.setProgress(currentProgress);
        }
    }

    public void startProgress() {
        if (progressBar != null) {
            progressBar.start();
        }
    }

    public void stopProgress() {
        if (progressBar != null) {
            progressBar.stop();
        }
    }
}
