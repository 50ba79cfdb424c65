/*
 * Declares the binding for permission_allow_nav: the pager, the page indicator and the next
 * button, plus two boolean layout variables, manualLaunch and isLastPage. The getters read the
 * protected fields directly. The abstract setters are left to the implementation, which also marks
 * a rebind. Static inflate and bind methods delegate to ViewDataBinding with the default
 * component.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.PageIndicatorView;

/**
 * Binding of layout permission_allow_nav, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class PermissionAllowNavBinding extends ViewDataBinding {
    @NonNull
    public final ViewPager2 vpPermission;

    @NonNull
    public final PageIndicatorView indicator;

    @NonNull
    public final Button btnNext;

    @Bindable
    protected boolean mManualLaunch;

    /**
     * The field is primitive, so it starts as false and can never be null, unlike the boxed values
     * that setVariable receives.
     */
    @Bindable
    protected boolean mIsLastPage;

    protected PermissionAllowNavBinding(Object _bindingComponent, View _root, int _localFieldCount, ViewPager2 vpPermission, PageIndicatorView indicator, Button btnNext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vpPermission = vpPermission;
        this.indicator = indicator;
        this.btnNext = btnNext;
    }

    /**
     * Implementations must store the value and mark it for rebinding.
     */
    public abstract void setManualLaunch(boolean manualLaunch);

    public boolean getManualLaunch() {
        return mManualLaunch;
    }

    public abstract void setIsLastPage(boolean isLastPage);

    public boolean getIsLastPage() {
        return mIsLastPage;
    }

    @NonNull
    public static PermissionAllowNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the new hierarchy is added to root at once.
        return ViewDataBinding.<PermissionAllowNavBinding>inflateInternal(inflater, R.layout.permission_allow_nav, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PermissionAllowNavBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the method above, but with no parent and without attaching.
        return ViewDataBinding.<PermissionAllowNavBinding>inflateInternal(inflater, R.layout.permission_allow_nav, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static PermissionAllowNavBinding bind(@NonNull View view) {
        return (PermissionAllowNavBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.permission_allow_nav);
    }
}
