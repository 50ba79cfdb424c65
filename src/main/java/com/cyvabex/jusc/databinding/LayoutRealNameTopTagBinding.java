/*
 * Abstract binding for layout_real_name_top_tag, a layout with twelve id-mapped text views and no
 * variables, used as the nested clTopTag binding of both real-name authentication bindings.
 * inflate and bind create or wrap the layout with the default DataBindingComponent. The protected
 * constructor stores the views so callers can reach them as public final fields.
 */
package com.cyvabex.jusc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.R;

/**
 * Binding of layout layout_real_name_top_tag, in the shape the data binding compiler gives it: a field per view
 * with an id, the layout variables with their setters, and the inflate/bind entry points.
 */
public abstract class LayoutRealNameTopTagBinding extends ViewDataBinding {
    @NonNull
    public final TextView personalTag1;

    @NonNull
    public final TextView tagText1;

    @NonNull
    public final TextView personalTag2;

    @NonNull
    public final TextView tagText2;

    @NonNull
    public final TextView personalTag3;

    @NonNull
    public final TextView tagText3;

    @NonNull
    public final TextView personalTag4;

    @NonNull
    public final TextView personalTag5;

    @NonNull
    public final TextView personalTag6;

    @NonNull
    public final TextView packTag4;

    @NonNull
    public final TextView packTag5;

    @NonNull
    public final TextView packTag6;

    /**
     * All twelve parameters are TextView, so the compiler cannot catch a call that passes them out
     * of order; each argument goes to the field at the same position, and a swap would silently
     * bind one field to another view.
     */
    protected LayoutRealNameTopTagBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView personalTag1, TextView tagText1, TextView personalTag2, TextView tagText2, TextView personalTag3, TextView tagText3, TextView personalTag4, TextView personalTag5, TextView personalTag6, TextView packTag4, TextView packTag5, TextView packTag6) {
        super(_bindingComponent, _root, _localFieldCount);
        this.personalTag1 = personalTag1;
        this.tagText1 = tagText1;
        this.personalTag2 = personalTag2;
        this.tagText2 = tagText2;
        this.personalTag3 = personalTag3;
        this.tagText3 = tagText3;
        this.personalTag4 = personalTag4;
        this.personalTag5 = personalTag5;
        this.personalTag6 = personalTag6;
        this.packTag4 = packTag4;
        this.packTag5 = packTag5;
        this.packTag6 = packTag6;
    }

    @NonNull
    public static LayoutRealNameTopTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the new view is not
        // added to it.
        return ViewDataBinding.<LayoutRealNameTopTagBinding>inflateInternal(inflater, R.layout.layout_real_name_top_tag, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutRealNameTopTagBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<LayoutRealNameTopTagBinding>inflateInternal(inflater, R.layout.layout_real_name_top_tag, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutRealNameTopTagBinding bind(@NonNull View view) {
        // The view must be the root of an inflated layout_real_name_top_tag layout.
        return (LayoutRealNameTopTagBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_real_name_top_tag);
    }
}
