package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout friends_footer, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FriendsFooterBinding extends ViewDataBinding {
    @NonNull
    public final Button inviteButton;

    protected FriendsFooterBinding(Object _bindingComponent, View _root, int _localFieldCount, Button inviteButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inviteButton = inviteButton;
    }

    @NonNull
    public static FriendsFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FriendsFooterBinding>inflateInternal(inflater, R.layout.friends_footer, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FriendsFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FriendsFooterBinding>inflateInternal(inflater, R.layout.friends_footer, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static FriendsFooterBinding bind(@NonNull View view) {
        return (FriendsFooterBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.friends_footer);
    }
}
