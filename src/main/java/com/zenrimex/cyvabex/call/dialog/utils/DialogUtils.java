package com.zenrimex.cyvabex.call.dialog.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Helpers for the dialogs that calls and meetings show.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Closes the dialog shown under this tag, if there is one.
     */
    public static void dismissByTag(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
