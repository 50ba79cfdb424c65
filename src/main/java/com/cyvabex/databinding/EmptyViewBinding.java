/*
 * Exposes the two views with ids in empty_view, emptyAction and tvAction, plus one bindable layout
 * variable of type FindContactsActivity.EmptyState. The setter is abstract: the subclass stores
 * the value, registers it for change tracking and schedules a rebind, while getEmptyState returns
 * the stored value. inflate builds the layout through the default binding component, and bind
 * wraps a tree already inflated from it.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.ui.addfriend.FindContactsActivity;

/**
 * Binding of layout empty_view, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class EmptyViewBinding extends ViewDataBinding {
    @NonNull
    public final TextView emptyAction;

    @NonNull
    public final TextView tvAction;

    @Bindable
    protected FindContactsActivity.EmptyState mEmptyState;

    protected EmptyViewBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView emptyAction, TextView tvAction) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyAction = emptyAction;
        this.tvAction = tvAction;
    }

    /**
     * Implementations must store the value in mEmptyState, since the getter reads that field; null
     * is allowed.
     */
    public abstract void setEmptyState(@Nullable FindContactsActivity.EmptyState emptyState);

    @Nullable
    public FindContactsActivity.EmptyState getEmptyState() {
        return mEmptyState;
    }

    /**
     * With attachToRoot true the tree is added to root; a null root leaves it detached.
     */
    @NonNull
    public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<EmptyViewBinding>inflateInternal(inflater, R.layout.empty_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<EmptyViewBinding>inflateInternal(inflater, R.layout.empty_view, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static EmptyViewBinding bind(@NonNull View view) {
        return (EmptyViewBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.empty_view);
    }
}
