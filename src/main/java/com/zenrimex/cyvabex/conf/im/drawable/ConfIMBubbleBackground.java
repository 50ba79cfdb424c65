package com.zenrimex.cyvabex.conf.im.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The filled bubble behind a conference chat message, each corner with its own radius in px.
 */
public class ConfIMBubbleBackground {

    public static Drawable create(float topLeft, float topRight, float bottomLeft, float bottomRight, int color) {
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(color);
        bubble.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        return bubble;
    }
}
