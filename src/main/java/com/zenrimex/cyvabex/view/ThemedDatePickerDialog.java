/*
 * Passes the caller's context to DatePickerDialog unchanged, except on devices matched by
 * needsThemeWorkaround(). There, the context is first wrapped in a fixed dialog theme.
 */
package com.zenrimex.cyvabex.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * 特殊日期选择器
 */
public class ThemedDatePickerDialog extends DatePickerDialog {

    public ThemedDatePickerDialog(Context context, OnDateSetListener callback,
            int year, int monthOfYear, int dayOfMonth) {
        // wrapContext is static because it has to run before the superclass constructor.
        super(wrapContext(context), callback, year, monthOfYear, dayOfMonth);
    }

    // Samsung devices on API 21-22 get a Holo light dialog theme
    private static Context wrapContext(Context context) {
        if (needsThemeWorkaround()) {
            return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        }

        return context;
    }

    private static boolean needsThemeWorkaround() {
        // The manufacturer check ignores case, and both API bounds are inclusive, so only levels
        // 21 and 22 qualify.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22);
    }
}
