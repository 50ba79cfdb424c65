package com.cyvabex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.cyvabex.R;
import com.zenrimex.cyvabex.theme.ThemeConfig;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * Plain shape backgrounds in given or theme colours; the theme colours themselves come from
 * ThemeDrawables and ThemeManager.
 */
public class ColorUtils {

    @ColorInt
    public static int getPressedColor(Context context) {
        return ThemeDrawables.getPressedColor(context, ThemeDrawables.getPressedAlpha(context));
    }

    @ColorInt
    public static int getRippleColor(Context context) {
        return ThemeDrawables.getMediumPressedColor(context);
    }

    public static int themeColorRes(Context context) {
        return R.color.jt_primary;
    }

    @ColorInt
    public static int resolveColorRes(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    private static GradientDrawable shape(float radius, @ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A rounded shape in color that shows rippleColor when pressed.
     */
    public static Drawable createRippleBackground(Context context, int radius, @ColorInt int color,
                                                  @ColorInt int rippleColor) {
        GradientDrawable mask = shape(radius, Color.WHITE);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), shape(radius, color), mask);
    }

    /**
     * A rounded shape filled with fillColor and outlined strokeWidth wide in strokeColor, with a
     * pressed ripple in rippleColor.
     */
    public static Drawable roundRectDrawable(Context context, int radius, int strokeWidth,
                                             @ColorInt int fillColor, @ColorInt int rippleColor,
                                             @ColorInt int strokeColor) {
        GradientDrawable content = shape(radius, fillColor);
        content.setStroke(strokeWidth, strokeColor);
        return new RippleDrawable(ColorStateList.valueOf(ThemeDrawables.withAlpha(rippleColor, 0.2f)), content,
                shape(radius, Color.WHITE));
    }

    /**
     * A rounded shape in the window background colour.
     */
    public static Drawable roundRect(Context context, int radius) {
        return shape(radius, ContextCompat.getColor(context, R.color.white));
    }

    /**
     * A circle of the given diameter in a light pressed grey, with a ripple.
     */
    public static Drawable createCircleBackground(Context context, int size) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setSize(size, size);
        circle.setColor(ThemeDrawables.getLightPressedColor(context));
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        mask.setColor(Color.WHITE);
        return new RippleDrawable(ColorStateList.valueOf(getRippleColor(context)), circle, mask);
    }

    /**
     * A fully rounded background in color with a pressed ripple.
     */
    public static Drawable createBackground(Context context, @ColorInt int color) {
        return createRippleBackground(context, DensityUtils.dpToPx(context, 8f), color, getRippleColor(context));
    }

    public static Drawable createButtonBackground(Context context) {
        return createRippleBackground(context, 10000, ThemeDrawables.getThemeColor(context), getRippleColor(context));
    }

    private static ThemeConfig theme(Context context) {
        return ThemeManager.getInstance().getActivityTheme(context, "ColorUtils");
    }

    /**
     * Bubble of the user's own messages.
     */
    public static Drawable getPrimaryBubble(Context context) {
        return shape(DensityUtils.dpToPx(context, 16f), theme(context).getOutgoingBubbleColor());
    }

    /**
     * Bubble of the other side's messages.
     */
    public static Drawable getSecondaryBubble(Context context) {
        return shape(DensityUtils.dpToPx(context, 16f), theme(context).getIncomingBubbleColor());
    }

    /**
     * The theme's background picture, or its list section colour when it has none.
     */
    public static Drawable getBackgroundDrawable(Activity activity) {
        ThemeConfig config = theme(activity);
        int res = config.getBackgroundThumbnail();
        if (res != 0) {
            return ContextCompat.getDrawable(activity, res);
        }
        return new ColorDrawable(config.getListSectionColor());
    }

    /**
     * The HSV value (0..1) of the colour.
     */
    public static float getBrightness(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    /**
     * The same colour and alpha with its HSV value set to brightness, clamped to 0..1.
     */
    @ColorInt
    public static int setBrightness(@ColorInt int color, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, brightness));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
