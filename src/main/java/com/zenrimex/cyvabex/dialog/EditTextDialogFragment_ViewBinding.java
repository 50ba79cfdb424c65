/*
 * Binds EditTextDialogFragment's views by id into its package-private fields. Every text change in
 * the input field is forwarded to onContextTextChanged, and debounced clicks on the confirm and
 * cancel views go to onEditTextOk and onEditTextCancel. unbind clears the fields, detaches the
 * watcher and listeners, and throws if called a second time.
 */
package com.zenrimex.cyvabex.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public class EditTextDialogFragment_ViewBinding implements Unbinder {
    private EditTextDialogFragment target;

    private View etContentView;
    /**
     * Kept so unbind can remove this exact instance; removeTextChangedListener needs the same
     * object that was added.
     */
    private TextWatcher etContentWatcher;
    private View lbOkView;
    private View tvCancelView;

    public EditTextDialogFragment_ViewBinding(final EditTextDialogFragment target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
        view = Utils.findRequiredView(source, R.id.etContent, "field 'etContent' and method 'onContextTextChanged'");
        target.etContent = Utils.castView(view, R.id.etContent, "field 'etContent'", EditText.class);
        etContentView = view;
        // Only onTextChanged forwards. It also fires for setText from code, which is how a default
        // text enables the confirm button.
        etContentWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onContextTextChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(etContentWatcher);
        // The view with id lbConfirm is stored in the lbOk field, and error messages use the field
        // name.
        view = Utils.findRequiredView(source, R.id.lbConfirm, "field 'lbOk' and method 'onEditTextOk'");
        target.lbOk = Utils.castView(view, R.id.lbConfirm, "field 'lbOk'", ProgressLoadingButton.class);
        lbOkView = view;
        // Debounced listeners drop rapid repeat clicks, so one double tap does not start two
        // confirm flows.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditTextOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onEditTextCancel'");
        target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
        tvCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditTextCancel();
            }
        });
    }

    @Override
    public void unbind() {
        EditTextDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields are cleared makes a repeat call hit the
        // IllegalStateException above.
        this.target = null;

        target.tvTitle = null;
        target.tvSummary = null;
        target.etContent = null;
        target.lbOk = null;
        target.tvCancel = null;

        ((TextView) etContentView).removeTextChangedListener(etContentWatcher);
        etContentWatcher = null;
        etContentView = null;
        lbOkView.setOnClickListener(null);
        lbOkView = null;
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
    }
}
