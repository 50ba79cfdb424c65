/*
 * Abstract binding for search_retry_empty exposing the retry text view and retry button, with no
 * layout variables. inflate creates the views from R.layout.search_retry_empty, and bind wraps a
 * view already inflated from it; both use the default DataBindingComponent. A subclass fills the
 * two fields through the protected constructor.
 */
package com.cyvabex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout search_retry_empty, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class SearchRetryEmptyBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvRetry;

    @NonNull
    public final Button btnRetry;

    /**
     * _localFieldCount is the number of observable fields the base class tracks for change
     * listening.
     */
    protected SearchRetryEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvRetry, Button btnRetry) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvRetry = tvRetry;
        this.btnRetry = btnRetry;
    }

    @NonNull
    public static SearchRetryEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SearchRetryEmptyBinding>inflateInternal(inflater, R.layout.search_retry_empty, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchRetryEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the layout is inflated detached and without parent
        // layout parameters.
        return ViewDataBinding.<SearchRetryEmptyBinding>inflateInternal(inflater, R.layout.search_retry_empty, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static SearchRetryEmptyBinding bind(@NonNull View view) {
        return (SearchRetryEmptyBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.search_retry_empty);
    }
}
