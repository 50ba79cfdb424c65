/*
 * Declares the view fields and the serverGroup variable for the activity_my_qr layout, and gives
 * three static ways to get an instance. Both inflate overloads go through
 * ViewDataBinding.inflateInternal with the default binding component; the one-argument form
 * inflates with no parent and without attaching. bind wraps an already inflated view and casts the
 * result, so the view must come from this layout. The view fields are set once by the constructor,
 * while the variable is written only through the abstract setter and read back by getServerGroup.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.db.ServerGroup;

/**
 * Binding of layout activity_my_qr, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ActivityMyQrBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clRoot;

    @NonNull
    public final ConstraintLayout clCard;

    @NonNull
    public final ImageView ivQrCode;

    /**
     * Holds the last value passed to setServerGroup and stays null until then.
     */
    @Bindable
    protected ServerGroup mServerGroup;

    protected ActivityMyQrBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clRoot, ConstraintLayout clCard, ImageView ivQrCode) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clRoot = clRoot;
        this.clCard = clCard;
        this.ivQrCode = ivQrCode;
    }

    /**
     * The subclass stores the value, marks it dirty and schedules a rebind, so the view changes on
     * the next binding pass, not immediately.
     */
    public abstract void setServerGroup(@Nullable ServerGroup serverGroup);

    @Nullable
    public ServerGroup getServerGroup() {
        return mServerGroup;
    }

    @NonNull
    public static ActivityMyQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityMyQrBinding>inflateInternal(inflater, R.layout.activity_my_qr, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMyQrBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityMyQrBinding>inflateInternal(inflater, R.layout.activity_my_qr, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityMyQrBinding bind(@NonNull View view) {
        return (ActivityMyQrBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_my_qr);
    }
}
