/*
 * Abstract binding for the product_sku layout that holds its three views with ids (a LinearLayout,
 * a TextView and a RecyclerView) as final fields. It offers static entry points that either
 * inflate the layout or attach to an existing view. All three entry points pass DataBindingUtil's
 * default component, so a component set there reaches every binding made through them.
 */
package com.zenrimex.meeting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.R;

/**
 * Binding of layout product_sku, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ProductSkuBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llContent;

    @NonNull
    public final TextView tvSku;

    @NonNull
    public final RecyclerView rclProductSku;

    /**
     * Passes the component, root and local field count up to ViewDataBinding and keeps the views
     * it is given; callers must hand them over already cast to these types.
     */
    protected ProductSkuBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llContent, TextView tvSku, RecyclerView rclProductSku) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llContent = llContent;
        this.tvSku = tvSku;
        this.rclProductSku = rclProductSku;
    }

    @NonNull
    public static ProductSkuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated tree is added to root; a null root means no parent
        // layout params are applied.
        return ViewDataBinding.<ProductSkuBinding>inflateInternal(inflater, R.layout.product_sku, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProductSkuBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the overload above with a null root and no attaching.
        return ViewDataBinding.<ProductSkuBinding>inflateInternal(inflater, R.layout.product_sku, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ProductSkuBinding bind(@NonNull View view) {
        // The view must be the root of a product_sku layout, because the result is cast to this
        // type.
        return (ProductSkuBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.product_sku);
    }
}
