package com.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * The settings screens' list row, declared in their preference XML.
 */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context) {
        super(context);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
