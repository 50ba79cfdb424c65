/*
 * Declares the single id-bearing view of the activity_no_toolbar_nav layout, a FrameLayout exposed
 * as nav_host_fragment, and the static ways to obtain the binding. Both inflate overloads call
 * ViewDataBinding.inflateInternal with the default binding component, and the one-argument form
 * passes no parent and does not attach. bind wraps a view already inflated from this layout and
 * casts the result. The layout has no variables, so there are no setters or getters.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout activity_no_toolbar_nav, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ActivityNoToolbarNavBinding extends ViewDataBinding {
    /**
     * Set once in the constructor from slot 1 of the mapped views and never reassigned.
     */
    @NonNull
    public final FrameLayout nav_host_fragment;

    protected ActivityNoToolbarNavBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout nav_host_fragment) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nav_host_fragment = nav_host_fragment;
    }

    @NonNull
    public static ActivityNoToolbarNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityNoToolbarNavBinding>inflateInternal(inflater, R.layout.activity_no_toolbar_nav, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityNoToolbarNavBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityNoToolbarNavBinding>inflateInternal(inflater, R.layout.activity_no_toolbar_nav, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityNoToolbarNavBinding bind(@NonNull View view) {
        return (ActivityNoToolbarNavBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_no_toolbar_nav);
    }
}
