package com.zenrimex.cyvabex.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.widget.Toast;

import com.cyvabex.R;

public class DisplayUtils {

    /**
     * Height of the activity's action bar from its theme, in pixels.
     */
    public static int getTitleHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        TypedArray array = activity.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.actionBarSize});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * Shows the tip named by tipCode (102: notifications are off) as a toast; lengthType 2 shows
     * it long. An unknown code shows nothing.
     */
    public static void showTip(Activity activity, int tipCode, int lengthType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int textRes;
        switch (tipCode) {
            case 102:
                textRes = R.string.Settings_notifications_hint;
                break;
            default:
                return;
        }
        Toast.makeText(activity, textRes, lengthType == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Lays the window out under a black status bar of the given alpha (0-255) and applies
     * barMode as StatusBarUtils.setStatusBarMode does (2 hides the navigation bar).
     */
    public static void applyWindowStyle(Activity activity, int statusBarAlpha, int barMode) {
        if (activity == null) {
            return;
        }
        android.view.Window window = activity.getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.argb(statusBarAlpha, 0, 0, 0));
        StatusBarUtils.setStatusBarMode(activity, barMode, false);
    }
}
