/*
 * Builds colors, ColorStateLists and state-dependent drawables from color resources and from theme
 * colors looked up through ThemeManager. Most factories pass a shape, a radius and per-state
 * colors to StateDrawableBuilder, then branch on AndroidVersion.isApi21OrLater. On the ripple
 * branch they use a RippleDrawable or the builder's ripple color; on the older branch they set
 * explicit pressed and focused colors. Pressed tints start from pressed_grey_color with an alpha
 * from getPressedAlpha, which reads the isDark boolean resource, so the same call gives a fainter
 * tint in dark mode.
 */
package com.cyvabex.ui;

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
import com.zenrimex.cyvabex.theme.DrawableStates;
import com.zenrimex.cyvabex.theme.StateDrawableBuilder;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;

public class ThemeDrawables implements DrawableStates {

    /**
     * Returns pressed_grey_color with its alpha replaced. For example, pressedAlpha 0.4 gives
     * alpha 102.
     */
    @ColorInt
    public static int getPressedColor(Context context, float pressedAlpha) {
        int color = ContextCompat.getColor(context, 
                R.color.pressed_grey_color);
        return withAlpha(color, pressedAlpha);
    }

    /**
     * Discards the color's own alpha, keeps its RGB and sets alpha to 255 × alpha, truncated: 0.26
     * gives 66 and 0.5 gives 127. The result is not clamped, so alpha must lie between 0 and 1.
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        return Color.argb((int) (255 * alpha),
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }

    /**
     * Multiplies each RGB channel by 0.8 and truncates; a channel of 200 becomes 160. The result
     * is always opaque, whatever the input alpha.
     */
    @ColorInt
    public static int darken(@ColorInt int color) {
        double factor = 0.8d;
        return Color.argb(0xFF,
                (int) (((color >> 16) & 0xFF) * factor),
                (int) (((color >> 8) & 0xFF) * factor),
                (int) ((color & 0xFF) * factor));
    }

    /**
     * Tints the given background resource with color, set for the default state only.
     */
    public static Drawable createFilledDrawable(Context context, int backgroundRes, int color) {
        return new StateDrawableBuilder(context)
                .setBackgroundRes(backgroundRes)
                .setDefaultState().setColor(color)
                .build();
    }

    /**
     * A rectangle rounded by radius and filled with color, with a ripple of rippleColor where
     * ripples exist.
     */
    public static Drawable createFilledDrawable(Context context, float radius, int color, int rippleColor) {
        return new StateDrawableBuilder(context)
                .setShape(GradientDrawable.RECTANGLE)
                .setCornerRadius(radius)
                .setRippleColor(rippleColor)
                .setDefaultState().setColor(color)
                .build();
    }

    /**
     * ColorStateList tries rows in order and uses the first match. The STATE_EMPTY row is placed
     * last, so it applies only when the STATE_PRESSED_FOCUSED and STATE_DISABLED rows both fail.
     * Those two rows get black at 26% alpha (66); the STATE_EMPTY row gets the theme text color.
     */
    public static ColorStateList createTintStateList(Context context) {
        @ColorInt int normalColor;
        normalColor = withAlpha(ContextCompat.getColor(context, 
                R.color.black), 0.26f);
        @ColorInt int color = ThemeManager.getInstance()
                .getActivityTheme(context, "MtcThemeColor.getTextColor").getThemeColor();
        int colors[] = new int[] {
                normalColor, normalColor, color,
        };
        int states[][] = new int[][] {
                STATE_PRESSED_FOCUSED,
                STATE_DISABLED,
                STATE_EMPTY,
        };
        return new ColorStateList(states, colors);
    }

    /**
     * On the ripple branch there is no content layer. A ColorDrawable in the list item theme color
     * serves as the mask, which bounds the ripple to the view; only the mask's alpha is used, so
     * that color itself is never drawn. On the older branch, pressed, focused and disabled use the
     * 40% grey, and the default is transparent.
     */
    public static Drawable createListItemBackground(Context context) {
        if (AndroidVersion.isApi21OrLater()) {
            int color = getPressedColor(context, getPressedAlpha(context));
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            return new RippleDrawable(colorStateList, null,
                    new ColorDrawable(ThemeManager.getInstance()
                            .getActivityTheme(context, "MtcThemeColor.getListItemBackground")
                            .getThemeColor()));
        }
        int color = getMediumPressedColor(context);
        return new StateDrawableBuilder(context)
                .useColorMode()
                .setPressedState().setColor(color)
                .setFocusedState().setColor(color)
                .setDisabledState().setColor(color)
                .setDefaultState().setColor(getTransparentColor(context))
                .build();
    }

