/*
 * Binds the list screen's RecyclerView into ConfScheduledListActivity and clears it again in
 * unbind, which may run only once. No click listeners are attached here; the activity sets them on
 * its adapter.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfScheduledListActivity_ViewBinding implements Unbinder {
    private ConfScheduledListActivity target;

    public ConfScheduledListActivity_ViewBinding(ConfScheduledListActivity target, View source) {
        this.target = target;

        // Throws at bind time if the layout has no RecyclerView with this id.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ConfScheduledListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
    }
}
