/*
 * Link movement method that runs a ClickableSpan only when the finger lifts within 500 ms of
 * touching it. On touch-down it selects the span and records the time. Touches outside links clear
 * the selection and go on to LinkMovementMethod. One lazily created instance is shared through
 * getInstance, so lastClickTime is shared by every TextView that uses it.
 */
package com.zenrimex.cyvabex.fix;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class DebouncedLinkMovementMethod extends LinkMovementMethod {

    private long lastClickTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Removing the padding and adding the scroll puts the touch point in layout
            // coordinates, so the offset found is the character under the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Example: a down at 1000 ms and an up at 1300 ms is 300 ms, so the click
                    // fires. An up at 1700 ms fires nothing, but the event is still consumed. Only
                    // the first span at the offset is clicked.
                    if ((System.currentTimeMillis() - lastClickTime) < 500) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        // Moves, cancels and touches away from links are handled by the base class.
        return super.onTouchEvent(widget, buffer, event);
    }

    private static class SingletonHolder {
        private static final DebouncedLinkMovementMethod INSTANCE = new DebouncedLinkMovementMethod();
    }

    public static DebouncedLinkMovementMethod getInstance() {
        return DebouncedLinkMovementMethod.SingletonHolder.INSTANCE;
    }
}
