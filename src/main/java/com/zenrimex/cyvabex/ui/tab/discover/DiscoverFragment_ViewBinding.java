/*
 * Binds DiscoverFragment's RecyclerView from the inflated layout, after the base class has bound
 * the shared tab views.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;

public class DiscoverFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private DiscoverFragment target;

    public DiscoverFragment_ViewBinding(DiscoverFragment target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType fails at once if the layout has no recycler_view or that view is
        // not a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'",
                RecyclerView.class);
    }
}
