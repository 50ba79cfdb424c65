/*
 * Gives typed access to the three views with ids in find_friends_activity: a Toolbar, a
 * SwipeRefreshLayout and a RecyclerView. A subclass looks these up once and passes them to the
 * constructor. inflate builds the layout through the default binding component, and bind wraps a
 * tree that was already inflated from it. No layout variables are declared, so callers configure
 * these views directly.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.cyvabex.R;

/**
 * Binding of layout find_friends_activity, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FindFriendsActivityBinding extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * The parameter order must match the casts of mapped slots 1, 2 and 3 in
     * FindFriendsActivityBindingImpl.
     */
    protected FindFriendsActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar, SwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * With attachToRoot true the inflated tree is added to root; a null root leaves it detached
     * without parent layout params.
     */
    @NonNull
    public static FindFriendsActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FindFriendsActivityBinding>inflateInternal(inflater, R.layout.find_friends_activity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Equivalent to a null parent and false; the caller attaches the returned root view.
     */
    @NonNull
    public static FindFriendsActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FindFriendsActivityBinding>inflateInternal(inflater, R.layout.find_friends_activity, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view is expected to be the root of an inflated find_friends_activity tree.
     */
    public static FindFriendsActivityBinding bind(@NonNull View view) {
        return (FindFriendsActivityBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.find_friends_activity);
    }
}
