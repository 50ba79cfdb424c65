/*
 * Keeps the chosen objects in a list and mirrors them in the text as one comma per object, each
 * covered by a TokenSpan that draws the subclass's view. refreshText rebuilds the text from the
 * list. The text watcher works the other way: it removes every object whose span is gone or empty
 * and reports each through removePerson. Because of that, refreshText must follow addPerson before
 * the text changes again, or the watcher drops the new object for lacking a chip.
 */
package com.zenrimex.cyvabex.view.spantextview;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field that shows the chosen objects as chips, each the view a subclass makes for it, and
 * after them the text being typed. Deleting a chip's character removes its object and tells the
 * listener.
 */
public abstract class NoFocusTokenCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Told when an object leaves the field, by removePerson or by the user deleting its chip.
     */
    public interface TokenListener {
        void onTokenRemoved(Object object);
    }

    private final List<Object> objects = new ArrayList<>();
    private TokenListener tokenListener;
    /**
     * Set while refreshText replaces the text, so the watcher doesn't prune objects during the
     * swap.
     */
    private boolean rebuilding;

    public NoFocusTokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tokenizer is given the comma, the same character each chip is written on.
        setTokenizer(new SeparatorTokenizer(new char[]{','}));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!rebuilding) {
                    dropDeletedTokens(s);
                }
            }
        });
    }

    protected abstract View getViewForObject(Object object);

    protected abstract Object defaultObject(String completionText);

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void addPerson(Object object) {
        // Null and objects already present by equals are ignored; no chip appears until
        // refreshText runs.
        if (object != null && !objects.contains(object)) {
            objects.add(object);
        }
    }

    public void removePerson(Object object) {
        if (objects.remove(object) && tokenListener != null) {
            tokenListener.onTokenRemoved(object);
        }
    }

    public List<Object> getObjects() {
        return new ArrayList<>(objects);
    }

    /**
     * The text typed after the last chip, trimmed.
     */
    public String getTypedText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        int end = 0;
        // The last span end marks where typing begins, and with no chips it stays 0. For chips A
        // and B and typed "jo", the text is comma, space, comma, space, "jo"; the last span ends
        // at 3 and the result is "jo".
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        return text.subSequence(end, text.length()).toString().trim();
    }

    /**
     * Writes one chip per object, then the typed text, and puts the cursor at the end.
     */
    public void refreshText() {
        String typed = getTypedText();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0 or less, so the screen width is passed to the spans
        // instead.
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Object object : objects) {
            int start = builder.length();
            builder.append(',');
            // Exclusive on both sides, so text typed at a chip's edge is not absorbed into it, and
            // deleting the comma leaves the span empty.
            builder.setSpan(new TokenSpan(getViewForObject(object), width, object), start, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        builder.append(typed);
        rebuilding = true;
        setText(builder);
        rebuilding = false;
        setSelection(builder.length());
    }

    private void dropDeletedTokens(Editable text) {
        List<Object> present = new ArrayList<>();
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            // A span whose character was deleted remains with zero length; it is removed, and its
            // object is treated as gone.
            if (text.getSpanEnd(span) > text.getSpanStart(span)) {
                present.add(span.object);
            } else {
                text.removeSpan(span);
            }
        }
        // Iterates over a copy because removePerson changes objects.
        for (Object object : new ArrayList<>(objects)) {
            if (!present.contains(object)) {
                removePerson(object);
            }
        }
    }

    private static class TokenSpan extends ViewReplacementSpan {
        private final Object object;

        TokenSpan(View view, int parentWidth, Object object) {
            super(view, parentWidth);
            this.object = object;
        }
    }
}
