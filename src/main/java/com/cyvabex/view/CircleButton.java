/*
 * Draws a round background behind the image, one circle per view state, rebuilt as a
 * StateListDrawable each time a colour or outline setter runs. Each setter stores its value and
 * calls updateBackground. That method fills states left unset from the normal state, so a caller
 * can set only the colours it needs. Until a setter is called, no background is set here.
 */
package com.cyvabex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenrimex.cyvabex.utils.DensityUtils;

/**
 * A round icon button. Its circle takes one colour per state (normal, pressed, selected,
 * selected and pressed, disabled) and an optional outline per state; widths are in dp.
 */
public class CircleButton extends AppCompatImageView {
    /**
     * Each state colour starts transparent. Only normalColor is used as-is when no setter has been
     * called for it.
     */
    private int normalColor = Color.TRANSPARENT;
    private int pressedColor = Color.TRANSPARENT;
    private int selectedColor = Color.TRANSPARENT;
    private int selectedPressedColor = Color.TRANSPARENT;
    private int disabledColor = Color.TRANSPARENT;
    /**
     * These flags record whether the matching colour was set. An explicitly set transparent colour
     * (0) then still counts and is not replaced by normalColor.
     */
    private boolean pressedSet;
    private boolean selectedSet;
    private boolean selectedPressedSet;
    private boolean disabledSet;

    /**
     * Widths are in pixels after conversion. A pressed or disabled width of 0 means that state
     * borrows the normal outline.
     */
    private int normalStrokeWidth;
    private int normalStrokeColor = Color.TRANSPARENT;
    private int pressedStrokeWidth;
    private int pressedStrokeColor = Color.TRANSPARENT;
    private int disabledStrokeWidth;
    private int disabledStrokeColor = Color.TRANSPARENT;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CENTER draws the icon at its own size in the middle of the circle without scaling it.
        setScaleType(ScaleType.CENTER);
        // Clickable lets the view enter the pressed state even when no click listener is set.
        setClickable(true);
    }

    public void setBackgroundNormalColor(@ColorInt int color) {
        normalColor = color;
        updateBackground();
    }

    public void setBackgroundPressedColor(@ColorInt int color) {
        pressedColor = color;
        pressedSet = true;
        updateBackground();
    }

    public void setBackgroundSelectedColor(@ColorInt int color) {
        selectedColor = color;
        selectedSet = true;
        updateBackground();
    }

    public void setBackgroundSelectedPressedColor(@ColorInt int color) {
        selectedPressedColor = color;
        selectedPressedSet = true;
        updateBackground();
    }

    public void setBackgroundDisabledColor(@ColorInt int color) {
        disabledColor = color;
        disabledSet = true;
        updateBackground();
    }

    /**
     * Outline of the normal state (and of every state without its own outline).
     */
    public void setNormalStroke(int widthDp, @ColorInt int color) {
        // The width is given in dp and stored in pixels, so the outline keeps its physical size
        // across screen densities.
        normalStrokeWidth = DensityUtils.dpToPx(getContext(), widthDp);
        normalStrokeColor = color;
        updateBackground();
    }

    /**
     * Does the same as setNormalStroke; so does setStrokeColor below, despite its name.
     */
    public void setStroke(int widthDp, @ColorInt int color) {
        setNormalStroke(widthDp, color);
    }

    public void setStrokeColor(int widthDp, @ColorInt int color) {
        setNormalStroke(widthDp, color);
    }

    public void setPressedStroke(int widthDp, @ColorInt int color) {
        pressedStrokeWidth = DensityUtils.dpToPx(getContext(), widthDp);
        pressedStrokeColor = color;
        updateBackground();
    }

    public void setDisabledStroke(int widthDp, @ColorInt int color) {
        disabledStrokeWidth = DensityUtils.dpToPx(getContext(), widthDp);
        disabledStrokeColor = color;
        updateBackground();
    }

    public void setDisabledStrokeColor(int widthDp, @ColorInt int color) {
        setDisabledStroke(widthDp, color);
    }

    private Drawable circle(int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // A zero or negative width leaves the circle with no outline; the stroke colour is then
        // ignored.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * Works out each state's colour and outline from the fallbacks, then builds a fresh
     * StateListDrawable and sets it as the background.
     */
    private void updateBackground() {
        // A pressed outline is used only when its width is positive. Otherwise pressed uses the
        // normal width and colour, so a 0 dp pressed stroke cannot remove the normal outline.
        int pressedWidth = pressedStrokeWidth > 0 ? pressedStrokeWidth : normalStrokeWidth;
        int pressedStroke = pressedStrokeWidth > 0 ? pressedStrokeColor : normalStrokeColor;
        int disabledWidth = disabledStrokeWidth > 0 ? disabledStrokeWidth : normalStrokeWidth;
        int disabledStroke = disabledStrokeWidth > 0 ? disabledStrokeColor : normalStrokeColor;
        int pressed = pressedSet ? pressedColor : normalColor;
        int selected = selectedSet ? selectedColor : normalColor;
        // Selected-and-pressed falls back to the pressed colour, not the normal one. For example,
        // if only normal and pressed colours are set, a selected button still darkens to the
        // pressed colour when touched.
        int selectedPressed = selectedPressedSet ? selectedPressedColor : pressed;
        int disabled = disabledSet ? disabledColor : normalColor;

        // A StateListDrawable picks the first entry whose states all match. The order below is
        // therefore the priority: disabled first, then selected-and-pressed, selected, pressed,
        // and normal last.
        StateListDrawable states = new StateListDrawable();
        // The minus sign means "not enabled". Because this entry comes first, a disabled button
        // shows this circle even when it is selected or pressed.
        states.addState(new int[]{-android.R.attr.state_enabled},
                circle(disabled, disabledWidth, disabledStroke));
        // This entry must come before the selected-only and pressed-only entries. Otherwise one of
        // them would match first and this combination would never show.
        states.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                circle(selectedPressed, pressedWidth, pressedStroke));
        // The selected circle always uses the normal outline; there is no selected outline
        // setting.
        states.addState(new int[]{android.R.attr.state_selected},
                circle(selected, normalStrokeWidth, normalStrokeColor));
        states.addState(new int[]{android.R.attr.state_pressed},
                circle(pressed, pressedWidth, pressedStroke));
        // An empty state set matches every state, so this entry must stay last or it would hide
        // all the entries after it.
        states.addState(new int[]{}, circle(normalColor, normalStrokeWidth, normalStrokeColor));
        setBackground(states);
    }
}
