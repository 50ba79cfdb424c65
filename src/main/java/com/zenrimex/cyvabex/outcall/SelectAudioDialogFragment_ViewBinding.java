/*
 * Wires the dialog's views: it assigns recyclerView and routes clicks on lyDismiss, through a
 * debouncing listener, to the target's lyDismiss method. unbind releases these references.
 */
package com.zenrimex.cyvabex.outcall;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class SelectAudioDialogFragment_ViewBinding implements Unbinder {
    private SelectAudioDialogFragment target;

    private View dismissView;

    public SelectAudioDialogFragment_ViewBinding(SelectAudioDialogFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.lyDismiss, "method 'lyDismiss'");
        dismissView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.lyDismiss();
            }
        });
    }

    @Override
    public void unbind() {
        SelectAudioDialogFragment target = this.target;
        // Clearing target first makes a second unbind call throw instead of silently running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        // The click listener is detached so the view no longer holds the target after unbinding.
        dismissView.setOnClickListener(null);
        dismissView = null;
    }
}
