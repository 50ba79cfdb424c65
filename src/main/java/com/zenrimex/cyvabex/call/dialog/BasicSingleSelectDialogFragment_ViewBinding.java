/*
 * Connects BasicSingleSelectDialogFragment to its layout by looking up five views by id and
 * storing them in the fragment's fields. No click handling is set here, because the fragment
 * installs its own listeners in initViews. unbind clears the fields and may be called only once.
 */
package com.zenrimex.cyvabex.call.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class BasicSingleSelectDialogFragment_ViewBinding implements Unbinder {
    private BasicSingleSelectDialogFragment target;

    public BasicSingleSelectDialogFragment_ViewBinding(BasicSingleSelectDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type.
        target.tvTitle = Utils.findRequiredViewAsType(source,
                R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvLine1 = Utils.findRequiredViewAsType(source,
                R.id.tvLine1, "field 'tvLine1'", TextView.class);
        target.tvLine2 = Utils.findRequiredViewAsType(source,
                R.id.tvLine2, "field 'tvLine2'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source,
                R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // mLine is bound as a plain View, so no type cast is checked for it.
        target.mLine = Utils.findRequiredView(source,
                R.id.view_line, "field 'mLine'");
    }

    @Override
    public void unbind() {
        BasicSingleSelectDialogFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.tvLine1 = null;
        target.tvLine2 = null;
        target.recyclerView = null;
        target.mLine = null;
    }
}
