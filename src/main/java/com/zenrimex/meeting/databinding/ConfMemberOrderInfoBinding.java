/*
 * Gives typed access to layout d. It holds toolbar, tvOrderNumber and ivCopy as final fields, plus
 * one layout variable of type ConfMemberOrderData. Instances come from inflate or bind with the
 * default binding component. Data enters through setBean, left abstract here, and getBean returns
 * whatever was last stored.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderData;

/**
 * Binding of layout d, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ConfMemberOrderInfoBinding extends ViewDataBinding {
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvOrderNumber;

    @NonNull
    public final ImageView ivCopy;

    /**
     * Null until a bean is supplied. getBean returns it as it was set.
     */
    @Bindable
    protected ConfMemberOrderData mBean;

    /**
     * The views arrive already found, and their position in the parameter list decides which field
     * each one fills.
     */
    protected ConfMemberOrderInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, Toolbar toolbar, TextView tvOrderNumber, ImageView ivCopy) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.tvOrderNumber = tvOrderNumber;
        this.ivCopy = ivCopy;
    }

    /**
     * Abstract; the implementing class stores the bean and schedules the rebind.
     */
    public abstract void setBean(@Nullable ConfMemberOrderData bean);

    @Nullable
    public ConfMemberOrderData getBean() {
        return mBean;
    }

    /**
     * With attachToRoot true, the inflated tree is added to root right away.
     */
    @NonNull
    public static ConfMemberOrderInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ConfMemberOrderInfoBinding>inflateInternal(inflater, R.layout.d, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent and no attaching, so the caller adds getRoot() to a hierarchy.
     */
    @NonNull
    public static ConfMemberOrderInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ConfMemberOrderInfoBinding>inflateInternal(inflater, R.layout.d, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For a view already inflated from layout d. The result is cast to this type.
     */
    public static ConfMemberOrderInfoBinding bind(@NonNull View view) {
        return (ConfMemberOrderInfoBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.d);
    }
}
