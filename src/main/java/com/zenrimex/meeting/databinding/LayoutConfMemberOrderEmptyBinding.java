package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout layout_conf_member_order_empty, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class LayoutConfMemberOrderEmptyBinding extends ViewDataBinding {
    protected LayoutConfMemberOrderEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static LayoutConfMemberOrderEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutConfMemberOrderEmptyBinding>inflateInternal(inflater, R.layout.layout_conf_member_order_empty, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutConfMemberOrderEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<LayoutConfMemberOrderEmptyBinding>inflateInternal(inflater, R.layout.layout_conf_member_order_empty, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutConfMemberOrderEmptyBinding bind(@NonNull View view) {
        return (LayoutConfMemberOrderEmptyBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_conf_member_order_empty);
    }
}
