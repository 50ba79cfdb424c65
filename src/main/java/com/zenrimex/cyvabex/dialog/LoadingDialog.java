/*
 * Keeps one AlertDialog per activity in a weak map, so show and dismiss calls from anywhere on
 * that screen reach the same dialog. show builds a spinner, with a text beside it when a message
 * is given, in a non-cancelable dialog and records it. dismiss takes the record out and closes the
 * dialog. Weak keys let a finished activity drop out of the map without a dismiss.
 */
package com.zenrimex.cyvabex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.utils.DensityUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The blocking "loading" dialog of a screen; at most one per activity.
 */
public class LoadingDialog {
    private static final Map<Activity, Dialog> dialogs = new WeakHashMap<>();

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Fragment fragment) {
        // A fragment that is not attached to an activity shows nothing.
        if (fragment.getActivity() != null) {
            show(fragment.getActivity(), null);
        }
    }

    /**
     * Shows the spinner with an optional message; nothing happens while one is showing or the
     * activity is closing.
     */
    public static void show(Activity activity, String message) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog current = dialogs.get(activity);
        // A second call while the first dialog is up keeps that dialog and its message. A dialog
        // that was closed some other way is replaced by a new one.
        if (current != null && current.isShowing()) {
            return;
        }
        int padding = DensityUtils.dpToPx(activity, 24f);
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(activity);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            content.addView(text);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    public static void dismiss(Activity activity) {
        // The entry is removed even when its dialog no longer shows, and closing is skipped once
        // the activity is destroyed.
        Dialog dialog = activity == null ? null : dialogs.remove(activity);
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    public static void dismiss(Fragment fragment) {
        dismiss(fragment.getActivity());
    }
}
