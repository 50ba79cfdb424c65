/*
 * Connects four views to a UserNameEditActivity and wires its inputs. Text changes in et_name go
 * to onNameChanged, tv_ok clicks go to save, and clicks on tv_cancel or layout_dismiss go to
 * dismiss. unbind clears the target's fields and this object's references, and a second call
 * throws.
 */
package com.zenrimex.cyvabex;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class UserNameEditActivity_ViewBinding implements Unbinder {
    private UserNameEditActivity target;
    private View nameView;
    /**
     * The text watcher is kept as a field next to the view it was added to.
     */
    private TextWatcher textWatcher;
    private View okView;
    private View cancelView;
    private View dismissLayoutView;

    public UserNameEditActivity_ViewBinding(final UserNameEditActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.et_name, "field 'etName' and method 'onNameChanged'");
        target.etName = Utils.castView(view, R.id.et_name, "field 'etName'", EditText.class);
        nameView = view;
        // Only onTextChanged forwards anything; it passes the field's full current text on every
        // edit, which is what onNameChanged needs to re-evaluate the OK button.
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                target.onNameChanged(sequence);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable sequence) {
            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'save'");
        target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.save();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'dismiss'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.dismiss();
            }
        });
        // layout_dismiss has no field in the activity and shares the dismiss handler with
        // tv_cancel.
        view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
        dismissLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        UserNameEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so a repeated unbind hits the null check and
        // throws.
        this.target = null;

        target.tvTitle = null;
        target.etName = null;
        target.tvOk = null;
        target.tvCancel = null;

        nameView = null;
        okView = null;
        cancelView = null;
        dismissLayoutView = null;
    }
}
