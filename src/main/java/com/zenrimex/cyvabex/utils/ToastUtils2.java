/*
 * Both show overloads switch to the application context, falling back to App.getInstance() for a
 * null context, and return quietly if neither exists. The String overload builds a TextView with
 * the icon above the text, 16 dp padding and a rounded, translucent black background. It then
 * cancels the toast held in the static field and shows a new one in its place.
 */
package com.zenrimex.cyvabex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.zenrimex.cyvabex.App;

/**
 * Centred toasts with an icon above the text; plain text toasts are ToastUtils'.
 */
public class ToastUtils2 {
    /**
     * Holds the last shown toast so the next call can cancel it; only one toast is tracked at a
     * time.
     */
    private static me.drakeet.support.toast.ToastCompat toast;

    public static void show(Context context, int textRes, int iconRes) {
        // Using the application context keeps the static toast from holding on to an activity.
        Context appContext = context != null ? context.getApplicationContext() : App.getInstance();
        if (appContext == null) {
            return;
        }
        show(appContext, appContext.getString(textRes), iconRes);
    }

    /**
     * A new message replaces the toast on screen.
     */
    @SuppressLint("ShowToast")
    public static void show(Context context, String text, int iconRes) {
        Context appContext = context != null ? context.getApplicationContext() : App.getInstance();
        if (appContext == null) {
            return;
        }
        int padding = DensityUtils.dpToPx(appContext, 16f);
        TextView view = new TextView(appContext);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(DensityUtils.dpToPx(appContext, 8f));
        view.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(appContext, iconRes), null, null);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, about 80 percent opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtils.dpToPx(appContext, 12f));
        view.setBackground(background);

        if (toast != null) {
            toast.cancel();
        }
        // makeText needs text, but setView replaces its default layout with the custom view built
        // above.
        toast = me.drakeet.support.toast.ToastCompat.makeText(appContext, text, Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
