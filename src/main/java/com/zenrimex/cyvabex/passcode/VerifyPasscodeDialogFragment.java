/*
 * Shows one dialog asking for the stored parental passcode and reports through an injected
 * PublishSubject: true on a match, false on cancellation, then completion. A wrong entry clears
 * the field and keeps the dialog open. The "Forgot passcode" button only shows a help toast. The
 * fragment is retained across configuration changes so its subject survives activity recreation.
 */
package com.zenrimex.cyvabex.passcode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;

public class VerifyPasscodeDialogFragment extends DialogFragment {

    private io.reactivex.subjects.PublishSubject<Boolean> resultSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_dialog_parent_control, null);
        EditText editText = view.findViewById(R.id.edit_text);
        KeyboardUtils.showKeyboardDelayed(editText);
        // Both buttons get null listeners here and custom click handlers after show(), so neither
        // closes the dialog by itself; getButton returns buttons only once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(view)
                .setTitle(R.string.Parents_only)
                .setMessage(R.string.To_access_please_enter_passcode)
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(R.string.Forgot_passcode, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> verifyPasscode(editText, dialog, view1));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(this::onForgotPasscodeClicked);
        return dialog;
    }

    private void verifyPasscode(EditText editText, AlertDialog dialog, View view) {
        // An exact string match against the stored passcode, which PasscodeManager reads again
        // from preferences on each attempt.
        if (TextUtils.equals(editText.getText().toString(), PasscodeManager.getPasscode())) {
            KeyboardUtils.hideKeyboard(view.getContext());
            // Dismissal is posted, so notifyResult(true) runs while the dialog is still showing.
            view.postDelayed(dialog::dismiss, 1);
            notifyResult(true);
        } else {
            editText.getText().clear();
            ToastUtils.showToast(requireContext(), R.string.Incorrect_passcode_please_try_again);
        }
    }

    /**
     * Neither closes the dialog nor emits a result; the user can still enter a passcode or cancel.
     */
    private void onForgotPasscodeClicked(View view) {
        ToastUtils.showToast(requireContext(), R.string.Forgot_passcode_introduce);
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
     * A missing subject means nothing is reported. After completion, any later result on the same
     * subject is ignored.
     */
    private void notifyResult(boolean result) {
        if (resultSubject != null) {
            resultSubject.onNext(result);
            resultSubject.onComplete();
        }
    }
}
