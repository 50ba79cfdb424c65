/*
 * Binds fragment_bind_social_account_nav, which has no layout variables. The public constructor
 * has mapBindings fill an eleven-slot array using the id table built at class load, and the
 * private constructor casts slots 1 to 10 into the parent's ten fields in order. It then tags the
 * root and invalidates. A single dirty-flag word, guarded by the instance lock, records a pending
 * pass; executeBindings clears it without touching views.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;

/**
 * Generated-shape implementation of FragmentBindSocialAccountNavBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class FragmentBindSocialAccountNavBindingImpl extends FragmentBindSocialAccountNavBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots follow the groups of three: 1 to 3 for the first row, 4 to 6 for the second, 7 to
        // 9 for the third. Each row's container, progress bar and arrow stay adjacent.
        sViewsWithIds.put(R.id.clGoogle, 1);
        sViewsWithIds.put(R.id.pbGoogle, 2);
        sViewsWithIds.put(R.id.ivArrowGoogle, 3);
        sViewsWithIds.put(R.id.clFacebook, 4);
        sViewsWithIds.put(R.id.pbFacebook, 5);
        sViewsWithIds.put(R.id.ivArrowFacebook, 6);
        sViewsWithIds.put(R.id.clHuawei, 7);
        sViewsWithIds.put(R.id.pbHuawei, 8);
        sViewsWithIds.put(R.id.ivArrowHuawei, 9);
        // Slot 10 is the last entry, so the array needs 11 slots including the root at 0.
        sViewsWithIds.put(R.id.clSms, 10);
    }


    /**
     * All bits start set so the binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentBindSocialAccountNavBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: 0 for the root plus the ten views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    /**
     * The casts must match both the types in the layout and the parent constructor's parameter
     * order; three slots share each of the LinearLayout, ProgressBar and ImageView types, so a
     * shifted index could still compile.
     */
    private FragmentBindSocialAccountNavBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[1],
                (ProgressBar) bindings[2],
                (ImageView) bindings[3],
                (LinearLayout) bindings[4],
                (ProgressBar) bindings[5],
                (ImageView) bindings[6],
                (LinearLayout) bindings[7],
                (ProgressBar) bindings[8],
                (ImageView) bindings[9],
                (LinearLayout) bindings[10]);
        setRootTag(root);
        // Sets bit 0x1 and requests a rebind, so the next frame runs executeBindings and clears
        // the pending state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True for any non-zero word, such as 0x1 after construction; false only once
        // executeBindings has run.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables exist, so every id is rejected with false.
        boolean variableSet = true;
        variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing under the lock keeps a concurrent invalidateAll from losing its
            // bit.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
