/*
 * Provides typed access to the EditText, CheckBox, TextView and Button of layout
 * fragment_sign_up_set_name. The two inflate overloads and bind all produce the subclass, whose
 * constructor sets these final fields once.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout fragment_sign_up_set_name, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentSignUpSetNameBinding extends ViewDataBinding {
    @NonNull
    public final EditText etNickName;

    @NonNull
    public final CheckBox cbTermsPrivacy;

    @NonNull
    public final TextView tvTermsPrivacy;

    @NonNull
    public final Button btnNext;

    /**
     * etNickName, cbTermsPrivacy, tvTermsPrivacy and btnNext map to binding slots 1 to 4, in that
     * order.
     */
    protected FragmentSignUpSetNameBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etNickName, CheckBox cbTermsPrivacy, TextView tvTermsPrivacy, Button btnNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etNickName = etNickName;
        this.cbTermsPrivacy = cbTermsPrivacy;
        this.tvTermsPrivacy = tvTermsPrivacy;
        this.btnNext = btnNext;
    }

    /**
     * root contributes the layout parameters. attachToRoot controls whether the view is also added
     * to it.
     */
    @NonNull
    public static FragmentSignUpSetNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentSignUpSetNameBinding>inflateInternal(inflater, R.layout.fragment_sign_up_set_name, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With no parent, the layout's root is inflated detached and without container layout
     * parameters.
     */
    @NonNull
    public static FragmentSignUpSetNameBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentSignUpSetNameBinding>inflateInternal(inflater, R.layout.fragment_sign_up_set_name, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Only a view inflated from fragment_sign_up_set_name satisfies the cast.
     */
    public static FragmentSignUpSetNameBinding bind(@NonNull View view) {
        return (FragmentSignUpSetNameBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_sign_up_set_name);
    }
}
