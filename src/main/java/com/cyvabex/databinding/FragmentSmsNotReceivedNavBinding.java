/*
 * Exposes the three EditTexts and the Button of layout fragment_sms_not_received_nav as final
 * fields. Instances come from either inflate overload or from bind on a view of that layout, and
 * the subclass constructor fills the fields.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout fragment_sms_not_received_nav, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentSmsNotReceivedNavBinding extends ViewDataBinding {
    @NonNull
    public final EditText etEmail;

    @NonNull
    public final EditText etCarrier;

    @NonNull
    public final EditText etCity;

    @NonNull
    public final Button btnSubmit;

    /**
     * etEmail, etCarrier and etCity share a type and occupy slots 1, 2 and 3. Swapping two of them
     * would compile and silently bind the wrong field.
     */
    protected FragmentSmsNotReceivedNavBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etEmail, EditText etCarrier, EditText etCity, Button btnSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etEmail = etEmail;
        this.etCarrier = etCarrier;
        this.etCity = etCity;
        this.btnSubmit = btnSubmit;
    }

    /**
     * With attachToRoot false, the new view is returned unattached, with layout parameters taken
     * from root.
     */
    @NonNull
    public static FragmentSmsNotReceivedNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentSmsNotReceivedNavBinding>inflateInternal(inflater, R.layout.fragment_sms_not_received_nav, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Same layout, with no parent and no attachment.
     */
    @NonNull
    public static FragmentSmsNotReceivedNavBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentSmsNotReceivedNavBinding>inflateInternal(inflater, R.layout.fragment_sms_not_received_nav, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Assumes the view was inflated from fragment_sms_not_received_nav. The result is cast to this
     * type.
     */
    public static FragmentSmsNotReceivedNavBinding bind(@NonNull View view) {
        return (FragmentSmsNotReceivedNavBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_sms_not_received_nav);
    }
}
