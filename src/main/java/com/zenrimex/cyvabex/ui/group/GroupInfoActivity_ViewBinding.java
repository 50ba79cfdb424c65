/*
 * Connects GroupInfoActivity's views to its annotated members. The constructor binds the fragment
 * container field and wires the dismiss area to dismiss() through a debouncing click listener.
 * unbind() drops those references and can run only once per binding.
 */
package com.zenrimex.cyvabex.ui.group;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class GroupInfoActivity_ViewBinding implements Unbinder {

    private GroupInfoActivity target;

    public GroupInfoActivity_ViewBinding(GroupInfoActivity target, View source) {
        this.target = target;
        // findRequiredView throws if the layout lacks the id, so a missing view fails at bind time
        // rather than later as a null.
        target.container = Utils.findRequiredView(source, R.id.fragment, "field 'container'");
        // The dismiss view is kept here only so unbind() can release it.
        layoutDismiss = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
        layoutDismiss.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismiss();
            }
        });
    }

    public void unbind() {
        final GroupInfoActivity target = this.target;
        // A second unbind() throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        layoutDismiss = null;
    }

    private View layoutDismiss;
}
