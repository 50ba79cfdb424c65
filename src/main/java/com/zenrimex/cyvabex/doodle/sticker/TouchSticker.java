/*
 * Turns the touch stream forwarded by StickerView into moves, pinch scaling and twist rotation of
 * the inherited matrix, and reports results on RxBus. A one-finger drag translates by the finger's
 * movement and marks the sticker focused while the finger is inside the delete rectangle. Once a
 * second finger lands, moves scale by the change in finger distance and rotate by the change in
 * angle of the line between the fingers. On release it posts a remove event if focused, otherwise
 * an add event with the current totals, then a touch-up event, and resets gesture state.
 */
package com.zenrimex.cyvabex.doodle.sticker;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.zenrimex.cyvabex.rx.RxBus;

public class TouchSticker extends Sticker {

    /**
     * Finger spacing at the previous two-finger step, the divisor for the next scale ratio.
     */
    private float previousDistance;
    private PointF lastTouch = new PointF();
    private PointF lastVector = new PointF();
    private PointF pointerVector = new PointF();
    private PointF firstPointer = new PointF();
    private PointF secondPointer = new PointF();

    public TouchSticker(int stickerId, String name, String key, Bitmap bitmap) {
        super(stickerId, name, key, bitmap);
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                kind = 1;
                lastTouch.set(event.getX(), event.getY());
                setShowOverlay(true);
                RxBus.getInstance().post(new StickerTouchEvent(MotionEvent.ACTION_DOWN));
                break;
            case MotionEvent.ACTION_UP:
                setShowOverlay(false);
                if (isFocused()) {
                    RxBus.getInstance().post(new StickerRemoveEvent(getStickerId()));
                } else {
                    RxBus.getInstance().post(new StickerAddEvent(getStickerId(), getName(), getKey(),
                            getTranslateX(), getTranslateY(), getScale(), getRotation()));
                }
                RxBus.getInstance().post(new StickerTouchEvent(MotionEvent.ACTION_UP));
                resetTouchState();
                break;
            case MotionEvent.ACTION_MOVE:
                if (kind == 1) {
                    RectF rectF = StickerManager.getInstance().getDeleteBounds();
                    setFocused(rectF.contains(event.getX(), event.getY()));
                    if (isFocused()) {
                        StickerManager.getInstance().startVibrate();
                    } else {
                        StickerManager.getInstance().stopVibrate();
                    }
                    // From (100, 200) to (130, 190) the sticker moves by (30, -10).
                    float deltaX = event.getX() - lastTouch.x;
                    float deltaY = event.getY() - lastTouch.y;
                    translate(deltaX, deltaY);
                    lastTouch.set(event.getX(), event.getY());
                }
                // Kind stays 2 if a finger lifts; with one pointer this block is skipped, and the
                // drag branch no longer runs either.
                if (kind == 2 && event.getPointerCount() == 2) {
                    firstPointer.set(event.getX(0), event.getY(0));
                    secondPointer.set(event.getX(1), event.getY(1));
                    float currentDistance = distance(firstPointer, secondPointer);
                    // Spacing growing from 100 to 120 calls scaleBy(1.2).
                    scaleBy(currentDistance / previousDistance);
                    previousDistance = currentDistance;

                    pointerVector.set(firstPointer.x - secondPointer.x, firstPointer.y - secondPointer.y);
                    // From (100, 0) to (0, 100) the step is 90 degrees. Angles are not wrapped, so
                    // crossing the ±180° line gives about -358°, which turns the matrix like +2°
                    // but adds -358 to the rotation total.
                    rotateBy(angleBetween(lastVector, pointerVector));
                    lastVector.set(pointerVector.x, pointerVector.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    kind = 2;
                    firstPointer.set(event.getX(0), event.getY(0));
                    secondPointer.set(event.getX(1), event.getY(1));
                    // The baseline is set here so the first move measures change from where the
                    // fingers landed.
                    previousDistance = distance(firstPointer, secondPointer);
                    lastVector.set(firstPointer.x - secondPointer.x, firstPointer.y - secondPointer.y);
                }
                break;
        }
    }

    private float distance(PointF start, PointF end) {
        float dx = start.x - end.x;
        float dy = start.y - end.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle from v1 to v2 in degrees, computed as the difference of their atan2 headings.
     */
    private float angleBetween(PointF v1, PointF v2) {
        float angle1 = (float) Math.atan2(v1.y, v1.x);
        float angle2 = (float) Math.atan2(v2.y, v2.x);
        return (float) Math.toDegrees(angle2 - angle1);
    }

    private void resetTouchState() {
        lastTouch.set(0, 0);
        lastVector.set(0, 0);
        pointerVector.set(0, 0);
        firstPointer.set(0, 0);
        secondPointer.set(0, 0);
        previousDistance = 0;
        // Kind 0 makes later move events change nothing until the next down.
        kind = 0;
    }
}
