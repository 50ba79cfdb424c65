/*
 * Declares the name field, verification field and progress button of the
 * activity_send_friend_request layout, plus two String variables, name and hint. Both inflate
 * overloads use ViewDataBinding.inflateInternal with the default binding component, and the
 * one-argument form passes no parent and does not attach. bind wraps a view already inflated from
 * this layout and casts the result. The views are fixed at construction, and each variable is
 * written through its abstract setter and read back through its getter.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout activity_send_friend_request, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ActivitySendFriendRequestBinding extends ViewDataBinding {
    @NonNull
    public final EditText etEditName;

    @NonNull
    public final EditText etVerifyInfo;

    @NonNull
    public final ProgressLoadingButton pbSend;

    /**
     * Last value passed to setName, or null before any call.
     */
    @Bindable
    protected String mName;

    /**
     * Last value passed to setHint, or null before any call.
     */
    @Bindable
    protected String mHint;

    protected ActivitySendFriendRequestBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etEditName, EditText etVerifyInfo, ProgressLoadingButton pbSend) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etEditName = etEditName;
        this.etVerifyInfo = etVerifyInfo;
        this.pbSend = pbSend;
    }

    /**
     * The subclass stores the value, sets dirty bit 0x1 and schedules a rebind.
     */
    public abstract void setName(@Nullable String name);

    @Nullable
    public String getName() {
        return mName;
    }

    /**
     * The subclass stores the value, sets dirty bit 0x2 and schedules a rebind.
     */
    public abstract void setHint(@Nullable String hint);

    @Nullable
    public String getHint() {
        return mHint;
    }

    @NonNull
    public static ActivitySendFriendRequestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivitySendFriendRequestBinding>inflateInternal(inflater, R.layout.activity_send_friend_request, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySendFriendRequestBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivitySendFriendRequestBinding>inflateInternal(inflater, R.layout.activity_send_friend_request, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySendFriendRequestBinding bind(@NonNull View view) {
        return (ActivitySendFriendRequestBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_send_friend_request);
    }
}
