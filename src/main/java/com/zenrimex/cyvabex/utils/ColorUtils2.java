package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

/**
 * Colours and resources taken from the current theme's attributes.
 */
public class ColorUtils2 {

    /**
     * The colour a theme attribute points to; a colour state list gives its default colour.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * A colour given either as a colour resource or as a theme attribute.
     */
    public static int getColor(Context context, int id) {
        String type;
        try {
            type = context.getResources().getResourceTypeName(id);
        } catch (Resources.NotFoundException e) {
            type = null;
        }
        if ("attr".equals(type)) {
            return getAttrColor(context, id);
        }
        return ContextCompat.getColor(context, id);
    }

    /**
     * The resource (e.g. a drawable) a theme attribute points to, or 0.
     */
    public static int getResourceId(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getResourceId(0, 0);
        } finally {
            array.recycle();
        }
    }
}
