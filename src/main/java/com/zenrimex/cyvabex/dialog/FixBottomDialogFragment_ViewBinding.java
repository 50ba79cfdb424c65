/*
 * Binds FixBottomDialogFragment's childContainer and routes debounced clicks on the outside view
 * to onTouchOutside. unbind clears the field and listener, and throws if called twice.
 */
package com.zenrimex.cyvabex.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FixBottomDialogFragment_ViewBinding implements Unbinder {
    private FixBottomDialogFragment target;

    /**
     * Held only so unbind can clear its click listener; the fragment has no field for it.
     */
    private View outsideView;

    public FixBottomDialogFragment_ViewBinding(final FixBottomDialogFragment target, View source) {
        this.target = target;

        View view;
        target.childContainer = Utils.findRequiredViewAsType(source, R.id.childContainer, "field 'childContainer'", InterceptKeyLinearLayout.class);
        view = Utils.findRequiredView(source, R.id.outsideView, "method 'onTouchOutside'");
        outsideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTouchOutside();
            }
        });
    }

    @Override
    public void unbind() {
        FixBottomDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.childContainer = null;

        outsideView.setOnClickListener(null);
        outsideView = null;
    }
}
