/*
 * Token-entry text field whose tokens are server members. Each member is shown as a chip: a
 * TextView inflated from item_span_view, labelled with the member's display name and given a
 * themed span background. It overrides two hooks of NoFocusTokenCompleteTextView. getViewForObject
 * builds the chip, and defaultObject maps typed text to a member through findMember, which returns
 * null here and is protected so a subclass can do the lookup.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.view.spantextview.NoFocusTokenCompleteTextView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

public class ServerMemberSearchTextView extends NoFocusTokenCompleteTextView {

    @Override
    protected View getViewForObject(Object object) {
        // The object is cast to ServerMember, so any other token type throws ClassCastException.
        return createMemberView((ServerMember) object);
    }

    @Override
    protected Object defaultObject(String completionText) {
        return findMember(completionText);
    }

    public ServerMemberSearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View createMemberView(ServerMember member) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        TextView view = (TextView) l.inflate(R.layout.item_span_view, (ViewGroup) getParent(), false);
        view.setText(member.getDisplayName());
        ViewCompat.setBackground(view, ThemeDrawables.createSpanTextBackground(getContext()));
        return view;
    }

    protected ServerMember findMember(String username) {
        return null;
    }
}
