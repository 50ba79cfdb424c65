/*
 * Abstract binding for fragment_sign_up_connect_contacts with one id-mapped view, the connect
 * ProgressLoadingButton, and no layout variables. inflate builds the layout from its resource id
 * and bind wraps an existing root view, both with the default DataBindingComponent. The subclass
 * passes the button into the protected constructor.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_sign_up_connect_contacts, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class SignUpConnectContactsBinding extends ViewDataBinding {
    @NonNull
    public final ProgressLoadingButton plbConnect;

    protected SignUpConnectContactsBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressLoadingButton plbConnect) {
        super(_bindingComponent, _root, _localFieldCount);
        this.plbConnect = plbConnect;
    }

    @NonNull
    public static SignUpConnectContactsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the new view is not
        // added to it.
        return ViewDataBinding.<SignUpConnectContactsBinding>inflateInternal(inflater, R.layout.fragment_sign_up_connect_contacts, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SignUpConnectContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<SignUpConnectContactsBinding>inflateInternal(inflater, R.layout.fragment_sign_up_connect_contacts, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static SignUpConnectContactsBinding bind(@NonNull View view) {
        // The view must be the root of an inflated fragment_sign_up_connect_contacts layout.
        return (SignUpConnectContactsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_sign_up_connect_contacts);
    }
}
