/*
 * Builds the fragment's dialog as either a Material bottom sheet or an AppCompat dialog, chosen by
 * the overridable bottomSheetDialog() hook. In both cases the back key is swallowed unless the
 * fragment is cancelable at that moment. setupDialog then applies DialogFragment style constants
 * to AppCompat dialogs through the support window-feature API. Any other dialog is passed to the
 * superclass.
 */
package androidx.appcompat.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.fragment.app.DialogFragment;

public class CustomAppCompatDialogFragment extends DialogFragment {

    /**
     * Default hook answering false; a subclass overrides it to return true and get a
     * BottomSheetDialog instead of a plain AppCompatDialog.
     */
    public boolean bottomSheetDialog() {
        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (bottomSheetDialog()) {
            return new BottomSheetDialog(getContext(), getTheme()) {
                @Override
                public void onBackPressed() {
                    // isCancelable() is read on each back press rather than at creation, so a
                    // later setCancelable(false) still blocks the back key; the press is dropped
                    // without calling super.
                    if (CustomAppCompatDialogFragment.this.isCancelable()) {
                        super.onBackPressed();
                    }
                }
            };
        }
        return new AppCompatDialog(getContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (CustomAppCompatDialogFragment.this.isCancelable()) {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // BottomSheetDialog extends AppCompatDialog, so dialogs from both branches of
        // onCreateDialog take this path.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            switch (style) {
                case STYLE_NO_INPUT:
                    // STYLE_NO_INPUT makes the window neither focusable nor touchable, then falls
                    // through so it also loses its title like the two styles below.
                    dialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // fall through...
                case STYLE_NO_FRAME:
                case STYLE_NO_TITLE:
                    // STYLE_NORMAL matches no case and leaves the dialog unchanged.
                    appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        } else {
            super.setupDialog(dialog, style);
        }
    }
}
