/*
 * Exposes the five id-bearing views of fragment_verify_sms_code as final typed fields, set once in
 * the constructor and never reassigned. The static methods either inflate the layout or wrap an
 * already inflated root view, and all of them resolve the concrete binding through
 * DataBindingUtil's default component.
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
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_verify_sms_code, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentVerifySmsCodeBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvPhoneNumber;

    @NonNull
    public final EditText etSmsCode;

    @NonNull
    public final ProgressLoadingButton tvVerify;

    @NonNull
    public final TextView tvResend;

    @NonNull
    public final TextView tvNotReceive;

    /**
     * The implementation subclass passes in views it has already located. _localFieldCount is
     * forwarded to ViewDataBinding as the number of observable fields the binding tracks.
     */
    protected FragmentVerifySmsCodeBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvPhoneNumber, EditText etSmsCode, ProgressLoadingButton tvVerify, TextView tvResend, TextView tvNotReceive) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvPhoneNumber = tvPhoneNumber;
        this.etSmsCode = etSmsCode;
        this.tvVerify = tvVerify;
        this.tvResend = tvResend;
        this.tvNotReceive = tvNotReceive;
    }

    @NonNull
    public static FragmentVerifySmsCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates the layout and returns its binding. When attachToRoot is false, root only
        // supplies layout parameters and the new view is not added to it.
        return ViewDataBinding.<FragmentVerifySmsCodeBinding>inflateInternal(inflater, R.layout.fragment_verify_sms_code, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentVerifySmsCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching, so the returned root
        // gets no layout parameters from a parent.
        return ViewDataBinding.<FragmentVerifySmsCodeBinding>inflateInternal(inflater, R.layout.fragment_verify_sms_code, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentVerifySmsCodeBinding bind(@NonNull View view) {
        // Wraps a view that was already inflated from fragment_verify_sms_code. The cast holds
        // only when that view belongs to this layout.
        return (FragmentVerifySmsCodeBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_verify_sms_code);
    }
}
