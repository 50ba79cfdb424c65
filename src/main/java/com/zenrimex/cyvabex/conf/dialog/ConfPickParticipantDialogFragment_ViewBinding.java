/*
 * Connects ConfPickParticipantDialogFragment's title, close button, participant list and confirm
 * button to its layout, and forwards clicks to the fragment's onClose and onButtonClick. Each
 * clickable view is also kept in a field here because unbind must remove its listener. unbind
 * nulls the fragment's view fields and detaches all three listeners, and a second call throws.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfPickParticipantDialogFragment_ViewBinding implements Unbinder {
    private ConfPickParticipantDialogFragment target;

    private View confirmView;
    private View closeView;
    private View cancelView;

    public ConfPickParticipantDialogFragment_ViewBinding(final ConfPickParticipantDialogFragment target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        View view;
        // The close view is both a field and a click source for onClose.
        view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onClose'");
        target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.participants, "field 'mRecyclerView'", RecyclerView.class);
        // Confirm forwards to onButtonClick, which emits the selection and dismisses.
        view = Utils.findRequiredView(source, R.id.confirm, "field 'mConfirm' and method 'onButtonClick'");
        target.mConfirm = Utils.castView(view, R.id.confirm, "field 'mConfirm'", TextView.class);
        confirmView = view;
        // The debouncing listener filters rapid repeat taps on confirm.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonClick();
            }
        });
        // The outside area is bound only for its click and shares onClose with the close button.
        cancelView = Utils.findRequiredView(source, R.id.outside, "method 'onClose'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        final ConfPickParticipantDialogFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are cleared before the listeners are detached.
        target.mTitle = null;
        target.mClose = null;
        target.mRecyclerView = null;
        target.mConfirm = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
