/*
 * Holds typed references to the EditText, TextView, ProgressBar and LoadingButton of layout
 * fragment_cyvabex_id_sign_up_pick_id. Callers get an instance from either inflate overload or
 * from bind on an existing view. Each path returns the concrete subclass, whose constructor fills
 * the final fields once.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

/**
 * Binding of layout fragment_cyvabex_id_sign_up_pick_id, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class FragmentCyvaBexIdSignUpPickIdBinding extends ViewDataBinding {
    @NonNull
    public final EditText etCyvaBexId;

    @NonNull
    public final TextView tvIdState;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final LoadingButton tvContinue;

    /**
     * Parameter order must match the binding-array indexes that the subclass casts, or a view
     * lands in the wrong field or fails its cast.
     */
    protected FragmentCyvaBexIdSignUpPickIdBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText etCyvaBexId, TextView tvIdState, ProgressBar pbLoading, LoadingButton tvContinue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etCyvaBexId = etCyvaBexId;
        this.tvIdState = tvIdState;
        this.pbLoading = pbLoading;
        this.tvContinue = tvContinue;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the inflated view is not
     * added to it.
     */
    @NonNull
    public static FragmentCyvaBexIdSignUpPickIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<FragmentCyvaBexIdSignUpPickIdBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_sign_up_pick_id, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null parent, so the root view gets no layout parameters from a container.
     */
    @NonNull
    public static FragmentCyvaBexIdSignUpPickIdBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<FragmentCyvaBexIdSignUpPickIdBinding>inflateInternal(inflater, R.layout.fragment_cyvabex_id_sign_up_pick_id, null, false, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast holds only for a view inflated from this same layout.
     */
    public static FragmentCyvaBexIdSignUpPickIdBinding bind(@NonNull View view) {
        return (FragmentCyvaBexIdSignUpPickIdBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_cyvabex_id_sign_up_pick_id);
    }
}
