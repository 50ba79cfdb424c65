/*
 * Adds a settable title colour to a check box row, applied on each bind after the default binding.
 */
package com.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * A check box row whose title colour can be set; the colour is applied on every bind.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {
    private int titleColor;

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleColor(int color) {
        titleColor = color;
        // Triggers a rebind so the new colour shows on the visible row.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // Zero means no colour was set, so the theme's colour stays. The same check means fully
        // transparent (0) can never be chosen.
        if (title != null && titleColor != 0) {
            title.setTextColor(titleColor);
        }
    }
}
