/*
 * Draws an image span centered vertically on the surrounding text and reports font metrics sized
 * to the image, so the line grows to fit it. getSize() gives the width and reshapes the metrics,
 * and draw() moves the canvas so the drawable's bounds sit around the text's middle.
 */
package com.zenrimex.cyvabex.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * <pre>
 *     desc   : 文字居中图片
 * </pre>
 */

@SuppressWarnings("unused")
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        // image to draw
        Drawable drawable = getDrawable();
        // font metrics of text to be replaced
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The text's middle is the baseline y plus half of ascent plus descent. Subtracting half
        // the drawable height puts the drawable's middle there. Example: y 100, ascent -40,
        // descent 10, drawable bottom 30 gives (200 - 30) / 2 - 15 = 70, so the image spans 70 to
        // 100 around 85.
        int transY = (y + y + fontMetricsInt.descent + fontMetricsInt.ascent) / 2 -
                drawable.getBounds().bottom / 2;
        // save and restore undo the translation, so later drawing on the same canvas is not
        // shifted.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // fm is null when only the width is wanted.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int halfDrHeight = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = fontHeight / 4;
            // The metrics span exactly the drawable height, raised by a quarter of the font
            // height. Example: a 40 px image with a 48 px font gives half 20 and quarter 12, so
            // ascent -32 and descent 8.
            int descent = halfDrHeight - quarterFontHeight;
            fm.ascent = -(halfDrHeight + quarterFontHeight);
            fm.top = fm.ascent;
            fm.bottom = descent;
            fm.descent = descent;
        }

        // The right edge of the bounds is used as the width, which matches it when the bounds
        // start at 0.
        return rect.right;
    }
}
