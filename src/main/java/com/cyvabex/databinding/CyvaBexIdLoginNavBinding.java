/*
 * Gives typed access to the six views with ids in fragment_cyvabex_id_login_nav: an id EditText, a
 * password TextInputEditText with its TextInputLayout, two ProgressLoadingButton instances and a
 * TextView. inflate builds the layout through the default binding component, and bind wraps a tree
 * that was already inflated from it. No layout variables are declared, so callers read and drive
 * these views directly.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_cyvabex_id_login_nav, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class CyvaBexIdLoginNavBinding extends ViewDataBinding {
    @NonNull
    public final EditText etCyvaBexId;

    @NonNull
    public final TextInputLayout tilPasswordContainer;

    @NonNull
    public final TextInputEditText etPassword;

    @NonNull
    public final ProgressLoadingButton plbLogin;

    @NonNull
    public final ProgressLoadingButton plbForgotPassword;

    @NonNull
    public final TextView tvToPhoneLogin;

    /**
     * The parameter order must match the casts in CyvaBexIdLoginNavBindingImpl, which pass mapped
     * slots 1 to 6 in this sequence; reordering one side would put views in the wrong fields or
     * fail a cast.
     */
    protected CyvaBexIdLoginNavBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etCyvaBexId, TextInputLayout tilPasswordContainer, TextInputEditText etPassword, ProgressLoadingButton plbLogin, ProgressLoadingButton plbForgotPassword, TextView tvToPhoneLogin) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etCyvaBexId = etCyvaBexId;
        this.tilPasswordContainer = tilPasswordContainer;
        this.etPassword = etPassword;
        this.plbLogin = plbLogin;
        this.plbForgotPassword = plbForgotPassword;
        this.tvToPhoneLogin = tvToPhoneLogin;
    }

    /**
     * With attachToRoot true the inflated tree is added to root; a null root leaves it detached
     * and applies no parent layout params.
     */
    @NonNull
    public static CyvaBexIdLoginNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<CyvaBexIdLoginNavBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_login_nav, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Equivalent to a null parent and false; the caller attaches the returned root view.
     */
    @NonNull
    public static CyvaBexIdLoginNavBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<CyvaBexIdLoginNavBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_login_nav, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The view is expected to be the root of an inflated fragment_cyvabex_id_login_nav tree.
     */
    public static CyvaBexIdLoginNavBinding bind(@NonNull View view) {
        return (CyvaBexIdLoginNavBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_cyvabex_id_login_nav);
    }
}
