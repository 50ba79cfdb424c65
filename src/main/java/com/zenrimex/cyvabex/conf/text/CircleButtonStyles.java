/*
 * Static helpers that each color a CircleButton for one call-screen role and then set its icon.
 * Every method returns at once on a null button and resolves colors from the button's own context.
 * The answer, end and redial methods set normal, pressed and disabled colors only. The call and
 * voice button methods also set selected and selected-pressed colors, so those roles can show a
 * toggled state. The New variants use the _new color resources for most states.
 */
package com.zenrimex.cyvabex.conf.text;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.cyvabex.R;
import com.cyvabex.view.CircleButton;

public class CircleButtonStyles {

    public static void styleRedialCancel(CircleButton button, @DrawableRes int imageId) {
        if (button == null) return;
        // ContextCompat.getColor turns each color resource id into a color int through this
        // context.
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.conf_redial_cancel_bg_color_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.conf_redial_cancel_bg_color_pressed));
        // Disabled reuses the normal color, so a disabled redial/cancel button gets the same
        // background as an idle one.
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.conf_redial_cancel_bg_color_normal));
        // The icon is set after all the colors; imageId goes straight to setImageResource.
        button.setImageResource(imageId);
    }

    /**
     * Answer colors for all three states; styleIncomingAnswer shares the pressed and disabled
     * ones.
     */
    public static void styleCallAnswer(CircleButton button, @DrawableRes int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_answer_normal_background_color));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_answer_pressed_background_color));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_answer_disabled_background_color));
        button.setImageResource(imageId);
    }

    /**
     * Selected-pressed shares the pressed color and disabled shares the normal color, so a pressed
     * button looks alike whether selected or not, and a disabled one looks idle.
     */
    public static void styleCallButton(CircleButton button, int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_button_normal_background_color));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_button_pressed_background_color));
        button.setBackgroundSelectedColor(ContextCompat.getColor(context, R.color.call_button_select_background_color));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(context, R.color.call_button_pressed_background_color));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_button_normal_background_color));
        button.setImageResource(imageId);
    }

    /**
     * Compared with styleCallButton, this uses voice colors for normal, pressed, disabled and
     * selected-pressed; the selected color is the same call_button_select_background_color.
     */
    public static void styleCallVoiceButton(CircleButton button, @DrawableRes int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_voice_button_normal_background_color));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_voice_button_pressed_background_color));
        button.setBackgroundSelectedColor(ContextCompat.getColor(context, R.color.call_button_select_background_color));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(context, R.color.call_voice_button_select_pressed_background_color));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_voice_button_normal_background_color));
        button.setImageResource(imageId);
    }

    /**
     * Three states only, all taken from the call_end color set.
     */
    public static void styleCallEnd(CircleButton button, @DrawableRes int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_end_normal_background_color));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_end_pressed_background_color));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_end_disabled_background_color));
        button.setImageResource(imageId);
    }

    /**
     * Only the normal color differs from styleCallAnswer: it uses
     * call_incoming_answer_bg_selected_color instead.
     */
    public static void styleIncomingAnswer(CircleButton button, @DrawableRes int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_incoming_answer_bg_selected_color));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_answer_pressed_background_color));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_answer_disabled_background_color));
        button.setImageResource(imageId);
    }

    /**
     * Same pattern as styleCallButton with the _new colors, except selected, which stays
     * call_button_select_background_color.
     */
    public static void styleCallButtonNew(CircleButton button, int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_button_normal_background_color_new));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_button_pressed_background_color_new));
        button.setBackgroundSelectedColor(ContextCompat.getColor(context, R.color.call_button_select_background_color));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(context, R.color.call_button_pressed_background_color_new));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_button_normal_background_color_new));
        button.setImageResource(imageId);
    }

    /**
     * Pressed and selected-pressed both use call_button_pressed_background_color_new, shared with
     * styleCallButtonNew; normal and disabled use the voice _new color.
     */
    public static void styleCallVoiceButtonNew(CircleButton button, @DrawableRes int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_voice_button_normal_background_color_new));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_button_pressed_background_color_new));
        button.setBackgroundSelectedColor(ContextCompat.getColor(context, R.color.call_button_select_background_color));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(context, R.color.call_button_pressed_background_color_new));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_voice_button_normal_background_color_new));
        button.setImageResource(imageId);
    }

    /**
     * Mirrors styleCallEnd, with the _new end colors in all three states.
     */
    public static void styleCallEndNew(CircleButton button, @DrawableRes int imageId) {
        if (button == null) return;
        Context context = button.getContext();
        button.setBackgroundNormalColor(ContextCompat.getColor(context, R.color.call_end_normal_background_color_new));
        button.setBackgroundPressedColor(ContextCompat.getColor(context, R.color.call_end_pressed_background_color_new));
        button.setBackgroundDisabledColor(ContextCompat.getColor(context, R.color.call_end_disabled_background_color_new));
        button.setImageResource(imageId);
    }

}
