/*
 * Resolves the six views from the inflated tree once, casts them into the parent's fields and tags
 * the root with this binding. A single dirty flag is what hasPendingBindings reports and what
 * executeBindings clears. Only the field initializer and invalidateAll set it, because setVariable
 * accepts no id and onFieldChange never requests a rebind.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Generated-shape implementation of FragmentPasswordBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class FragmentPasswordBindingImpl extends FragmentPasswordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot numbers 1 to 6 match the casts in the private constructor. For example, btnSubmit
        // is read from slot 6 as a ProgressLoadingButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tilPasswordContainer, 1);
        sViewsWithIds.put(R.id.etPassword, 2);
        sViewsWithIds.put(R.id.tvConditionLength, 3);
        sViewsWithIds.put(R.id.tilConfirmPasswordContainer, 4);
        sViewsWithIds.put(R.id.etConfirmPassword, 5);
        sViewsWithIds.put(R.id.btnSubmit, 6);
    }


    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots hold the six views plus slot 0, which this class never reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (TextInputLayout) bindings[1],
                (TextInputEditText) bindings[2],
                (TextView) bindings[3],
                (TextInputLayout) bindings[4],
                (TextInputEditText) bindings[5],
                (ProgressLoadingButton) bindings[6]);
        // Runs before the first rebind, so the root view already points back to this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 1 is the only flag bit that any method here sets.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear happen under the lock. With no bound expressions, zeroing the flag is all
        // this pass does.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
