/*
 * Declares the six TextViews of the add_friends layout and the static ways to obtain the binding.
 * Both inflate overloads call ViewDataBinding.inflateInternal with the default binding component,
 * and the one-argument form passes no parent and does not attach. bind wraps a view already
 * inflated from this layout and casts the result. The layout has no variables, so the binding only
 * gives typed access to the views, each set once in the constructor.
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

/**
 * Binding of layout add_friends, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class AddFriendsBinding extends ViewDataBinding {
    @NonNull
    public final TextView search;

    @NonNull
    public final TextView myQr;

    @NonNull
    public final TextView contacts;

    @NonNull
    public final TextView qrCode;

    @NonNull
    public final TextView facebook;

    @NonNull
    public final TextView invite;

    /**
     * Arguments follow the slot order 1 to 6 used by the implementation's id table; swapping two
     * of them would put each view in the other's field.
     */
    protected AddFriendsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView search, TextView myQr, TextView contacts, TextView qrCode, TextView facebook, TextView invite) {
        super(_bindingComponent, _root, _localFieldCount);
        this.search = search;
        this.myQr = myQr;
        this.contacts = contacts;
        this.qrCode = qrCode;
        this.facebook = facebook;
        this.invite = invite;
    }

    @NonNull
    public static AddFriendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<AddFriendsBinding>inflateInternal(inflater, R.layout.add_friends, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AddFriendsBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<AddFriendsBinding>inflateInternal(inflater, R.layout.add_friends, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static AddFriendsBinding bind(@NonNull View view) {
        return (AddFriendsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.add_friends);
    }
}
