/*
 * Wires the friends tab's views after the base tab bindings are applied. The right-side pane is
 * looked up without the required check, so it may be null, while the list and the swipe-refresh
 * layout must exist.
 */
package com.zenrimex.cyvabex.ui.tab.friend;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.base.BaseTabFragment_ViewBinding;
import com.cyvabex.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class FriendsFragment_ViewBinding extends BaseTabFragment_ViewBinding {
    private FriendsFragment target;

    public FriendsFragment_ViewBinding(FriendsFragment fragment, View source) {
        super(fragment, source);

        this.target = fragment;

        // Plain findViewById yields null when the layout has no right pane, so any code using
        // rightView has to allow for null.
        fragment.rightView = source.findViewById(R.id.right_fragment);
        // ButterKnife's findRequiredViewAsType throws if the id is missing or the view is not a
        // FastScrollRecyclerView, so a layout without it fails here at bind time.
        fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", FastScrollRecyclerView.class);
        fragment.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }
}
