/*
 * Sets theme-coloured backgrounds on views, using drawables built by ThemeDrawables from colours
 * and dp sizes converted to pixels. It also tints an ImageView's drawable. Every background is
 * applied through ViewCompat.setBackground.
 */
package com.zenrimex.cyvabex.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.Objects;

public class ViewTintUtils {
    /**
     * StateListDrawable uses the first state that matches. The focused entry must therefore come
     * before the empty state set, which matches every state. requireNonNull throws if the focused
     * drawable cannot be loaded.
     */
    public static void applyTextFieldBackground(EditText editText) {
        StateListDrawable states = new StateListDrawable();
        Drawable focus = DrawableUtils.tintDrawableCopy(Objects.requireNonNull(AppCompatResources.getDrawable(editText.getContext(), R.drawable.textfield_focused)),
                ThemeDrawables.getThemeColor(editText.getContext()));
        states.addState(new int[]{android.R.attr.state_focused}, focus);
        states.addState(new int[]{}, AppCompatResources.getDrawable(editText.getContext(), R.drawable.textfield_default));
        ViewCompat.setBackground(editText, states);
    }

    /**
     * Uses the theme colour as the normal colour and the overlay colour as the pressed one,
     * matching the parameter order of the three-argument overload.
     */
    public static void applyDefaultBackground(View view) {
        applyBackground(view, ThemeDrawables.getThemeColor(view.getContext()),
                ThemeDrawables.getOverlayColor(view.getContext()));
    }

    public static void applyBackground(View view, int normal) {
        // The 100dp size is converted to pixels before it is passed in.
        Drawable drawable = ThemeDrawables.createStrokedDrawable(view.getContext(), DensityUtils.dpToPx(view.getContext(), 100.f),
                normal, ThemeDrawables.getOverlayColor(view.getContext()));
        ViewCompat.setBackground(view, drawable);
    }

    public static void applyBackground(View view, int normal,
                                       int pressed) {
        Drawable drawable = ThemeDrawables.createStrokedDrawable(view.getContext(), DensityUtils.dpToPx(view.getContext(), 100.f),
                normal, pressed);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * The stroke width is given in dp. The colours passed are the button_normal_color resource,
     * then normal at 26% alpha, then normal itself.
     */
    public static void applyBackground(View view, int normal, float stroke) {
        Drawable drawable = ThemeDrawables.createStrokeOnlyDrawable(view.getContext(), DensityUtils.dpToPx(view.getContext(), 100.f),
                DensityUtils.dpToPx(view.getContext(), stroke), ContextCompat.getColor(view.getContext(), R.color.button_normal_color),
                ThemeDrawables.withAlpha(normal, 0.26f), normal);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Both size and stroke are in dp. The first colour is transparent, and the second is the theme
     * pressed colour at the theme's pressed alpha.
     */
    public static void applyBackground(View view, int pressed, float stroke, int size) {
        Drawable drawable = ThemeDrawables.createStrokeOnlyDrawable(view.getContext(), DensityUtils.dpToPx(view.getContext(), size),
                DensityUtils.dpToPx(view.getContext(), stroke), Color.TRANSPARENT,
                ThemeDrawables.getPressedColor(view.getContext(), ThemeDrawables.getPressedAlpha(view.getContext())), pressed);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * The three colours pass straight through in the order pressed, normal, strokeColor.
     */
    public static void applyBackground(View view, int pressed, int normal, int strokeColor,
                                       float stroke, int size) {
        Drawable drawable = ThemeDrawables.createStrokeOnlyDrawable(view.getContext(), DensityUtils.dpToPx(view.getContext(), size),
                DensityUtils.dpToPx(view.getContext(), stroke), pressed,
                normal, strokeColor);
        ViewCompat.setBackground(view, drawable);
    }

    @Deprecated
    public static void applyLegacyBackground(View view) {
        Drawable drawable = ThemeDrawables.createListItemBackground(view.getContext());
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * colorRes is passed straight to setTint as a colour value. -1 skips tinting, and -1 is also
     * the int value of opaque white.
     */
    public static void tintImage(ImageView imageView, int colorRes) {
        Drawable drawable = imageView.getDrawable();
        // -1 means no tint
        if (drawable != null && colorRes != -1) {
            // Wrapping then mutating gives this view its own drawable state. The tint therefore
            // does not recolour other views that share the same drawable resource.
            drawable = DrawableCompat.wrap(drawable);
            drawable.mutate();
            DrawableCompat.setTint(drawable, colorRes);
            imageView.setImageDrawable(drawable);
        }
    }
}
