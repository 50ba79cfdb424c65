/*
 * Binds BasicConfirmActivity's views from the inflated layout and wires its click handlers, and
 * unbind undoes both. The constructor looks up each required view and fails with the quoted field
 * or method description if one is missing or has the wrong type. It installs debouncing listeners
 * that forward tv_ok clicks to confirm, and tv_cancel or layout_dismiss clicks to dismiss. The
 * clickable views are kept in fields so unbind can detach their listeners.
 */
package com.zenrimex.cyvabex;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.cyvabex.R;

public class BasicConfirmActivity_ViewBinding implements Unbinder {
    private BasicConfirmActivity target;

    private View tvOkView;

    private View tvCancelView;

    private View layoutDismissView;

    public BasicConfirmActivity_ViewBinding(final BasicConfirmActivity target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tv_summary, "field 'tvSummary'", TextView.class);
        // tv_ok is fetched once as a plain View. That one reference is cast for the field and also
        // receives the listener.
        view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvConfirm' and method 'confirm'");
        target.tvConfirm = Utils.castView(view, R.id.tv_ok, "field 'tvConfirm'", TextView.class);
        tvOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view1) {
                target.confirm();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'dismiss'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        tvCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view1) {
                // Passes the clicked view on, so dismiss can tell the cancel button from the
                // dismiss layout by its id.
                target.dismiss(view1);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
        layoutDismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view1) {
                target.dismiss(view1);
            }
        });
    }

    @Override
    public void unbind() {
        BasicConfirmActivity target = this.target;
        // The first unbind clears target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields and listeners removes the references from the views back to the
        // activity.
        target.tvTitle = null;
        target.tvSummary = null;
        target.tvConfirm = null;
        target.tvCancel = null;

        tvOkView.setOnClickListener(null);
        tvOkView = null;
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
        layoutDismissView.setOnClickListener(null);
        layoutDismissView = null;
    }
}
