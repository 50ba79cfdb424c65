/*
 * Static entry points that pass straight to the button's own loading methods, so they keep its
 * rules, such as ignoring repeated shows and hides.
 */
package com.zenrimex.cyvabex.view.progressbtn;

/**
 * Shows and hides the spinner of a LoadingButton.
 */
public class ProgressButtonController {

    public static void showProgress(LoadingButton button) {
        button.showLoading();
    }

    public static void showProgress(LoadingButton button, int color) {
        button.showLoading(color);
    }

    public static void hideProgress(LoadingButton button) {
        button.hideLoading();
    }

    public static boolean isInProgress(LoadingButton button) {
        return button.isLoading();
    }
}
