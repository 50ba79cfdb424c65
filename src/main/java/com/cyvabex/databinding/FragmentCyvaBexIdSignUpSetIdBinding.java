package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout fragment_cyvabex_id_sign_up_set_id, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentCyvaBexIdSignUpSetIdBinding extends ViewDataBinding {
    protected FragmentCyvaBexIdSignUpSetIdBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static FragmentCyvaBexIdSignUpSetIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentCyvaBexIdSignUpSetIdBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_sign_up_set_id, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCyvaBexIdSignUpSetIdBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentCyvaBexIdSignUpSetIdBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_sign_up_set_id, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentCyvaBexIdSignUpSetIdBinding bind(@NonNull View view) {
        return (FragmentCyvaBexIdSignUpSetIdBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_cyvabex_id_sign_up_set_id);
    }
}