    /**
     * Shape 0 is GradientDrawable.RECTANGLE. On the ripple branch a ripple draws over a
     * centerColor rectangle. On the older branch, pressed, focused and disabled replace
     * centerColor with the 40% grey.
     */
    public static Drawable createTextButtonBackground(Context context, @ColorInt int centerColor) {
        if (AndroidVersion.isApi21OrLater()) {
            return new RippleDrawable(
                    ColorStateList.valueOf(getPressedColor(context, getPressedAlpha(context))),
                    new StateDrawableBuilder(context)
                            .setShape(0)
                            .setDefaultState().setColor(centerColor)
                            .build(),
                    null);
        }
        int color = getMediumPressedColor(context);
        return new StateDrawableBuilder(context)
                .setShape(0)
                .setPressedState().setColor(color)
                .setFocusedState().setColor(color)
                .setDisabledState().setColor(color)
                .setDefaultState().setColor(centerColor)
                .build();
    }

    /**
     * A corner radius of 10000 is larger than half of any usual side, so the rectangle renders as
     * a circle or pill. The ripple is white at 50% alpha. The disabled fill is black at 12% alpha
     * on both branches.
     */
    public static Drawable createCircleBackground(Context context, @ColorInt int bg) {
        if (AndroidVersion.isApi21OrLater()) {
            return new RippleDrawable(
                    ColorStateList.valueOf(withAlpha(
                            ContextCompat.getColor(context, R.color.white),
                            0.5f)),
                    new StateDrawableBuilder(context)
                            .setShape(0)
                            .setCornerRadius(10000f).setDisabledState().setColor(
                            withAlpha(ContextCompat.getColor(context, R.color.black), 0.12f))
                            .setDefaultState().setColor(bg)
                            .build(),
                    null);
        }
        int color = getMediumPressedColor(context);
        return new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(10000f).setPressedState().setColor(color)
                .setFocusedState().setColor(color)
                .setDisabledState().setColor(
                        withAlpha(ContextCompat.getColor(context, R.color.black), 0.12f))
                .setDefaultState().setColor(bg)
                .build();
    }

    /**
     * Behaves like createCircleBackground, except the default fill is the circle background theme
     * color rather than a parameter.
     */
    public static Drawable createThemeCircleBackground(Context context) {
        if (AndroidVersion.isApi21OrLater()) {
            return new RippleDrawable(
                    ColorStateList.valueOf(withAlpha(
                            ContextCompat.getColor(context, R.color.white),
                            0.5f)),
                    new StateDrawableBuilder(context)
                            .setShape(0)
                            .setCornerRadius(10000f).setDisabledState().setColor(
                            withAlpha(ContextCompat.getColor(context, R.color.black), 0.12f))
                            .setDefaultState().setColor(
                                    ThemeManager.getInstance()
                            .getActivityTheme(context, "MtcThemeColor.getCircleBackground").getThemeColor())
                            .build(),
                    null);
        }
        int color = getMediumPressedColor(context);
        return new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(10000f).setPressedState().setColor(color)
                .setFocusedState().setColor(color)
                .setDisabledState().setColor(
                        withAlpha(ContextCompat.getColor(context, R.color.black), 0.12f))
                .setDefaultState().setColor(
                        ThemeManager.getInstance()
                                .getActivityTheme(context, "MtcThemeColor.getCircleBackground").getThemeColor())
                .build();
    }

    public static Drawable createThemeCircleDrawable(Context context) {
        return createCircleDrawable(context, getThemeColor(context));
    }

    /**
     * Passing a transparent disabledColor to createRoundedDrawable leaves a disabled circle with
     * no fill and no visible stroke.
     */
    public static Drawable createCircleDrawable(Context context, int color) {
        return createRoundedDrawable(context, color, Color.TRANSPARENT);
    }

    public static Drawable createCornerDrawable(
            Context context, int cornerResId, int colorResId) {
        return new StateDrawableBuilder(context)
                .setBackgroundRes(cornerResId)
                .setDefaultState().setColor(
                        ContextCompat.getColor(context, colorResId))
                .build();
    }

