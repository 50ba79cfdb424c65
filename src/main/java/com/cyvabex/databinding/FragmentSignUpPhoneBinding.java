/*
 * Wraps layout fragment_sign_up_phone, exposing a TextView, a LoginPhoneEditText and a
 * ProgressLoadingButton as final fields. Instances come from the two inflate overloads or from
 * bind, all of which end in the subclass constructor.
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
import com.zenrimex.cyvabex.view.LoginPhoneEditText;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_sign_up_phone, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentSignUpPhoneBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvCountryCode;

    @NonNull
    public final LoginPhoneEditText etPhoneNumber;

    @NonNull
    public final ProgressLoadingButton btnNext;

    /**
     * The argument order tvCountryCode, etPhoneNumber, btnNext mirrors binding slots 1, 2 and 3 in
     * the subclass.
     */
    protected FragmentSignUpPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvCountryCode, LoginPhoneEditText etPhoneNumber, ProgressLoadingButton btnNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvCountryCode = tvCountryCode;
        this.etPhoneNumber = etPhoneNumber;
        this.btnNext = btnNext;
    }

    /**
     * With attachToRoot false, the inflated view stays out of root while still taking its layout
     * parameters.
     */
    @NonNull
    public static FragmentSignUpPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentSignUpPhoneBinding>inflateInternal(inflater, R.layout.fragment_sign_up_phone, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Shortcut for inflate(inflater, null, false).
     */
    @NonNull
    public static FragmentSignUpPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentSignUpPhoneBinding>inflateInternal(inflater, R.layout.fragment_sign_up_phone, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Builds a binding over a view inflated from fragment_sign_up_phone. The cast assumes that
     * layout.
     */
    public static FragmentSignUpPhoneBinding bind(@NonNull View view) {
        return (FragmentSignUpPhoneBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_sign_up_phone);
    }
}
