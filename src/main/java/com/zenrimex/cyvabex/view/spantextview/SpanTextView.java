/*
 * Token-completion text view that shows each completed object as a chip. getViewForObject casts
 * the object to Person, and createPersonView inflates a TextView with a themed background that
 * shows the display name. defaultObject hands typed text to parsePersonFromText, which returns
 * null here; that method is protected, so a subclass can replace it.
 */
package com.zenrimex.cyvabex.view.spantextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.zenrimex.cyvabex.model.Person;

public class SpanTextView extends NoFocusTokenCompleteTextView {

    @Override
    protected View getViewForObject(Object person) {
        // Any object that is not a Person throws ClassCastException here.
        return createPersonView((Person) person);
    }

    @Override
    protected Object defaultObject(String completionText) {
        return parsePersonFromText(completionText);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View createPersonView(final Person p) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the parent only supplies layout params and adding the view is
        // left to the caller.
        TextView view = (TextView) l.inflate(R.layout.item_span_view, (ViewGroup) getParent(), false);
        ViewCompat.setBackground(view, ThemeDrawables.createSpanTextBackground(getContext()));
        view.setText(p.getDisplayName());
        return view;
    }

    protected Person parsePersonFromText(String text) {
        return null;
    }
}
