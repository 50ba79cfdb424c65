/*
 * Declares the search field, clear icon, search button and result list of the
 * activity_search_friends layout, plus an int searchState variable. Both inflate overloads go
 * through ViewDataBinding.inflateInternal with the default binding component, and the one-argument
 * form passes no parent and does not attach. bind wraps a view already inflated from this layout
 * and casts the result. The view fields are fixed at construction; the variable is written through
 * the abstract setter and read back by getSearchState.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.R;

/**
 * Binding of layout activity_search_friends, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ActivitySearchFriendsBinding extends ViewDataBinding {
    @NonNull
    public final EditText etSearch;

    @NonNull
    public final ImageView ivClear;

    @NonNull
    public final Button btnSearch;

    @NonNull
    public final RecyclerView rvSearchResult;

    /**
     * A primitive int, so it reads 0 until setSearchState is called.
     */
    @Bindable
    protected int mSearchState;

    protected ActivitySearchFriendsBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etSearch, ImageView ivClear, Button btnSearch, RecyclerView rvSearchResult) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etSearch = etSearch;
        this.ivClear = ivClear;
        this.btnSearch = btnSearch;
        this.rvSearchResult = rvSearchResult;
    }

    /**
     * The subclass stores the value, sets dirty bit 0x1 and schedules a rebind.
     */
    public abstract void setSearchState(int searchState);

    public int getSearchState() {
        return mSearchState;
    }

    @NonNull
    public static ActivitySearchFriendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivitySearchFriendsBinding>inflateInternal(inflater, R.layout.activity_search_friends, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySearchFriendsBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivitySearchFriendsBinding>inflateInternal(inflater, R.layout.activity_search_friends, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySearchFriendsBinding bind(@NonNull View view) {
        return (ActivitySearchFriendsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_search_friends);
    }
}
