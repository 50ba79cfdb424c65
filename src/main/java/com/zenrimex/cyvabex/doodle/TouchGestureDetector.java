/*
 * Turns single-finger touch events into GestureListener calls: onStart when the finger goes down,
 * onMove when it has moved more than 4 px on either axis since the last reported point, then onTap
 * or a final onMove followed by onFinish when it lifts. The mode field holds 1 while such a stroke
 * is active. A second finger or a cancel ends the stroke early, and after that the rest of the
 * gesture is ignored until the next first-finger down.
 */
package com.zenrimex.cyvabex.doodle;

import android.view.MotionEvent;

public class TouchGestureDetector {

    private GestureListener listener;
    private int mode;// 0 == NONE, 1 == DRAG（第一根手指按下且未抬起）

    private float lastX;
    private float lastY;
    private float startX;
    private float startY;

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * A mode other than 0 or 1 set here stops onTouchDown from starting a stroke and makes
     * onTouchUp do nothing but reset the last point.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index, so a second finger lands on ACTION_POINTER_DOWN
        // whichever pointer it is; other actions such as ACTION_POINTER_UP are ignored. Returning
        // true keeps the rest of the gesture coming to this detector.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke ends as if the finger lifted where the gesture was cut off.
                onTouchUp(event);
                break;
        }
        return true;
    }

    public static boolean isBeyondSlop(float sx, float sy, float ex, float ey) {
        return isBeyondThreshold(sx, sy, ex, ey, 4f);// 4f 用于滑动的判断阈值
    }

    private static boolean isBeyondThreshold(float sx, float sy, float ex, float ey, float threshold) {
        // Each axis is checked on its own: from (0,0), (3,3) is within slop, while (5,0) is beyond
        // it.
        return Math.abs(sx - ex) > threshold || Math.abs(sy - ey) > threshold;
    }

    // 第一根手指按下
    private void onTouchDown(MotionEvent event) {
        lastX = startX = event.getX();
        lastY = startY = event.getY();
        if (mode == 0) {
            mode = 1;// drag
        }
        // onStart fires only when the mode became or already was 1.
        if (listener != null && mode == 1) {
            listener.onStart(startX, startY);
        }
    }

    // 其它手指按下
    private void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() <= 1) {
            return;
        }
        if (mode == 1) {
            // Ending here sets mode 0, so later moves are dropped and the eventual ACTION_UP
            // returns early in case 0.
            onTouchUp(event);
        }
    }

    // 第一根手指滑动
    private void onTouchMove(MotionEvent event) {
        // getX and getY read pointer index 0, the first finger.
        float x = event.getX();
        float y = event.getY();
        if (mode == 1) {
            if (isBeyondSlop(lastX, lastY, x, y)) {
                if (listener != null) {
                    listener.onMove(lastX, lastY, x, y);
                }
                // The last point moves only when a move is reported, so small steps add up: two 3
                // px steps report once, at 6 px.
                lastX = x;
                lastY = y;
            }
        }
    }

    // 第一根手指抬起
    private void onTouchUp(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (mode) {
            case 0:
                // no work
                return;
            case 1:
                if (listener != null) {
                    // The tap test compares the lift point with the start point, so a stroke that
                    // ends within 4 px of where it began ends with onTap even after earlier onMove
                    // calls. Otherwise a final onMove goes from the last reported point to the
                    // lift point.
                    if (isBeyondSlop(x, y, startX, startY)) {
                        listener.onMove(lastX, lastY, x, y);
                    } else {
                        listener.onTap(x, y);
                    }
                    listener.onFinish();
                }
                mode = 0;
                break;
            default:
                break;
        }
        // Only the last point is cleared; the start point keeps its value until the next down.
        lastX = 0;
        lastY = 0;
    }

    public interface GestureListener {
        void onTap(float x, float y);
        void onStart(float x, float y);
        void onMove(float fx, float fy, float x, float y);
        void onFinish();
    }
}
