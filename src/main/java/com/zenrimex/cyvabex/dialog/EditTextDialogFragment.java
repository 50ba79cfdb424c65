/*
 * Shows a text input dialog configured from its arguments Bundle. It reports on an optional
 * PublishSubject<String>: the entered text on confirm, an empty string on cancel, and completion
 * on every dismissal. The confirm button is enabled only while the field holds text. Optional
 * Parcelable functions can gate confirm and cancel. Each receives the text (empty for cancel) and
 * the fragment, and only a true value from the returned Observable reports and dismisses.
 */
package com.zenrimex.cyvabex.dialog;

import com.cyvabex.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Objects;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.dialog.rx.EditTextDialogConfirmClickFunction;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class EditTextDialogFragment extends BaseDialogFragment {
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.tvSummary) TextView tvSummary;
    @BindView(R.id.etContent) EditText etContent;
    @BindView(R.id.lbConfirm) ProgressLoadingButton lbOk;
    @BindView(R.id.tvCancel) TextView tvCancel;

    private EditTextDialogConfirmClickFunction confirmClickFunction;
    /**
     * The cancel gate reuses the confirm function's type and is always called with an empty
     * string.
     */
    private EditTextDialogConfirmClickFunction cancelClickFunction;
    private io.reactivex.subjects.PublishSubject<String> resultSubject;

    @Override
    protected int getLayoutId() {
        return ProHelper.getInstance().getEditTextDialogLayoutId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Forces the soft keyboard visible for this dialog's window. requireNonNull throws a
        // NullPointerException if there is no dialog or window.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow())
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onActivityCreated(savedInstanceState);
        String title = requireArguments().getString("extra_title");
        String summary = getArguments().getString("extra_summary");
        String hint = getArguments().getString("extra_hint");
        String confirm = getArguments().getString("extra_confirm");
        String cancel = getArguments().getString("extra_cancel");
        // A missing max length means Integer.MAX_VALUE, so the LengthFilter sets no practical
        // limit.
        int maxLength = getArguments().getInt("extra_max_length", Integer.MAX_VALUE);
        String moreContent = getArguments().getString("extra_text_default");
        confirmClickFunction = getArguments().getParcelable("button_confirm_click_function");
        cancelClickFunction = getArguments().getParcelable("button_cancel_click_function");
        int iconResId = getArguments().getInt("extra_drawable_top_res", 0);
        setCancelable(getArguments().getBoolean("extra_cancelable", true));

        if (!TextUtils.isEmpty(hint)) {
            etContent.setHint(hint);
        }

        // Disabling before inserting the default text matters, because setText fires the bound
        // text watcher. A default of "abc" re-enables the button; with no default, it stays
        // disabled until the user types.
        lbOk.setEnabled(false);
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        etContent.setInputType(getArguments().getInt("extra_input_type", InputType.TYPE_CLASS_TEXT));

        if (!TextUtils.isEmpty(moreContent)) {
            etContent.setText(moreContent);
            // Places the cursor after the default text.
            etContent.setSelection(etContent.length());
        }

        setTextOrHide(tvTitle, title);
        setTextOrHide(tvSummary, summary);
        setButtonTextOrHide(lbOk, confirm);
        setTextOrHide(tvCancel, cancel);

        ProHelper.getInstance().drawFillRoundButton(requireContext(), lbOk);
        ProHelper.getInstance().drawEditTextDialogTopDrawable(requireContext(), requireView(), iconResId);
    }

    /**
     * Runs on every change, typed or set in code. Deleting the last character disables confirm
     * again.
     */
    @OnTextChanged(R.id.etContent)
    void onContextTextChanged() {
        String text = String.valueOf(etContent.getText());
        lbOk.setEnabled(!TextUtils.isEmpty(text));
    }

    @OnClick(R.id.lbConfirm)
    void onEditTextOk() {
        if (confirmClickFunction == null) {
            emitResult(String.valueOf(etContent.getText()));
            dismiss();
            return;
        }
        // The function sees the text at click time, but emitConfirmText reads the field again when
        // true arrives. False values are dropped and the dialog stays open. Binding to
        // DESTROY_VIEW drops results that arrive after the view is gone.
        Observable.just(String.valueOf(etContent.getText()))
                .flatMap(this::createConfirmObservable)
                .filter(EditTextDialogFragment::isTrue)
                .doOnNext(this::emitConfirmText)
                .doOnNext(this::dismissOnConfirm)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private ObservableSource<Boolean> createConfirmObservable(String text) throws Exception {
        return confirmClickFunction.confirm(text, this);
    }

    private static boolean isTrue(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    private void emitConfirmText(Boolean aBoolean) throws Exception {
        emitResult(String.valueOf(etContent.getText()));
    }

    private void dismissOnConfirm(Boolean aBoolean) throws Exception {
        dismiss();
    }

    @OnClick(R.id.tvCancel)
    void onEditTextCancel() {
        if (cancelClickFunction == null) {
            emitResult("");
            dismiss();
            return;
        }
        // Works like confirm: only a true value reports "" and dismisses.
        cancelClickFunction.confirm("", this)
                .filter(EditTextDialogFragment::isTrueOnCancel)
                .doOnNext(this::emitEmptyText)
                .doOnNext(this::dismissOnCancel)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private static boolean isTrueOnCancel(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    private void emitEmptyText(Boolean aBoolean) throws Exception {
        emitResult("");
    }

    private void dismissOnCancel(Boolean aBoolean) throws Exception {
        dismiss();
    }

    /**
     * A back-press or outside cancel emits no value first, so subscribers see only completion.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultSubject != null) {
            resultSubject.onComplete();
        }
    }

    public io.reactivex.subjects.PublishSubject<String> getResultSubject() {
        return resultSubject;
    }

    public void setResultSubject(io.reactivex.subjects.PublishSubject<String> resultSubject) {
        this.resultSubject = resultSubject;
    }

    private void emitResult(String text) {
        if (resultSubject != null) {
            resultSubject.onNext(text);
        }
    }

    private static void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private static void setButtonTextOrHide(ProgressLoadingButton button, String text) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
        }
    }

    /**
     * Meant for a gate function at work: confirm shows progress and cancel stays disabled until
     * hideLoading.
     */
    public void showLoading() {
        lbOk.showLoading();
        tvCancel.setEnabled(false);
    }

    public void hideLoading() {
        lbOk.hideLoading();
        tvCancel.setEnabled(true);
    }

    @Override
    public String getPageName() {
        return "editText";
    }
}
