/*
 * Binds layout fragment_sign_up_set_birthday, exposing its TextView tvBirthday and
 * ProgressLoadingButton btnSubmit as final fields that the subclass constructor fills once. Either
 * inflate overload or bind produces an instance.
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
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_sign_up_set_birthday, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentSignUpSetBirthdayBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvBirthday;

    @NonNull
    public final ProgressLoadingButton btnSubmit;

    /**
     * tvBirthday is binding slot 1 and btnSubmit is slot 2. The subclass passes them in that
     * order.
     */
    protected FragmentSignUpSetBirthdayBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvBirthday, ProgressLoadingButton btnSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvBirthday = tvBirthday;
        this.btnSubmit = btnSubmit;
    }

    /**
     * root gives the layout parameters. With attachToRoot true, the new view is also added to it.
     */
    @NonNull
    public static FragmentSignUpSetBirthdayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentSignUpSetBirthdayBinding>inflateInternal(inflater, R.layout.fragment_sign_up_set_birthday, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent, so no container layout parameters apply.
     */
    @NonNull
    public static FragmentSignUpSetBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentSignUpSetBirthdayBinding>inflateInternal(inflater, R.layout.fragment_sign_up_set_birthday, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast relies on the view having been inflated from fragment_sign_up_set_birthday.
     */
    public static FragmentSignUpSetBirthdayBinding bind(@NonNull View view) {
        return (FragmentSignUpSetBirthdayBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_sign_up_set_birthday);
    }
}
