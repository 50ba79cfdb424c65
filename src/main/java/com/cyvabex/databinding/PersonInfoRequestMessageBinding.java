/*
 * Declares the binding for person_info_request_message, with a text view, a RecyclerView and no
 * layout variables. Static inflate and bind hand the layout id and the default component to
 * ViewDataBinding, which builds the implementation.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.R;

/**
 * Binding of layout person_info_request_message, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class PersonInfoRequestMessageBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvAddBy;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Both views are supplied by the implementation after it finds them by id; this class only
     * holds them.
     */
    protected PersonInfoRequestMessageBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvAddBy, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvAddBy = tvAddBy;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static PersonInfoRequestMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the new hierarchy is added to root, and root may be null.
        return ViewDataBinding.<PersonInfoRequestMessageBinding>inflateInternal(inflater, R.layout.person_info_request_message, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PersonInfoRequestMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<PersonInfoRequestMessageBinding>inflateInternal(inflater, R.layout.person_info_request_message, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static PersonInfoRequestMessageBinding bind(@NonNull View view) {
        // The layout id is how the base class picks this binding for the given view.
        return (PersonInfoRequestMessageBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.person_info_request_message);
    }
}
