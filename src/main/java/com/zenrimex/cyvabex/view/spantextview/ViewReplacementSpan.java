/*
 * Replacement span that draws an Android View in place of a range of text. The view gets
 * wrap-content layout params and is measured and laid out on the first getSize or draw call. Later
 * calls reuse that result, so later changes to the view's content are not re-measured. getSize
 * reports the view's width and sets font metrics so the view's baseline sits on the text baseline.
 */
package com.zenrimex.cyvabex.view.spantextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class ViewReplacementSpan extends android.text.style.ReplacementSpan {

    protected View view;
    /**
     * Upper bound for the view's measured width, applied as an AT_MOST spec.
     */
    private int width;
    private boolean laidOut;

    public ViewReplacementSpan(View view, int parentWidth) {
        this.width = parentWidth;
        this.view = view;
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // Measures and lays out the view once, at most the given width wide
    private void layoutView() {
        if (!laidOut) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            laidOut = true;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        layoutView();
        canvas.save();
        // Moves the canvas to the span's left edge and the line top, so the view draws from its
        // own origin.
        canvas.translate(x, top);
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        layoutView();

        if (fm != null) {
            int viewHeight = view.getMeasuredHeight();
            int dueAscent = view.getBaseline();
            // getBaseline returns -1 for a view with no baseline, and then the whole height goes
            // above the text baseline. Example: height 40 with baseline 30 gives ascent -30 and
            // descent 10; with no baseline it gives -40 and 0.
            if (dueAscent == -1) {
                dueAscent = viewHeight;
            }
            fm.ascent = fm.top = -dueAscent;
            fm.descent = fm.bottom = viewHeight - dueAscent;
        }

        // The view was laid out from 0, so its right edge equals its measured width.
        return view.getRight();
    }
}