    /**
     * Passing color as disabledColor keeps the outline visible when disabled, over a transparent
     * fill.
     */
    public static Drawable createThemedRoundDrawable(Context context) {
        @ColorInt int color = getThemeColor(context);
        return createRoundedDrawable(context, color, color);
    }

    public static Drawable createRoundedDrawable(
            Context context, @ColorInt int color, @ColorInt int disabledColor) {
        // Half of dpToPx(1), rounded up: if dpToPx gives 3, the width is ceil(1.5) = 2. The width
        // stays at least 1 whenever dpToPx is positive.
        int strokeWidth = (int) Math.ceil(DensityUtils.dpToPx(context, 1.0f) / 2d);
        // Pressed and focused fill with the stroke color at alpha 66; default and disabled keep a
        // transparent fill and show only the stroke.
        int pressedColor = withAlpha(color, 0.26f);
        Drawable drawable = new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(10000f)
                .setPressedState().setColor(pressedColor).setStroke(color, strokeWidth)
                .setFocusedState().setColor(pressedColor).setStroke(color, strokeWidth)
                .setDisabledState().setColor(Color.TRANSPARENT).setStroke(disabledColor, strokeWidth)
                .setDefaultState().setColor(Color.TRANSPARENT).setStroke(color, strokeWidth)
                .build();
        // The ripple uses the same 26% color and has no mask.
        if (AndroidVersion.isApi21OrLater()) {
            drawable = new RippleDrawable(
                    ColorStateList.valueOf(pressedColor),
                    drawable,
                    null);
        }
        return drawable;
    }

    /**
     * On the older branch, pressed shows fill at half alpha; on the ripple branch, the builder's
     * ripple color gives the touch feedback. Disabled is black at 12% alpha on both branches.
     */
    public static Drawable createStrokedDrawable(Context context, int radius, int fill, int rippleColor) {
        StateDrawableBuilder builder = new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(radius);
        if (! AndroidVersion.isApi21OrLater()) {
            builder.setPressedState().setColor(withAlpha(fill, 0.5f));
        } else {
            builder.setRippleColor(rippleColor);
        }

        return builder.setDisabledState().setColor(
                withAlpha(ContextCompat.getColor(context, R.color.black), 0.12f))
                .setDefaultState().setColor(fill)
                .build();
    }

    /**
     * Both branches set the same stroke color and width as the default state, so touch changes
     * only the fill, to rippleColor.
     */
    public static Drawable createStrokeOnlyDrawable(
            Context context,
            int radius, int strokeWidth,
            int defaultColor,
            int rippleColor, int strokeColor) {
        StateDrawableBuilder builder = new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(radius);
        if (! AndroidVersion.isApi21OrLater()) {
            builder.setPressedState().setColor(rippleColor).setStroke(strokeColor, strokeWidth);
        } else {
            builder.setRippleColor(rippleColor).setColor(rippleColor).setStroke(strokeColor, strokeWidth);
        }

        return builder.setDefaultState().setColor(defaultColor).setStroke(strokeColor, strokeWidth)
                .build();
    }

    /**
     * On the ripple branch the RippleDrawable has neither content nor mask, so it is unbounded and
     * may draw beyond the view's bounds. The older branch matches the pre-ripple list item
     * background.
     */
    public static Drawable createDefaultButtonBackground(Context context) {
        if (AndroidVersion.isApi21OrLater()) {
            return new RippleDrawable(
                    ColorStateList.valueOf(getPressedColor(context, getPressedAlpha(context))),
                    null,
                    null);
        }
        int color = getMediumPressedColor(context);
        return new StateDrawableBuilder(context)
                .useColorMode()
                .setPressedState().setColor(color)
                .setFocusedState().setColor(color)
                .setDisabledState().setColor(color)
                .setDefaultState().setColor(getTransparentColor(context))
                .build();
    }

    /**
     * Returns null on the older branch, so callers must handle a null background.
     */
    public static Drawable createRippleOnly(Context context) {
        if (AndroidVersion.isApi21OrLater()) {
            return new RippleDrawable(
                    ColorStateList.valueOf(getPressedColor(context, getPressedAlpha(context))),
                    null,
                    null);
        }
        return null;
    }

