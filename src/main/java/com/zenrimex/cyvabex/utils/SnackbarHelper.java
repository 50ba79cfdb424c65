/*
 * Shows short messages through one shared Snackbar. While it is on screen, a later call swaps its
 * text and shows it again instead of stacking a new bar. Once it is dismissed, the callback clears
 * the field, so the next call creates a fresh bar.
 */
package com.zenrimex.cyvabex.utils;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    private static Snackbar snackbar;

    public static void show(final View view,
                            @StringRes int msgRes) {
        if (view == null) {
            return;
        }
        // Only the first view anchors the bar; views passed later are ignored until it is
        // dismissed.
        if (snackbar == null) {
            snackbar = Snackbar.make(view, msgRes, Snackbar.LENGTH_SHORT);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    snackbar.removeCallback(this);
                    snackbar = null;
                }
            });
        } else {
            snackbar.setText(msgRes);
        }
        snackbar.show();
    }
}
