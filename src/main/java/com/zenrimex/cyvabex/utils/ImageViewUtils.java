package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cyvabex.R;

public class ImageViewUtils {

    /**
     * Gives a pick mark its two looks: the checked mark while the view is selected, the empty one
     * otherwise.
     */
    public static void setupSelector(ImageView imageView) {
        Context context = imageView.getContext();
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected},
                ContextCompat.getDrawable(context, R.drawable.checked_btn_multi_checkable));
        drawable.addState(new int[0],
                ContextCompat.getDrawable(context, R.drawable.unchecked_btn_multi_checkable));
        imageView.setImageDrawable(drawable);
    }
}
