/*
 * Gives typed access to layout conf_member_purchase. It holds a LinearLayout, two RecyclerViews
 * and two TextViews as final fields, plus one layout variable of type
 * ConfMemberActivity.ConfMemberState. Instances come from inflate or bind with the default binding
 * component. The state enters through setState, left abstract here, and getState returns the
 * stored value.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.member.ConfMemberActivity;

/**
 * Binding of layout conf_member_purchase, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ConfMemberPurchaseBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llContent;

    /**
     * Only the view is exposed; no adapter or layout manager is set in this binding.
     */
    @NonNull
    public final RecyclerView rclProductPersonTime;

    /**
     * Exposed like rclProductPersonTime, with nothing attached to it here.
     */
    @NonNull
    public final RecyclerView rclProductPersonLimit;

    @NonNull
    public final TextView tvRemind;

    @NonNull
    public final TextView tvPurchase;

    /**
     * Null until setState runs. getState returns it unchanged.
     */
    @Bindable
    protected ConfMemberActivity.ConfMemberState mState;

    /**
     * The five views arrive in a fixed order: llContent, rclProductPersonTime,
     * rclProductPersonLimit, tvRemind, tvPurchase. Swapping two arguments of the same type would
     * still compile but would bind the wrong views.
     */
    protected ConfMemberPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llContent, RecyclerView rclProductPersonTime, RecyclerView rclProductPersonLimit, TextView tvRemind, TextView tvPurchase) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llContent = llContent;
        this.rclProductPersonTime = rclProductPersonTime;
        this.rclProductPersonLimit = rclProductPersonLimit;
        this.tvRemind = tvRemind;
        this.tvPurchase = tvPurchase;
    }

    /**
     * Abstract. Storing the state, observing it and scheduling the rebind happen in the
     * implementing class.
     */
    public abstract void setState(@Nullable ConfMemberActivity.ConfMemberState state);

    @Nullable
    public ConfMemberActivity.ConfMemberState getState() {
        return mState;
    }

    /**
     * With attachToRoot true, the inflated tree is added to root right away.
     */
    @NonNull
    public static ConfMemberPurchaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ConfMemberPurchaseBinding>inflateInternal(inflater, R.layout.conf_member_purchase, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent and no attaching, so the caller must add getRoot() to a hierarchy.
     */
    @NonNull
    public static ConfMemberPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ConfMemberPurchaseBinding>inflateInternal(inflater, R.layout.conf_member_purchase, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For a view already inflated from conf_member_purchase. The result is cast to this type.
     */
    public static ConfMemberPurchaseBinding bind(@NonNull View view) {
        return (ConfMemberPurchaseBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.conf_member_purchase);
    }
}
