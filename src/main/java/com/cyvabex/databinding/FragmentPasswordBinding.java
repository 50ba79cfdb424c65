/*
 * Gives typed handles to the six id-bearing views of layout fragment_password_nav: two
 * TextInputLayouts, two TextInputEditTexts, a TextView and a ProgressLoadingButton. Each static
 * factory inflates the layout, and bind wraps a view already inflated from it. Both paths end in
 * the subclass constructor, which fills these final fields.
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
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_password_nav, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentPasswordBinding extends ViewDataBinding {
    @NonNull
    public final TextInputLayout tilPasswordContainer;

    @NonNull
    public final TextInputEditText etPassword;

    @NonNull
    public final TextView tvConditionLength;

    @NonNull
    public final TextInputLayout tilConfirmPasswordContainer;

    @NonNull
    public final TextInputEditText etConfirmPassword;

    @NonNull
    public final ProgressLoadingButton btnSubmit;

    /**
     * The six views arrive in binding-array order 1 to 6. tilPasswordContainer and
     * tilConfirmPasswordContainer share a type, as do etPassword and etConfirmPassword, so a
     * swapped argument would compile yet bind the wrong view.
     */
    protected FragmentPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount, TextInputLayout tilPasswordContainer, TextInputEditText etPassword, TextView tvConditionLength, TextInputLayout tilConfirmPasswordContainer, TextInputEditText etConfirmPassword, ProgressLoadingButton btnSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tilPasswordContainer = tilPasswordContainer;
        this.etPassword = etPassword;
        this.tvConditionLength = tvConditionLength;
        this.tilConfirmPasswordContainer = tilConfirmPasswordContainer;
        this.etConfirmPassword = etConfirmPassword;
        this.btnSubmit = btnSubmit;
    }

    /**
     * When root is given, it supplies layout parameters. attachToRoot decides whether the inflated
     * view is also added to it.
     */
    @NonNull
    public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentPasswordBinding>inflateInternal(inflater, R.layout.fragment_password_nav, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and no attachment.
     */
    @NonNull
    public static FragmentPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentPasswordBinding>inflateInternal(inflater, R.layout.fragment_password_nav, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Valid only for a view inflated from fragment_password_nav. The result is cast to this type.
     */
    public static FragmentPasswordBinding bind(@NonNull View view) {
        return (FragmentPasswordBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_password_nav);
    }
}
