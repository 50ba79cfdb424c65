/*
 * Abstract binding for search_phone_empty: it holds the phone-number text view, the invite button
 * and the phone variable. Instances come from inflate or bind, which pass the layout id and the
 * default DataBindingComponent to the ViewDataBinding helpers. A subclass fills the view fields
 * through the protected constructor and implements setPhone.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout search_phone_empty, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class SearchPhoneEmptyBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvPhoneNumber;

    @NonNull
    public final Button btnInvite;

    /**
     * Holds the last value given to setPhone; getPhone returns it unchanged, null included.
     */
    @Bindable
    protected String mPhone;

    protected SearchPhoneEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvPhoneNumber, Button btnInvite) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvPhoneNumber = tvPhoneNumber;
        this.btnInvite = btnInvite;
    }

    public abstract void setPhone(@Nullable String phone);

    @Nullable
    public String getPhone() {
        return mPhone;
    }

    @NonNull
    public static SearchPhoneEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SearchPhoneEmptyBinding>inflateInternal(inflater, R.layout.search_phone_empty, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchPhoneEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<SearchPhoneEmptyBinding>inflateInternal(inflater, R.layout.search_phone_empty, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static SearchPhoneEmptyBinding bind(@NonNull View view) {
        // The view must be the root of an already inflated search_phone_empty layout.
        return (SearchPhoneEmptyBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.search_phone_empty);
    }
}
