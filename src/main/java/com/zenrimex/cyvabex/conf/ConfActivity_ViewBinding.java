/*
 * View binder for ConfActivity in the ButterKnife style: it fills mRootView from rl_root_view and
 * clears it on unbind.
 */
package com.zenrimex.cyvabex.conf;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfActivity_ViewBinding implements Unbinder {
    private ConfActivity target;

    public ConfActivity_ViewBinding(ConfActivity target, View source) {
        this.target = target;
        // Throws when the layout has no rl_root_view or the view there is not a RelativeLayout.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root_view, "field 'mRootView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ConfActivity target = this.target;
        // A second unbind throws because target has already been set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootView = null;
    }
}
