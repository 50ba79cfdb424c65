/*
 * Shows short messages through three statically held ToastCompat slots, all created with the
 * application context from resolveContext. The plain toast is created once and then only has its
 * text replaced. The VIP toast object is reused, but it gets a freshly inflated custom view each
 * time. The bottom toast is cancelled and rebuilt on every call. Each entry point returns early if
 * no context can be found.
 */
package com.zenrimex.cyvabex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

public class ToastUtils {
    /**
     * Kept static so that later calls can replace or cancel the message already on screen.
     */
    private static me.drakeet.support.toast.ToastCompat toast;
    private static me.drakeet.support.toast.ToastCompat vipToast;
    private static me.drakeet.support.toast.ToastCompat bottomToast;

    @SuppressLint("ShowToast")
    public static void showToast(Context context, String text) {
        // The application context is used so the static toast holds no activity.
        context = resolveContext(context);
        if (context == null) {
            return;
        }

        // reuse the same toast so messages replace each other
        if (toast == null) {
            toast = me.drakeet.support.toast.ToastCompat.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @SuppressLint("ShowToast")
    public static void showToast(Context context, int resId) {
        context = resolveContext(context);
        if (context == null) {
            return;
        }

        // Resolves the resource with the application context, then reuses the string overload.
        showToast(context, context.getString(resId));
    }

    public static void showSnackbar(View anchor, String text) {
        Snackbar.make(anchor, text, Snackbar.LENGTH_SHORT).show();
    }

    @SuppressLint("ShowToast")
    public static void showVipToast(Context context, String text) {
        context = resolveContext(context);
        if (context == null) {
            return;
        }
        // The view is inflated with no parent, so the layout's own root layout parameters are not
        // applied.
        View rootView = LayoutInflater.from(context).inflate(R.layout.vip_exclusive_access_start_toast, null);
        VectorCompatTextView toast_text = rootView.findViewById(R.id.toast_text);
        toast_text.setText(text);
        toast_text.setTextColor(Color.parseColor("#7B460A"));
        toast_text.setBackgroundResource(R.drawable.vip_record_toast_background_dark);
        toast_text.setVectorDrawableStart(R.drawable.ic_enjoy_vip_dark);
        toast_text.setVectorDrawableLeft(R.drawable.ic_enjoy_vip_dark);

        if (vipToast == null) {
            // The empty text is only a placeholder; setView below replaces the toast's content.
            vipToast = me.drakeet.support.toast.ToastCompat.makeText(context, "", Toast.LENGTH_LONG);
        }

        vipToast.setGravity(Gravity.CENTER, 0, 0);
        vipToast.setDuration(Toast.LENGTH_LONG);
        vipToast.setView(rootView);
        vipToast.show();
    }

    @SuppressLint("ShowToast")
    public static void showBottomToast(Context context, String text) {
        context = resolveContext(context);
        if (context == null) {
            return;
        }
        // Cancelling the previous bottom toast means only the newest one is shown.
        if (bottomToast != null) {
            bottomToast.cancel();
            bottomToast = null;
        }
        bottomToast = me.drakeet.support.toast.ToastCompat.makeText(context, text, Toast.LENGTH_SHORT);
        // Sits 158dp above the bottom edge, converted to pixels for the current density.
        bottomToast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(context, 158));
        bottomToast.show();
    }

    /**
     * This overload shows the text through showBottomToast, not with the VIP layout.
     */
    @SuppressLint("ShowToast")
    public static void showVipToast(Context context, int resId) {
        context = resolveContext(context);
        if (context == null) {
            return;
        }

        showBottomToast(context, context.getString(resId));
    }

    /**
     * Goes through showVipToast(int), which ends in showBottomToast(String).
     */
    public static void showBottomToast(Context context, int resId) {
        showVipToast(context,resId);
    }

    /**
     * Returns the application context of any given context. It falls back to App.getInstance()
     * when the input or its application context is null, and callers still check the result for
     * null.
     */
    private static Context resolveContext(Context context) {
        if (context != null) {
            context = context.getApplicationContext();
        }
        if (context == null) {
            // fallback to use application context
            context = App.getInstance();
        }
        return context;
    }
}
