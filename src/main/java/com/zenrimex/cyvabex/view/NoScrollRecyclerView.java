/*
 * Puts the RecyclerView's own touch handling behind one flag that is checked on every touch event.
 */
package com.zenrimex.cyvabex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view whose scrolling by touch can be turned off; scrollToPosition still works.
 */
public class NoScrollRecyclerView extends RecyclerView {
    private boolean scrollEnabled = true;

    public NoScrollRecyclerView(Context context) {
        super(context);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, touches are never intercepted, so child items still get them. The
        // short-circuit also keeps super from tracking the gesture.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the event unconsumed, so it goes back up to the
        // parent.
        return scrollEnabled && super.onTouchEvent(event);
    }
}