    /**
     * setBackgroundRes comes right before each state call. This pairs textfield_focused, tinted
     * with the theme color, with the focused state, and textfield_default with the default state,
     * which gets no color.
     */
    public static Drawable createTextFieldBackground(Context context) {
        return new StateDrawableBuilder(context)
                .setBackgroundRes(R.drawable.textfield_focused)
                .setFocusedState().setColor(getThemeColor(context))
                .setBackgroundRes(R.drawable.textfield_default)
                .setDefaultState().build();
    }

    /**
     * The selected state shows ic_password_show and the default shows ic_password_hide, both
     * tinted with the theme color.
     */
    public static Drawable createPasswordToggleBackground(Context context) {
        return new StateDrawableBuilder(context)
                .setBackgroundRes(R.drawable.ic_password_show)
                .setSelectedState().setColor(getThemeColor(context))
                .setBackgroundRes(R.drawable.ic_password_hide)
                .setDefaultState().setColor(getThemeColor(context))
                .build();
    }

    /**
     * Produces a raised button using the launch_button_radius dimension. createDefaultRaisedButton
     * differs only in using raised_button_corner.
     */
    public static Drawable createLaunchButtonBackground(Context context) {
        return createRaisedDrawable(context,
                context.getResources().getDimensionPixelSize(
                        R.dimen.launch_button_radius));
    }

    /**
     * Pressed grey at alpha 102, the pressed, focused and disabled color on the older branch of
     * several factories.
     */
    public static int getMediumPressedColor(Context context) {
        return getPressedColor(context, 0.4f);
    }

    /**
     * Alpha 0.1 gives 25, because 25.5 is truncated.
     */
    public static int getLightPressedColor(Context context) {
        return getPressedColor(context, 0.1f);
    }

    private static int getTransparentColor(Context context) {
        return ContextCompat.getColor(context, 
                android.R.color.transparent);
    }

    /**
     * Reads the color from the activity theme. getAccentColor below reads the global theme
     * instead.
     */
    public static int getThemeColor(Context context) {
        return ThemeManager.getInstance()
                .getActivityTheme(context, "MtcThemeColor.getThemeColor").getThemeColor();
    }

    public static int getAccentColor(Context context) {
        return ThemeManager.getInstance().getGlobalTheme(context).getThemeColor();
    }

    /**
     * White at alpha 51 in dark mode, or 178 otherwise (0.7 × 255 = 178.5, truncated).
     */
    public static int getOverlayColor(Context context) {
        return withAlpha(ContextCompat.getColor(context, R.color.white),
                isDarkMode(context) ? 0.2f : 0.7f);
    }

    public static int getThemeCallBackgroundColor(Context context) {
        return ThemeManager.getInstance()
                .getActivityTheme(context, "MtcThemeColor.getThemeCallBackground").getCallBackground();
    }

    public static int getThemeListSectionColor(Context context) {
        return ThemeManager.getInstance()
                .getActivityTheme(context, "MtcThemeColor.getThemeListSectionColor").getListSectionColor();
    }

    /**
     * The selected state fills with the theme color and the default with
     * span_text_view_background. Both are rounded by span_text_view_corner.
     */
    public static Drawable createSpanTextBackground(Context context) {
        int radius = context.getResources().getDimensionPixelSize(
                R.dimen.span_text_view_corner);
        int fill = getThemeColor(context);
        StateDrawableBuilder builder = new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(radius);
        builder.setSelectedState().setColor(fill);
        return builder.setDefaultState().setColor(ContextCompat.getColor(context, 
                R.color.span_text_view_background))
                .build();
    }

    public static Drawable createDefaultRaisedButton(Context context) {
        return createRaisedDrawable(context,
                context.getResources().getDimensionPixelSize(
                        R.dimen.raised_button_corner));
    }

    /**
     * Differs from createRaisedDrawable in three ways: the fill comes from the caller, the pressed
     * or ripple color is the pressed grey at getPressedAlpha, and there is no disabled state.
     */
    public static Drawable createRaisedButtonDrawable(Context context, int fill) {
        int radius = context.getResources().getDimensionPixelSize(
                R.dimen.raised_button_corner);
        int rippleColor = getPressedColor(context, getPressedAlpha(context));
        StateDrawableBuilder builder = new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(radius);
        if (! AndroidVersion.isApi21OrLater()) {
            builder.setPressedState().setColor(rippleColor);
        } else {
            builder.setRippleColor(rippleColor);
        }

        return builder.setDefaultState().setColor(fill)
                .build();
    }

