/*
 * Looks up a BaseConfMoreFragment's toolbar in its layout and stores it in the fragment, and
 * clears that field again on unbind.
 */
package com.zenrimex.cyvabex.conf.im.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.meeting.R;

public class BaseConfMoreFragment_ViewBinding implements Unbinder {
    private BaseConfMoreFragment target;

    public BaseConfMoreFragment_ViewBinding(BaseConfMoreFragment target, View source) {
        this.target = target;

        // Throws with the field name in the message if the layout lacks this id or the view is not
        // a Toolbar.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        BaseConfMoreFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
    }
}
