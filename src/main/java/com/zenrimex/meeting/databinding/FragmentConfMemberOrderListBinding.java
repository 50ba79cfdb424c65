/*
 * Gives typed access to layout fragment_conf_member_order_list. Its only exposed view is one
 * RecyclerView held as a final field, and the layout declares no variables. Instances come from
 * the two inflate forms or from bind, each with the default binding component.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.R;

/**
 * Binding of layout fragment_conf_member_order_list, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentConfMemberOrderListBinding extends ViewDataBinding {
    /**
     * Set once in the constructor. No adapter is attached in this binding.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * _localFieldCount is handed to the base class unchanged.
     */
    protected FragmentConfMemberOrderListBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentConfMemberOrderListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the inflated tree is added to root at once.
        return ViewDataBinding.<FragmentConfMemberOrderListBinding>inflateInternal(inflater, R.layout.fragment_conf_member_order_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent and no attaching, so the caller places getRoot() itself.
     */
    @NonNull
    public static FragmentConfMemberOrderListBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentConfMemberOrderListBinding>inflateInternal(inflater, R.layout.fragment_conf_member_order_list, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For a view already inflated from fragment_conf_member_order_list. The result is cast to this
     * type.
     */
    public static FragmentConfMemberOrderListBinding bind(@NonNull View view) {
        return (FragmentConfMemberOrderListBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_conf_member_order_list);
    }
}