    /**
     * On the older branch, pressed fills white at 50% alpha; on the ripple branch that same color
     * is the ripple. Disabled is black at 12% alpha. The default fill is the raised background
     * theme color.
     */
    private static Drawable createRaisedDrawable(Context context, int radius) {
        int strokeOrRippleColor = withAlpha(
                ContextCompat.getColor(context, R.color.white),
                0.5f);
        int disableColor = withAlpha(
                ContextCompat.getColor(context, R.color.black),
                0.12f);
        StateDrawableBuilder builder = new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(radius);
        if (! AndroidVersion.isApi21OrLater()) {
            builder.setPressedState().setColor(strokeOrRippleColor);
        } else {
            builder.setRippleColor(strokeOrRippleColor);
        }

        return builder.setDisabledState().setColor(disableColor)
                .setDefaultState().setColor(ThemeManager.getInstance()
                        .getActivityTheme(context, "MtcThemeColor.getThemeRaisedBackground").getThemeColor())
                .build();
    }

    /**
     * Selected draws a stroke dpToPx(1) wide in the theme color. Default keeps a transparent
     * stroke of the same width. Both fills are transparent.
     */
    public static Drawable createOutlinedButton(Context context) {
        int radius = context.getResources().getDimensionPixelSize(
                R.dimen.raised_button_corner);
        int strokeWidth = DensityUtils.dpToPx(context, 1.0f);
        return new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(radius)
                .setSelectedState().setStroke(getThemeColor(context), strokeWidth)
                .setColor(getTransparentColor(context))
                .setDefaultState().setStroke(getTransparentColor(context), strokeWidth)
                .setColor(getTransparentColor(context))
                .build();
    }

    /**
     * Behaves like createOutlinedButton but uses a fixed stroke color for the selected state
     * instead of the theme color.
     */
    public static Drawable createHighlightOutlinedButton(Context context) {
        int radius = context.getResources().getDimensionPixelSize(
                R.dimen.raised_button_corner);
        int strokeWidth = DensityUtils.dpToPx(context, 1.0f);
        return new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(radius)
                .setSelectedState().setStroke(Color.parseColor("#dfc77c"), strokeWidth)
                .setColor(getTransparentColor(context))
                .setDefaultState().setStroke(getTransparentColor(context), strokeWidth)
                .setColor(getTransparentColor(context))
                .build();
    }

    /**
     * Rows pair with colors by index, and the first matching row wins. The STATE_SELECTED row gets
     * text_color_primary and the STATE_EMPTY row gets the theme color.
     */
    public static ColorStateList getButtonTextColorStateList(Context context) {
        @ColorInt int defaultColor =
                ContextCompat.getColor(context,
                R.color.text_color_primary);
        @ColorInt int selectedColor = getThemeColor(context);
        int colors[] = new int[] {
                defaultColor, selectedColor,
        };
        int states[][] = new int[][] {
                STATE_SELECTED,
                STATE_EMPTY,
        };
        return new ColorStateList(states, colors);
    }

    /**
     * A radius of 1000 yields a pill shape. Both states have a white stroke dpToPx(1) wide;
     * selected fills with the theme color and default with translucent black.
     */
    public static Drawable createElevatedCardBackground(Context context) {
        int size = 1000;
        int strokeWidth = DensityUtils.dpToPx(context, 1.0f);
        return new StateDrawableBuilder(context)
                .setShape(0)
                .setCornerRadius(size)
                .setSelectedState().setStroke(Color.WHITE, strokeWidth)
                .setColor(getThemeColor(context))
                .setDefaultState().setStroke(Color.WHITE, strokeWidth)
                .setColor(Color.parseColor("#1A000000"))
                .build();
    }

    /**
     * Returns 0.1 in dark mode and 0.4 otherwise. For example, the pressed grey gets alpha 25 in
     * dark mode and 102 in light mode.
     */
    public static float getPressedAlpha(Context context) {
        return isDarkMode(context) ? 0.1f : 0.4f;
    }

    /**
     * Reads the isDark boolean resource as resolved for this context's resources.
     */
    private static boolean isDarkMode(Context context) {
        return context.getResources().getBoolean(
                R.bool.isDark);
    }
}
