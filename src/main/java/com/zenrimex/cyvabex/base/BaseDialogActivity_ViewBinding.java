/*
 * Binds BaseDialogActivity's container to R.id.fragment and routes debounced clicks on
 * R.id.layout_dismiss to dismiss(). unbind clears both references and works only once.
 */
package com.zenrimex.cyvabex.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BaseDialogActivity_ViewBinding implements Unbinder {
    private BaseDialogActivity target;

    private View dismissLayout;

    public BaseDialogActivity_ViewBinding(BaseDialogActivity target, View source) {
        this.target = target;
        // findRequiredView fails with the quoted description when the layout lacks the view.
        target.container = Utils.findRequiredView(source, R.id.fragment, "field 'container'");
        dismissLayout = Utils.findRequiredView(source, R.id.layout_dismiss, "method 'dismiss'");
        dismissLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
        BaseDialogActivity target = this.target;
        if (target == null) {
            // A second unbind throws because the first already cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.container = null;

        dismissLayout = null;
    }
}
