/*
 * Declares the binding for group_more_header, holding its two id-bearing views, a TextView and an
 * ImageView, as final fields set once in the constructor. It has no layout variables. The static
 * inflate and bind methods create or wrap the view tree through DataBindingUtil's default
 * component.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout group_more_header, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class GroupMoreHeaderBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvName;

    @NonNull
    public final ImageView ivShare;

    /**
     * The implementation passes 0 for _localFieldCount, since nothing is observed.
     */
    protected GroupMoreHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvName, ImageView ivShare) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvName = tvName;
        this.ivShare = ivShare;
    }

    @NonNull
    public static GroupMoreHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is false, root only supplies layout parameters.
        return ViewDataBinding.<GroupMoreHeaderBinding>inflateInternal(inflater, R.layout.group_more_header, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static GroupMoreHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<GroupMoreHeaderBinding>inflateInternal(inflater, R.layout.group_more_header, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static GroupMoreHeaderBinding bind(@NonNull View view) {
        // The view must be the root of a group_more_header hierarchy for the cast to hold.
        return (GroupMoreHeaderBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.group_more_header);
    }
}
