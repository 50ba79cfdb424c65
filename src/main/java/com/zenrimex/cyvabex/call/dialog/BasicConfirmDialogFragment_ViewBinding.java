/*
 * Connects BasicConfirmDialogFragment to its layout. The constructor looks up the four views by
 * id, stores them in the fragment's fields, and wires the OK and Cancel views to confirm() and
 * cancel() through debouncing listeners. unbind clears those references and may be called only
 * once.
 */
package com.zenrimex.cyvabex.call.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BasicConfirmDialogFragment_ViewBinding implements Unbinder {
    private BasicConfirmDialogFragment target;

    public BasicConfirmDialogFragment_ViewBinding(final BasicConfirmDialogFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has the wrong type; the quoted description goes
        // into the error message.
        target.tvTitle = Utils.findRequiredViewAsType(source,
                R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source,
                R.id.tv_summary, "field 'tvSummary'", TextView.class);
        View view;
        view = Utils.findRequiredView(source,
                R.id.tv_ok, "field 'tvConfirm' and method 'confirm'");
        target.tvConfirm = Utils.castView(view,
                R.id.tv_ok, "field 'tvConfirm'", TextView.class);
        confirmView = view;
        // The debouncing listener filters a burst of rapid repeat clicks, so a double tap calls
        // confirm() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.tv_cancel, "field 'tvCancel' and method 'cancel'");
        target.tvCancel = Utils.castView(view,
                R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    /**
     * These two fields are kept only so that unbind can null them; the click listeners stay on the
     * views.
     */
    private View confirmView;

    private View cancelView;

    @Override
    public void unbind() {
        BasicConfirmDialogFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvSummary = null;
        target.tvConfirm = null;
        target.tvCancel = null;

        confirmView = null;
        cancelView = null;
    }
}
