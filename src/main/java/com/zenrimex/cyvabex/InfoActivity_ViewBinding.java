/*
 * Connects InfoActivity to its layout: it assigns the container view and routes clicks on the
 * dismiss area to dismiss(). unbind clears both links and fails on a second call.
 */
package com.zenrimex.cyvabex;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class InfoActivity_ViewBinding implements Unbinder {
    private InfoActivity target;

    /**
     * Kept so unbind can detach the listener from the view it was set on.
     */
    private View viewLayoutDismiss;

    public InfoActivity_ViewBinding(final InfoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if R.id.fragment is missing from source, so the container field
        // is never left null after binding.
        target.container = Utils.findRequiredView(source, R.id.fragment, "field 'container'");
        view = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
        viewLayoutDismiss = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        InfoActivity target = this.target;
        // A second unbind throws rather than failing later on the nulled view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;

        viewLayoutDismiss.setOnClickListener(null);
        viewLayoutDismiss = null;
    }
}
