/*
 * Preference category that always inflates preference_category_with_divider and reads a
 * dividerVisible flag from XML, then shows or hides the divider and the title each time it is
 * bound. Each shorter constructor calls the next longer one with null or 0 for the missing
 * arguments, so all setup happens in the four-argument constructor.
 */
package com.zenrimex.cyvabex.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.cyvabex.R;

public class CommonPreferenceCategory extends PreferenceCategory {
    /**
     * This is false when the XML does not set the attribute, and it is read only once, at
     * construction.
     */
    private boolean dividerVisible;

    public CommonPreferenceCategory(Context context) {
        this(context, null);
    }

    public CommonPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CommonPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every instance uses this layout, whatever layout the XML or the style asks for, because
        // it is set after the superclass constructor.
        setLayoutResource(R.layout.preference_category_with_divider);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonPreferenceCategory);
        dividerVisible = typedArray.getBoolean(R.styleable.CommonPreferenceCategory_dividerVisible, false);
        // The TypedArray must be recycled after reading; the value is already copied into
        // dividerVisible.
        typedArray.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The bound layout must contain R.id.divider and android.R.id.title, or findViewById
        // returns null and this throws. The title is hidden when getTitle() is null or empty.
        holder.itemView.findViewById(R.id.divider).setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        ((TextView) holder.itemView.findViewById(android.R.id.title)).setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);
    }
}
