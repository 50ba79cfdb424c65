/*
 * Binds recycler_view from the inflated layout into the fragment's recyclerView field, and clears
 * that field again on unbind.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfScheduledListFragment_ViewBinding implements Unbinder {
    private ConfScheduledListFragment target;

    public ConfScheduledListFragment_ViewBinding(ConfScheduledListFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view,
                "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ConfScheduledListFragment target = this.target;
        // A second unbind throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
