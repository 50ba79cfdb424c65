/*
 * Declares the binding for scan_qr, holding the viewfinderView and the myQr text view, with no
 * layout variables. Static inflate and bind methods delegate to ViewDataBinding with the default
 * component, which builds the matching implementation.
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
import com.zenrimex.cyvabex.zxing.view.ViewfinderView;

/**
 * Binding of layout scan_qr, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class ScanQrBinding extends ViewDataBinding {
    @NonNull
    public final ViewfinderView viewfinderView;

    @NonNull
    public final TextView myQr;

    /**
     * The implementation passes the views in after it finds them, and the local field count goes
     * on to the base class.
     */
    protected ScanQrBinding(Object _bindingComponent, View _root, int _localFieldCount, ViewfinderView viewfinderView, TextView myQr) {
        super(_bindingComponent, _root, _localFieldCount);
        this.viewfinderView = viewfinderView;
        this.myQr = myQr;
    }

    @NonNull
    public static ScanQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ScanQrBinding>inflateInternal(inflater, R.layout.scan_qr, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ScanQrBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching.
        return ViewDataBinding.<ScanQrBinding>inflateInternal(inflater, R.layout.scan_qr, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ScanQrBinding bind(@NonNull View view) {
        // Uses the layout id so that the base class returns the matching binding, which is cast
        // here.
        return (ScanQrBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.scan_qr);
    }
}
