/*
 * Connects BasicConfirmDialogFragment to its inflated view. Each view is looked up by id and
 * stored into the fragment's package-private fields, and debounced click listeners are wired to
 * onConfirm, onCancel and onBlankClick. unbind reverses this so the fragment keeps no views, and a
 * second call throws.
 */
package com.zenrimex.cyvabex.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public class BasicConfirmDialogFragment_ViewBinding implements Unbinder {
    private BasicConfirmDialogFragment target;

    private View lbConfirmView;
    private View tvCancelView;
    /**
     * The blank view is held only so unbind can clear its listener; the fragment has no field for
     * it.
     */
    private View blankView;

    public BasicConfirmDialogFragment_ViewBinding(final BasicConfirmDialogFragment target, View source) {
        this.target = target;

        View view;
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
        // findRequiredView throws if the id is absent from the layout, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.lbConfirm, "field 'lbConfirm' and method 'onConfirm'");
        target.lbConfirm = Utils.castView(view, R.id.lbConfirm, "field 'lbConfirm'", ProgressLoadingButton.class);
        lbConfirmView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
        // onConfirm twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirm();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onCancel'");
        target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
        tvCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.blankView, "method 'onBlankClick'");
        blankView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBlankClick();
            }
        });
    }

    @Override
    public void unbind() {
        BasicConfirmDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail with the exception above.
        this.target = null;

        target.rootView = null;
        target.tvTitle = null;
        target.tvSummary = null;
        target.lbConfirm = null;
        target.tvCancel = null;

        lbConfirmView.setOnClickListener(null);
        lbConfirmView = null;
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
        blankView.setOnClickListener(null);
        blankView = null;
    }
}
