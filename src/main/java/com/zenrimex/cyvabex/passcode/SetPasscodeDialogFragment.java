/*
 * Lets a parent set a four-character passcode in two steps: an entry dialog, then a separate
 * confirmation dialog that must match before PasscodeManager saves it. The outcome goes to the
 * PublishSubject installed by SetPasscodeRequester. It emits true after a save and false when
 * either dialog is cancelled, and each is followed by completion. The confirmation dialog is a
 * plain AlertDialog tied to the activity's lifecycle, not to this fragment's dialog handling.
 */
package com.zenrimex.cyvabex.passcode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;

public class SetPasscodeDialogFragment extends DialogFragment {

    private io.reactivex.subjects.PublishSubject<Boolean> resultSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps resultSubject, which is never written to the Bundle, across
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_dialog_parent_control, null);
        EditText editText = view.findViewById(R.id.edit_text);
        KeyboardUtils.showKeyboardDelayed(editText);
        // The positive button gets a null listener here and a custom one after show().
        // AlertDialog's own listener would close the dialog, while the custom one keeps it open on
        // bad input. getButton only returns the button once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(view)
                .setTitle(R.string.Parents_only)
                .setMessage(R.string.Please_set_passcode)
                .setPositiveButton(R.string.Continue, null)
                .setNegativeButton(R.string.Cancel, this::onCancelButtonClicked)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> validateNewPasscode(editText, dialog, view1));
        return dialog;
    }

    /**
     * Sends the Cancel button through onCancel so that it emits false, just as a back-press cancel
     * does.
     */
    private void onCancelButtonClicked(DialogInterface dialog, int which) {
        onCancel(dialog);
    }

    private void validateNewPasscode(EditText editText, AlertDialog dialog, View view) {
        String passcode = editText.getText().toString();
        // Only an entry of exactly four characters passes. "123" or "12345" shows the prompt toast
        // and leaves the dialog open.
        if (TextUtils.isEmpty(passcode) || passcode.length() != 4) {
            ToastUtils.showToast(view.getContext(), R.string.Please_set_passcode);
            return;
        }
        dialog.dismiss();
        // The first passcode passes to the confirmation step only as an argument. requireContext()
        // supplies the activity that hosts the second dialog and its lifecycle observer.
        showConfirmDialog(requireContext(), passcode);
    }

    private void showConfirmDialog(Context context, String newPasscode) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_parent_control, null);
        EditText editText = view.findViewById(R.id.edit_text);
        KeyboardUtils.showKeyboardDelayed(editText);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(R.string.Parents_only)
                .setMessage(R.string.Confirm_your_passcode)
                .setPositiveButton(R.string.Confirm, null)
                .setNegativeButton(R.string.Cancel, this::onConfirmCancelled)
                .show();
        // This fragment is the cancel listener, so a back press or outside touch on the
        // confirmation dialog emits false through onCancel.
        dialog.setOnCancelListener(this);
        // This fragment is gone once the first dialog closed, so nothing else closes this dialog
        // with the activity: it is cancelled, emitting false, if the activity is destroyed first.
        ((FragmentActivity) context).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && dialog.isShowing()) {
                dialog.cancel();
            }
        });
        // Overriding the confirm button's default dismissal lets a mismatch keep the dialog up for
        // another try.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> verifyConfirmedPasscode(newPasscode, editText, dialog, context, view1));
    }

    /**
     * Cancel on the confirmation dialog reports false, the same way as on the first dialog.
     */
    private void onConfirmCancelled(DialogInterface dialog, int which) {
        onCancel(dialog);
    }

    private void verifyConfirmedPasscode(String newPasscode, EditText editText, AlertDialog dialog, Context context, View view) {
        // For example, "1234" then "1243" clears the field and shows a toast, while "1234" twice
        // saves the passcode and emits true.
        if (TextUtils.equals(newPasscode, editText.getText().toString())) {
            KeyboardUtils.hideKeyboard(view.getContext());
            // Dismissal is posted, not done at once, so the save, the toast and the result below
            // all run while the dialog is still showing.
            view.postDelayed(dialog::dismiss, 1);
            PasscodeManager.savePasscode(newPasscode);
            // passcode set.
            ToastUtils.showToast(view.getContext(), R.string.New_passcode_set);
            notifyResult(true);
        } else {
            editText.getText().clear();
            ToastUtils.showToast(context, R.string.Incorrect_passcode_please_try_again);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyResult(false);
    }

    public io.reactivex.subjects.PublishSubject<Boolean> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<Boolean> resultSubject) {
        this.resultSubject = resultSubject;
    }

    /**
     * Nothing is reported when no requester installed a subject. After onComplete the same subject
     * ignores further onNext calls, so a later cancel, such as the one from the lifecycle
     * observer, cannot override the first result.
     */
    private void notifyResult(boolean result) {
        if (resultSubject != null) {
            resultSubject.onNext(result);
            resultSubject.onComplete();
        }
    }
}
