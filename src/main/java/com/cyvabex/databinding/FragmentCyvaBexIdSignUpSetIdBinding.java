/*
 * Exposes the two TextViews and the LoadingButton of layout fragment_cyvabex_id_sign_up_set_id as
 * final fields. Inflating through either static factory, or wrapping an existing view with bind,
 * yields the concrete subclass, which hands the views to the constructor in a fixed order.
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
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

/**
 * Binding of layout fragment_cyvabex_id_sign_up_set_id, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentCyvaBexIdSignUpSetIdBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvCyvaBexId;

    @NonNull
    public final TextView tvChangeId;

    @NonNull
    public final LoadingButton tvContinue;

    /**
     * tvCyvaBexId, tvChangeId and tvContinue arrive in binding-array order 1, 2, 3. Swapping the
     * two TextView parameters would compile but bind each field to the other view.
     */
    protected FragmentCyvaBexIdSignUpSetIdBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvCyvaBexId, TextView tvChangeId, LoadingButton tvContinue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvCyvaBexId = tvCyvaBexId;
        this.tvChangeId = tvChangeId;
        this.tvContinue = tvContinue;
    }

    /**
     * With attachToRoot true, the inflated view is added to root. With false, root is used only
     * for layout parameters.
     */
    @NonNull
    public static FragmentCyvaBexIdSignUpSetIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentCyvaBexIdSignUpSetIdBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_sign_up_set_id, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent is given, so the root view is inflated without container layout parameters.
     */
    @NonNull
    public static FragmentCyvaBexIdSignUpSetIdBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentCyvaBexIdSignUpSetIdBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_sign_up_set_id, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast assumes the view comes from fragment_cyvabex_id_sign_up_set_id.
     */
    public static FragmentCyvaBexIdSignUpSetIdBinding bind(@NonNull View view) {
        return (FragmentCyvaBexIdSignUpSetIdBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_cyvabex_id_sign_up_set_id);
    }
}
