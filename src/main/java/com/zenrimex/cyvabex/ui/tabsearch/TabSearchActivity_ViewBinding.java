/*
 * Binds the search activity's RecyclerView as a required view and clears it again on unbind. The
 * activity is held only until unbind, and a second unbind throws.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class TabSearchActivity_ViewBinding implements Unbinder {
    private TabSearchActivity target;

    public TabSearchActivity_ViewBinding(TabSearchActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabSearchActivity target = this.target;
        // A second unbind fails here, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its reference to the activity before clearing the field, so nothing in
        // the binding keeps the activity alive.
        this.target = null;

        target.recyclerView = null;
    }
}
