package com.cyvabex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cyvabex.R;
import com.zenrimex.cyvabex.App;

/**
 * Real display size, system bars and toolbar helpers of the newer screens; the plain screen
 * and package helpers are UiUtils'.
 */
public class ScreenUtils {

    /**
     * Metrics of the whole display, system bars included.
     */
    public static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return UiUtils.getDisplayMetrics(context);
        }
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * True when the navigation bar takes part of the display, i.e. the real size is larger than
     * the usable one.
     */
    public static boolean hasSoftNavigationBar(Context context) {
        DisplayMetrics real = getRealMetrics(context);
        DisplayMetrics usable = UiUtils.getDisplayMetrics(context);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static boolean isResolvable(Resources resources, Intent intent) {
        return UiUtils.canResolveIntent(App.getInstance(), intent);
    }

    public static void setMenuItemIcon(Menu menu, int itemId, Drawable icon) {
        MenuItem item = menu == null ? null : menu.findItem(itemId);
        if (item != null) {
            item.setIcon(icon);
        }
    }

    /**
     * Sets up the layout's toolbar as the action bar with the given title and navigation icon.
     */
    public static void setupToolbar(Activity activity, String title, int navIcon) {
        UiUtils.setupActivity(activity);
        UiUtils.setTitle(activity, title);
        View view = activity.findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            ((Toolbar) view).setNavigationIcon(navIcon);
        }
    }

    /**
     * Tints the toolbar's title, navigation icon and overflow icon.
     */
    public static void setToolbarTint(Activity activity, int color) {
        View view = activity.findViewById(R.id.toolbar);
        if (!(view instanceof Toolbar)) {
            return;
        }
        Toolbar toolbar = (Toolbar) view;
        toolbar.setTitleTextColor(color);
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation = DrawableCompat.wrap(navigation.mutate());
            DrawableCompat.setTint(navigation, color);
            toolbar.setNavigationIcon(navigation);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow = DrawableCompat.wrap(overflow.mutate());
            DrawableCompat.setTint(overflow, color);
            toolbar.setOverflowIcon(overflow);
        }
    }
}
