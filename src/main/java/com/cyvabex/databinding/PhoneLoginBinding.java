/*
 * Declares the binding for fragment_phone_login. It holds the country code text, the phone number
 * field, the password field with its TextInputLayout, and two progress buttons for login and
 * forgotten password. No layout variables are declared. The implementation passes the six views
 * into the constructor, and the static inflate and bind methods delegate to ViewDataBinding with
 * the default component.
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
import com.cyvabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.LoginPhoneEditText;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_phone_login, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class PhoneLoginBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvCountryCode;

    @NonNull
    public final LoginPhoneEditText etPhoneNumber;

    @NonNull
    public final TextInputLayout tilPasswordContainer;

    @NonNull
    public final TextInputEditText etPassword;

    /**
     * Both buttons share the ProgressLoadingButton type and differ only by the id they are found
     * with.
     */
    @NonNull
    public final ProgressLoadingButton plbLogin;

    @NonNull
    public final ProgressLoadingButton plbForgotPassword;

    /**
     * The views are positional, so this argument order must match the implementation's casts of
     * slots 1 to 6.
     */
    protected PhoneLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvCountryCode, LoginPhoneEditText etPhoneNumber, TextInputLayout tilPasswordContainer, TextInputEditText etPassword, ProgressLoadingButton plbLogin, ProgressLoadingButton plbForgotPassword) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvCountryCode = tvCountryCode;
        this.etPhoneNumber = etPhoneNumber;
        this.tilPasswordContainer = tilPasswordContainer;
        this.etPassword = etPassword;
        this.plbLogin = plbLogin;
        this.plbForgotPassword = plbForgotPassword;
    }

    @NonNull
    public static PhoneLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the hierarchy is added to root at once.
        return ViewDataBinding.<PhoneLoginBinding>inflateInternal(inflater, R.layout.fragment_phone_login, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<PhoneLoginBinding>inflateInternal(inflater, R.layout.fragment_phone_login, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static PhoneLoginBinding bind(@NonNull View view) {
        // The layout id lets the base class create the matching binding for the view.
        return (PhoneLoginBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_phone_login);
    }
}
