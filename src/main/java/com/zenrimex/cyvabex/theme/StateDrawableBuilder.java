/*
 * Builds a state-list drawable one entry at a time. A mode setter picks how each entry's drawable
 * is made. Each state method commits the pending entry and opens a new one, and later color or
 * stroke calls configure that open entry. Mode 1 tints a resource drawable, mode 0 makes a
 * GradientDrawable, and mode 2 adds a plain ColorDrawable. build() commits the last entry and may
 * wrap the result in a ripple.
 */
package com.zenrimex.cyvabex.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.cyvabex.view.ColorFilterStateListDrawable;
import com.zenrimex.cyvabex.utils.AndroidVersion;

public class StateDrawableBuilder implements DrawableStates {

    private int shape;
    private int backgroundRes;
    private Context context;
    private int color;
    /**
     * Collects every committed entry; build() returns this same instance each time, bare or as a
     * ripple's content.
     */
    private final ColorFilterStateListDrawable stateDrawable;
    private int[] states;
    private Drawable drawable;
    private int strokeWidth;
    private float cornerRadius;
    private int strokeColor;
    private int rippleColor;

    /**
     * Mode persists across entries, unlike the per-entry fields cleared by reset(): 1 is resource,
     * 0 is shape, 2 is plain color, -1 is none. With -1, state calls open no drawable and the
     * entry is dropped.
     */
    private int mode;
    private int[] gradientColors;

    /**
     * -1 marks unset colors and stroke width, so a color whose int value is -1 (opaque white)
     * counts as no color.
     */
    public StateDrawableBuilder(Context context) {
        this.context = context;
        stateDrawable = new ColorFilterStateListDrawable();
        backgroundRes = -1;
        shape = -1;
        cornerRadius = 0;
        rippleColor = -1;
        mode = -1;
        strokeWidth = -1;
        strokeColor = -1;

        reset();
    }

    public StateDrawableBuilder setBackgroundRes(int backgroundRes) {
        this.mode = 1;
        this.backgroundRes = backgroundRes;
        return this;
    }

    public StateDrawableBuilder setShape(int shape) {
        this.mode = 0;
        this.shape = shape;
        return this;
    }

    public StateDrawableBuilder useColorMode() {
        this.mode = 2;
        return this;
    }

    public StateDrawableBuilder setCornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public StateDrawableBuilder setPressedState() {
        bindStates(STATE_PRESSED_FOCUSED);
        return this;
    }

    public StateDrawableBuilder setFocusedState() {
        bindStates(STATE_FOCUSED);
        return this;
    }

    public StateDrawableBuilder setDisabledState() {
        bindStates(STATE_DISABLED);
        return this;
    }

    public StateDrawableBuilder setSelectedState() {
        bindStates(STATE_SELECTED);
        return this;
    }

    public StateDrawableBuilder setDefaultState() {
        bindStates(STATE_EMPTY);
        return this;
    }

    /**
     * Applies to the open entry only; call it after the state method, because opening the next
     * state clears it.
     */
    public StateDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public StateDrawableBuilder setStroke(int color, int width) {
        this.strokeColor = color;
        this.strokeWidth = width;
        return this;
    }

    public StateDrawableBuilder setRippleColor(int color) {
        this.rippleColor = color;
        return this;
    }

    public Drawable build() {
        applyPending();
        // A ripple is added only on API 21 or later, with the state drawable as its content; older
        // versions get the bare state drawable.
        if (rippleColor != -1 && AndroidVersion.isApi21OrLater()) {
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), stateDrawable, null);
        }
        return stateDrawable;
    }

    private void applyPending() {
        // Modes 1 and 0 need the drawable opened by bindStates; mode 2 has none and commits only
        // when a color was set.
        if (drawable != null) {
            switch (mode) {
                case 1: applyColorFilter(); break;
                case 0: applyGradient(); break;
            }
        } else if (mode == 2 && color != -1) {
            applyColorState();
        }
        reset();
    }

    private void applyColorFilter() {
        // SRC_ATOP paints the color over the drawable's visible pixels and keeps its alpha; with
        // no color the filter is null.
        PorterDuffColorFilter colorFilter = (color != -1) ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null;
        stateDrawable.addStateWithFilter(states, drawable, colorFilter);
    }

    private void applyGradient() {
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            if (gradientColors != null) {
                gradientDrawable.setColors(gradientColors);
                gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else {
                gradientDrawable.setColor(color);
            }
            // reset() does not clear the corner radius, so it carries over to every later shape
            // entry.
            gradientDrawable.setCornerRadius(cornerRadius);
            if (strokeWidth != -1) {
                gradientDrawable.setStroke(strokeWidth, strokeColor);
            }
        }
        stateDrawable.addState(states, drawable);
    }

    private void applyColorState() {
        stateDrawable.addState(states, new ColorDrawable(color));
    }

    // Commits the state being built, then starts a new one for the given states.
    private void bindStates(int[] states) {
        applyPending();
        this.states = states;
        switch (mode) {
            case 1: drawable = AppCompatResources.getDrawable(context, backgroundRes); break;
            // Each mode 0 entry gets its own GradientDrawable, so colors set for one state cannot
            // change another's.
            case 0: GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(shape);
            drawable = gradientDrawable; break;
        }
    }

    private void reset() {
        color = -1;
        states = null;
        drawable = null;
        strokeWidth = -1;
        strokeColor = -1;
        gradientColors = null;
    }
}
