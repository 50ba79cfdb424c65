/*
 * Sizes the colour-bar area from the aspect ratio of the color_bar_1 drawable and routes touches
 * to a LinearRectColorSelectFrame kept as its first child while that frame is visible. While the
 * frame is visible, the first intercepted event sets forwarding, sends a synthetic event with the
 * same action through dispatchTouchEvent and takes over the gesture. onTouchEvent then passes each
 * event to the frame until an up or cancel clears forwarding. While forwarding is set,
 * interception falls back to the default.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.utils.DensityUtils;
import com.cyvabex.R;

/**
 * 主要用于处理滑动事件
 */
public class ColorSelectRelativeLayout extends RelativeLayout {
    /**
     * 32dp per swatch, the same size LinearRectColorSelectFrame uses; the measure formula counts
     * nine of them.
     */
    private int itemSize = DensityUtils.dpToPx(getContext(), 32);
    boolean forwarding;
    private int bitmapWidth, bitmapHeight;

    public ColorSelectRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取原始图片大小比例，用于高度的测量
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read; no pixel data is decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.color_bar_1, options);
        bitmapWidth = options.outWidth;
        bitmapHeight = options.outHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Subtracts two side gaps of (width - 9 items) / 6 each, the same padding
        // LinearRectColorSelectFrame applies. For example, width 1080 with 96px items gives
        // (1080-864)/6 = 36, so realWidth = 1080-72 = 1008.
        int realWidth = MeasureSpec.getSize(widthMeasureSpec) - (MeasureSpec.getSize(widthMeasureSpec) - itemSize * 9) / 6 * 2;
        int height = realWidth * bitmapHeight / bitmapWidth;
        // Forces this exact height whatever height spec the parent passed; the height follows the
        // bitmap's aspect ratio over the padded width.
        int realHeightMeaSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, realHeightMeaSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View view = getChildAt(0);
        if (view instanceof LinearRectColorSelectFrame) {
            LinearRectColorSelectFrame colorSelectFrame = (LinearRectColorSelectFrame) view;
            if (!forwarding && colorSelectFrame.getVisibility() == View.VISIBLE) {
                // Set before dispatching, so if the synthetic event reaches this method again it
                // takes the default branch.
                forwarding = true;
                int action = ev.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP: {
                        long now = SystemClock.uptimeMillis();
                        // Synthetic event with the current action at (0,0), marked as coming from
                        // a touchscreen.
                        MotionEvent motionEvent = MotionEvent.obtain(now, now, action, 0, 0, 0);
                        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                        dispatchTouchEvent(motionEvent);
                    }
                    break;
                }

                // Returning true takes the gesture from the children, so the events that follow
                // arrive at this layout's onTouchEvent.
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View view = getChildAt(0);
        if (view instanceof LinearRectColorSelectFrame && forwarding) {
            LinearRectColorSelectFrame colorSelectFrame = (LinearRectColorSelectFrame) view;
            if (colorSelectFrame.getVisibility() == View.VISIBLE) {
                // Calls the frame's handler directly instead of dispatching through the view tree.
                colorSelectFrame.onTouchEvent(ev);

                int action = ev.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clears forwarding at the end of the gesture, so the next gesture is
                        // intercepted again.
                        forwarding = false;
                }
            }
        }

        return super.onTouchEvent(ev);
    }
}
