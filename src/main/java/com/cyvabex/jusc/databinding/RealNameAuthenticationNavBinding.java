/*
 * Declares the binding for the real-name authentication navigation layout. It holds the status
 * image, the error reason text, and the personal and enterprise buttons as final fields, plus two
 * bindable variables: a title string and a CertificationState status. A subclass implements both
 * setters and stores into the protected fields that the getters read. The static factories either
 * inflate this layout or bind an already inflated view, using the default binding component.
 */
package com.cyvabex.jusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.settings.certification.CertificationState;

/**
 * Binding of layout real_name_authentication_nav, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class RealNameAuthenticationNavBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivStatus;

    @NonNull
    public final TextView tvErrorReason;

    @NonNull
    public final Button btnPersonal;

    @NonNull
    public final Button btnEnterprise;

    @Bindable
    protected String mTitle;

    /**
     * Bindable under BR.status, and set only through setStatus in a subclass.
     */
    @Bindable
    protected CertificationState mStatus;

    /**
     * Keeps the views in the order the subclass passes them. The fields are final, so a binding
     * instance keeps the same views for its life.
     */
    protected RealNameAuthenticationNavBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivStatus, TextView tvErrorReason, Button btnPersonal, Button btnEnterprise) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivStatus = ivStatus;
        this.tvErrorReason = tvErrorReason;
        this.btnPersonal = btnPersonal;
        this.btnEnterprise = btnEnterprise;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public abstract void setStatus(@Nullable CertificationState status);

    @Nullable
    public CertificationState getStatus() {
        // Returns the value last given to setStatus, or null before any call.
        return mStatus;
    }

    @NonNull
    public static RealNameAuthenticationNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the inflated view
        // comes back unattached.
        return ViewDataBinding.<RealNameAuthenticationNavBinding>inflateInternal(inflater, R.layout.real_name_authentication_nav, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RealNameAuthenticationNavBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<RealNameAuthenticationNavBinding>inflateInternal(inflater, R.layout.real_name_authentication_nav, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static RealNameAuthenticationNavBinding bind(@NonNull View view) {
        // Wraps an existing view of this layout rather than inflating a new one.
        return (RealNameAuthenticationNavBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.real_name_authentication_nav);
    }
}
