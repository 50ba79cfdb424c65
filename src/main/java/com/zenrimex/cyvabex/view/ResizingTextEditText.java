/*
 * EditText that shrinks its font so the current text fits on one line of the available width,
 * never going below a minimum size. The starting text size is taken as the maximum. The
 * resizing_text_min_size attribute gives the minimum and defaults to that maximum, which turns
 * shrinking off. Resizing runs after every text change and every size change, so it catches up
 * once layout gives the view a width.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.cyvabex.R;

public class ResizingTextEditText extends AppCompatEditText {

    /**
     * Text size in pixels read at construction; every resize starts from this value.
     */
    private final int textSize;
    private final int minTextSize;

    public ResizingTextEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        textSize = (int) getTextSize();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ResizingText);
        minTextSize = (int) attributes.getDimension(R.styleable.ResizingText_resizing_text_min_size, textSize);
        attributes.recycle();
    }


    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs after the new text is in place, so the measurement sees the edited content.
        resizeText(this, textSize, minTextSize);
    }


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(this, textSize, minTextSize);
    }

    /**
     * Resets to the maximum size before measuring so the font can grow back when text is deleted.
     * It then scales linearly by available/text width: 200 px available and 400 px of text at 40
     * px give ratio 0.5 and size 20, clamped to the minimum. Empty text measures 0, so the ratio
     * is infinite and the size stays at maximum.
     */
    private void resizeText(final TextView view, final int maxTextSize, final int minTextSize) {
        final Paint textViewPaint = view.getPaint();
        int availableWidth = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        // Width is zero before layout; onSizeChanged calls this again once a width exists.
        if (availableWidth <= 0) {
            // NOTE: View layout not completed, run resize later
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        float textWidth = textViewPaint.measureText(view.getText().toString());
        float ratio = availableWidth / textWidth;
        if (ratio <= 1.0f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, maxTextSize * ratio));
        }
    }

}
