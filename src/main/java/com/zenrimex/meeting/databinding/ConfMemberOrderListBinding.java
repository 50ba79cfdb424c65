/*
 * Gives typed access to layout e. It exposes its Toolbar and a FrameLayout called container as
 * final fields. The layout declares no variables, so the binding carries views only. Instances
 * come from the two inflate forms or from bind, each using the default binding component.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout e, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ConfMemberOrderListBinding extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;

    /**
     * Nothing in this binding places content in this FrameLayout.
     */
    @NonNull
    public final FrameLayout container;

    /**
     * _localFieldCount is passed straight to the base class. Both fields are set once here and are
     * final.
     */
    protected ConfMemberOrderListBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar, FrameLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.container = container;
    }

    /**
     * With attachToRoot true, the inflated tree is added to root at once.
     */
    @NonNull
    public static ConfMemberOrderListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ConfMemberOrderListBinding>inflateInternal(inflater, R.layout.e, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent and no attaching, so the caller adds getRoot() where needed.
     */
    @NonNull
    public static ConfMemberOrderListBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ConfMemberOrderListBinding>inflateInternal(inflater, R.layout.e, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For a view already inflated from layout e. The result is cast to this type.
     */
    public static ConfMemberOrderListBinding bind(@NonNull View view) {
        return (ConfMemberOrderListBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.e);
    }
}
