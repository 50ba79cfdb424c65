/*
 * Draws an incoming-call bar with answer, decline and optional camera-off answer buttons. Dragging
 * a button shrinks the bar toward one end, and a drag that gets close enough to the minimum length
 * reports a slide. onLayout runs setupSlide once to measure the full length and start the pulse
 * animation. onTouchDown pins the bar to one side and hides the other buttons, onTouchMove resizes
 * it, and onTouchUp either fires a SlideListener callback or starts stepLength, which grows the
 * bar back and then restores the buttons. All timing goes through one static main-thread Handler.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.conf.text.CircleButtonStyles;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

/**
 * Serves as both listeners for its own child buttons. Because onTouch always returns true, touches
 * never reach the buttons' own click handling, so onClick fires only through other click paths,
 * such as a key press on the focused button.
 */
public class CallIncomingSlideView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private CircleButton answerButton;
    private CircleButton declineButton;
    private CircleButton cameraOffButton;
    private SlideListener listener;

    private boolean horizontal;
    private boolean hasSubBtn;
    private int confirmDrawable;
    private int subConfirmDrawable;
    private int cancelDrawable;
    private int backgroundRes;

    // 滑动设置
    private int maxLength = -1; // 滑动轨道的长度，注意：当水平方向时，是宽度，垂直方向的时候，是高度
    private int trackSize; // size of track, when horizontal, it's height; when vertical, it's width;
    private int slideThreshold; // shortest track length while dragging the sub button
    private int currentLength; // current track length
    private int startMargin; // margin that keeps the track centred while one end is pinned

    private View animView;
    private View shortTrack;
    private SizeAnimator animator;
    /**
     * Static, so posts from every instance share one main-thread queue; removal works per
     * Runnable.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable lengthRunnable;
    private Runnable startAnimRunnable;

    /**
     * Set once setupSlide has run, so later layout passes do not re-measure or recreate the
     * animator.
     */
    private boolean initialized = false;
    /**
     * True between touch down and up; finishSlideIn checks it so a slide-back that ends mid-drag
     * does not re-show the buttons the drag hid.
     */
    private boolean pressed = false;
    /**
     * When true, the next pin recomputes startMargin from the parent size; resetLayout sets it
     * again.
     */
    private boolean needsMarginReset = true;
    /**
     * Raw screen coordinate on the drag axis at touch down, so offsets stay valid while the view
     * itself resizes and moves.
     */
    private int touchStartPos;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true keeps the whole gesture in this listener, so MOVE and UP follow the DOWN
        // that set up the drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(v, event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(v, event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(v, event);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Click callbacks are dropped when no listener is set, for example after release.
        if (listener == null) return;

        if (v == answerButton) {
           listener.onAnswerClick();
        } else if (v == declineButton) {
            listener.onDeclineClick();
        } else if (v == cameraOffButton) {
            listener.onAnswerCameraOffClick();
        }
    }

    public interface SlideListener {
        void onAnswerSlide();
        void onAnswerCameraOffSlide();
        void onDeclineSlide();

        void onAnswerClick();
        void onAnswerCameraOffClick();
        void onDeclineClick();
    }

    public void setCallback(SlideListener l) {
        this.listener = l;
    }

    public CallIncomingSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before inflating because initViews picks the layout and the button
     * drawables from them.
     */
    public CallIncomingSlideView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CallIncomingSlideView);
        // An orientation value of 0 means horizontal; any other value selects the vertical layout.
        horizontal = t.getInt(R.styleable.CallIncomingSlideView_orientation, 0) == 0;
        hasSubBtn = t.getBoolean(R.styleable.CallIncomingSlideView_hasSubBtn, false);
        // The default answer icon depends on hasSubBtn, so hasSubBtn must be read first.
        confirmDrawable = t.getResourceId(R.styleable.CallIncomingSlideView_confirmDrawable, hasSubBtn ? R.drawable.call_video_answer_state : R.drawable.call_voice_answer_state);
        subConfirmDrawable = t.getResourceId(R.styleable.CallIncomingSlideView_subConfirmDrawable, R.drawable.call_camera_off_answer_state);
        cancelDrawable = t.getResourceId(R.styleable.CallIncomingSlideView_cancelDrawable, R.drawable.call_decline_state);
        t.recycle();
    }

    private void initViews(Context context) {
        if (horizontal) {
            LayoutInflater.from(context).inflate(R.layout.call_incoming, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.call_incoming_land, this, true);
        }
        animView = findViewById(R.id.call_incoming_anim);
        shortTrack = findViewById(R.id.short_track);
        answerButton = (CircleButton) findViewById(R.id.call_answer);
        declineButton = (CircleButton) findViewById(R.id.call_decline);
        cameraOffButton = (CircleButton) findViewById(R.id.call_answer_camera_off);

        answerButton.setOnTouchListener(this);
        declineButton.setOnTouchListener(this);
        cameraOffButton.setOnTouchListener(this);

        answerButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        cameraOffButton.setOnClickListener(this);

        CircleButtonStyles.styleCallAnswer(answerButton, confirmDrawable);
        CircleButtonStyles.styleCallEnd(declineButton, cancelDrawable);
        CircleButtonStyles.styleIncomingAnswer(cameraOffButton, subConfirmDrawable);

        // Starts with the light background and records it in backgroundRes, which finishSlideIn
        // and camera-off drags reuse.
        setBackgroundStyle(true);

        if (!hasSubBtn) {
            cameraOffButton.setVisibility(View.GONE);
        }
        // Forces left-to-right layout so right-to-left locales do not mirror the children relative
        // to the fixed drag directions in onTouchMove.
        if (AndroidVersion.isApi17OrLater()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        FocusUtils.makeFocusable(answerButton);
        FocusUtils.requestFocusIfAllowed(answerButton);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupSlide();
    }

    /**
     * Stops the pulse animator, cancels a pending slide-back step and drops the listener, so slide
     * and click callbacks stop.
     */
    public void release() {
        if (animator != null) {
            animator.release();
            animator = null;
        }
        mainHandler.removeCallbacks(lengthRunnable);
        lengthRunnable = null;
        startAnimRunnable = null;
        listener = null;
    }

    /**
     * Only the default voice and video answer icons are swapped; a custom confirmDrawable is left
     * as is. confirmDrawable itself is not updated, so both checks compare against the drawable
     * set at construction or by setConfirmBtnImageResource.
     */
    public void setSubBtnEnable(boolean subBtnEnable) {
        this.hasSubBtn = subBtnEnable;
        if (subBtnEnable) {
            if (confirmDrawable == R.drawable.call_voice_answer_state) {
                answerButton.setImageResource(R.drawable.call_video_answer_state);
            }
            cameraOffButton.setVisibility(View.VISIBLE);
        } else {
            if (confirmDrawable == R.drawable.call_video_answer_state) {
                answerButton.setImageResource(R.drawable.call_voice_answer_state);
            }
            cameraOffButton.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the image reload when the id is unchanged.
     */
    public void setConfirmBtnImageResource(int resId) {
        if (confirmDrawable != resId) {
            confirmDrawable = resId;
            answerButton.setImageResource(confirmDrawable);
        }
    }

    public void setSubConfirmBtnImageResource(int resId) {
        if (subConfirmDrawable != resId) {
            subConfirmDrawable = resId;
            cameraOffButton.setImageResource(subConfirmDrawable);
        }
    }

    public void setCancelBtnImageResource(int resId) {
        if (cancelDrawable != resId) {
            cancelDrawable = resId;
            declineButton.setImageResource(cancelDrawable);
        }
    }

    public void setBackgroundStyle(boolean light) {
        if (light) {
            backgroundRes = R.drawable.call_incoming_slide_bg_light;
        } else {
            backgroundRes = R.drawable.call_incoming_slide_bg_dark;
        }
        setBackgroundResource(backgroundRes);
    }

    /**
     * Re-centres the bar and shows the buttons again. Setting needsMarginReset makes the next drag
     * recompute startMargin from the current parent size.
     */
    public void resetLayout() {
        needsMarginReset = true;
        centerLayout();
        answerButton.setVisibility(View.VISIBLE);
        declineButton.setVisibility(View.VISIBLE);
        cameraOffButton.setVisibility(hasSubBtn ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Starts the slide-back loop; each stepLength reschedules itself until the bar is back at
     * maxLength.
     */
    public void scheduleStep() {
        mainHandler.postDelayed(lengthRunnable, 10);
    }

    private void setupSlide() {
        if (initialized) return;

        // Lengths come from the first measurement of the full-size bar. When horizontal, the width
        // is the track length and the height the thickness; when vertical, the reverse.
        if (maxLength == -1) {
            maxLength = horizontal ? getMeasuredWidth() : getMeasuredHeight();
            trackSize = horizontal ? getMeasuredHeight() : getMeasuredWidth();
        }
        currentLength = maxLength;
        // With a sub button, the camera-off drag stops at a longer minimum. For example, trackSize
        // 100, gap 20 and margin 10 give 2*100 - 20 + 10 = 190.
        if (hasSubBtn) {
            slideThreshold = ( 2 * trackSize ) - getResources().getDimensionPixelOffset(R.dimen.call_incoming_gap_size)
                    + getResources().getDimensionPixelOffset(R.dimen.call_incoming_button_margin);
        } else {
            slideThreshold = trackSize;
        }

        animator = new SizeAnimator(trackSize, maxLength, 1000, horizontal);

        lengthRunnable = this::stepLength;
        startAnimRunnable = this::startAnimation;
        // The pulse animation first starts 100 ms after setup; later restarts come from
        // finishSlideIn.
        mainHandler.postDelayed(startAnimRunnable, 100);

        initialized = true;
    }

    private void stepLength() {
        // Grows by 25 px per 10 ms tick, clamped to maxLength. For example, going from 100 back to
        // 600 takes 20 ticks.
        currentLength = Math.min(currentLength + 25, maxLength);
        setLength(currentLength);
        if (currentLength != maxLength) {
            mainHandler.postDelayed(lengthRunnable, 10);
        } else {
            finishSlideIn();
        }
    }

    private void finishSlideIn() {
        // If a new drag began before the bar regrew, the buttons that drag hid stay hidden.
        if (pressed) return;

        answerButton.setVisibility(View.VISIBLE);
        answerButton.setEnabled(true);
        declineButton.setVisibility(View.VISIBLE);
        declineButton.setEnabled(true);
        cameraOffButton.setVisibility(hasSubBtn ? View.VISIBLE : View.GONE);
        cameraOffButton.setEnabled(hasSubBtn);
        setBackgroundResource(backgroundRes);
        // Undoes the camera-off drag, which moved the background from this view onto shortTrack.
        shortTrack.setBackgroundResource(0);
        // The pulse animation resumes 1 s after the bar is whole again.
        mainHandler.postDelayed(startAnimRunnable, 1000);
    }

    private void onTouchDown(View v, MotionEvent event) {
        touchStartPos = (int) (horizontal ? event.getRawX() : event.getRawY());
        pressed = true;
        v.setPressed(true);
        // Stops the pulse and cancels its pending start so it does not run during the drag.
        stopAnimation();
        // Each button pins the bar to its own edge, so the bar shrinks from the far end. Answer
        // and camera-off pin to the right (or top), and decline to the left (or bottom).
        if (v == answerButton) {
            alignAnswerSide();
            declineButton.setVisibility(View.GONE);
            cameraOffButton.setVisibility(View.GONE);
        } else if (v == declineButton) {
            alignDeclineSide();
            answerButton.setVisibility(View.GONE);
            cameraOffButton.setVisibility(View.GONE);
        } else if (v == cameraOffButton) {
            alignAnswerSide();
            // Camera-off keeps the answer button INVISIBLE rather than GONE, so its space stays in
            // the layout while shortTrack carries the background.
            answerButton.setVisibility(hasSubBtn ? View.INVISIBLE : View.GONE);
            declineButton.setVisibility(View.GONE);
            setBackgroundResource(0);
            shortTrack.setBackgroundResource(backgroundRes);
        }
    }

    private void onTouchMove(View v, MotionEvent event) {
        // Shortest allowed length: the thickness for answer and decline, slideThreshold for
        // camera-off.
        int maxSize = v == cameraOffButton ? slideThreshold : trackSize;
        int offset = horizontal ? (int) event.getRawX() - touchStartPos : (int) event.getRawY() - touchStartPos;
        // The sign is flipped so the shrinking direction counts as positive. Horizontally, that is
        // leftward for answer and camera-off and rightward for decline; vertically, downward for
        // answer and camera-off and upward for decline.
        offset = (horizontal == (v != declineButton)) ? -offset : offset;
        // Drags in the other direction are ignored, leaving the last length in place.
        if (offset >= 0) {
            // Clamps at maxSize. With maxLength 600 and maxSize 100, offset 200 gives length 400;
            // offset 550 would leave 50, so it is cut to 500, giving length 100.
            int currentOffset = maxLength - offset < maxSize ? maxLength - maxSize : offset;
            currentLength = maxLength - currentOffset;
            setLength(currentLength);
        }
    }

    private void onTouchUp(View v, MotionEvent event) {
        // Uses the same minimum as onTouchMove, so the release test matches the drag clamp.
        int maxSize = v == cameraOffButton ? slideThreshold : trackSize;
        pressed = false;
        v.setPressed(false);
        // A release more than 20 px above the minimum slides back. With maxSize 100, length 130
        // regrows, while 115 counts as a completed slide.
        if (currentLength > maxSize + 20) {
            scheduleStep();
        } else {
            if (listener != null) {
                if (v == answerButton) listener.onAnswerSlide();
                else if (v == declineButton) listener.onDeclineSlide();
                else if (v == cameraOffButton) listener.onAnswerCameraOffSlide();
                // A disabled button no longer receives this listener's touches, so one slide
                // cannot be reported twice; finishSlideIn enables it again.
                v.setEnabled(false);
            } else {
                // Without a listener, a full drag is not reported and the bar regrows.
                scheduleStep();
            }
        }
    }

    /**
     * Pins the bar's left (or bottom) edge at startMargin, the offset it had while centred at full
     * length, so the drag shrinks it from the opposite end.
     */
    private void alignDeclineSide() {
        computeStartMargin();
        LayoutParams params = (LayoutParams) getLayoutParams();
        clearLayoutRules(params);
        if (horizontal) {
            params.addRule(ALIGN_PARENT_LEFT);
            params.leftMargin = startMargin;
        } else {
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = startMargin;
        }
        setLayoutParams(params);
    }

    /**
     * Mirror of alignDeclineSide, pinning the right (or top) edge instead.
     */
    private void alignAnswerSide() {
        computeStartMargin();
        LayoutParams params = (LayoutParams) getLayoutParams();
        clearLayoutRules(params);
        if (horizontal) {
            params.addRule(ALIGN_PARENT_RIGHT);
            params.rightMargin = startMargin;
        } else {
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = startMargin;
        }
        setLayoutParams(params);
    }

    /**
     * Clears edge rules and margins first so no earlier pinning survives the centring.
     */
    private void centerLayout() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        clearLayoutRules(params);
        if (horizontal) {
            params.addRule(CENTER_HORIZONTAL);
        } else {
            params.addRule(CENTER_VERTICAL);
        }
        setLayoutParams(params);
    }

    /**
     * Resets the four parent-edge rules (a value of 0 removes a rule) and all margins; centring
     * rules are not touched here.
     */
    private void clearLayoutRules(LayoutParams p) {
        p.addRule(ALIGN_PARENT_LEFT, 0);
        p.addRule(ALIGN_PARENT_TOP, 0);
        p.addRule(ALIGN_PARENT_RIGHT, 0);
        p.addRule(ALIGN_PARENT_BOTTOM, 0);
        p.leftMargin = 0;
        p.topMargin = 0;
        p.rightMargin = 0;
        p.bottomMargin = 0;
    }

    private void computeStartMargin() {
        // Runs once per reset and needs a parent. For example, a 1080 px parent and a 600 px bar
        // give (1080 - 600) / 2 = 240.
        if (needsMarginReset && getParent() != null) {
            needsMarginReset = false;
            int parentSize = horizontal ? ((ViewGroup)getParent()).getWidth() : ((ViewGroup)getParent()).getHeight();
            startMargin = (parentSize - maxLength) / 2;
        }
    }

    /**
     * Changes only the size along the drag axis; setLayoutParams requests a new layout.
     */
    private void setLength(int length) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (horizontal) {
            params.width = length;
        } else {
            params.height = length;
        }
        setLayoutParams(params);
    }

    private void startAnimation() {
        if (animator != null) {
            animator.start(animView, SizeAnimator.UNSET);
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.stop();
        }
        mainHandler.removeCallbacks(startAnimRunnable);
    }

}
