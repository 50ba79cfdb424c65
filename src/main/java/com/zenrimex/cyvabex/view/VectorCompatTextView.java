package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose side icons may be vector drawables on every Android version, and whose
 * icons can be tinted together.
 */
public class VectorCompatTextView extends AppCompatTextView {

    public VectorCompatTextView(Context context) {
        super(context);
    }

    public VectorCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VectorCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable load(int resId) {
        return resId == 0 ? null : AppCompatResources.getDrawable(getContext(), resId);
    }

    /**
     * Sets the icon before the text (right of it in right-to-left layouts); 0 removes it.
     */
    public void setVectorDrawableStart(int resId) {
        setDrawableStart(load(resId));
    }

    public void setDrawableStart(Drawable drawable) {
        Drawable[] current = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, current[1], current[2], current[3]);
    }

    /**
     * Sets the icon on the left whatever the layout direction; 0 removes it.
     */
    public void setVectorDrawableLeft(int resId) {
        Drawable[] current = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(load(resId), current[1], current[2], current[3]);
    }

    public void setIconColor(int color) {
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color));
    }

    /**
     * Sets the icon after the text (left of it in right-to-left layouts); 0 removes it.
     */
    public void setVectorDrawableEnd(int resId) {
        Drawable[] current = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(current[0], current[1], load(resId), current[3]);
    }
}
