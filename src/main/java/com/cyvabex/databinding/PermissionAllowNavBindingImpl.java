/*
 * Builds PermissionAllowNavBinding for permission_allow_nav by finding the pager, the indicator
 * and the next button through their ids. Each of the two setters stores its boolean, sets bit 0x1
 * or 0x2 in mDirtyFlags, notifies property listeners and requests a rebind; invalidateAll uses bit
 * 0x4. executeBindings takes and clears the flags under the lock but writes no view, so the two
 * values are only read back through the getters.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.PageIndicatorView;

/**
 * Generated-shape implementation of PermissionAllowNavBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class PermissionAllowNavBindingImpl extends PermissionAllowNavBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vpPermission, 1);
        sViewsWithIds.put(R.id.indicator, 2);
        // The three views take slots 1 to 3 of the bindings array; slot 0 is the root.
        sViewsWithIds.put(R.id.btnNext, 3);
    }


    /**
     * Every bit stays set until the constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PermissionAllowNavBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has four slots: the root and the three views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private PermissionAllowNavBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (ViewPager2) bindings[1],
                (PageIndicatorView) bindings[2],
                (Button) bindings[3]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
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
        if (BR.manualLaunch == variableId) {
            // The Boolean cast is unboxed for the primitive setter, so a null value throws
            // NullPointerException and a value that is not a Boolean throws ClassCastException.
            setManualLaunch((Boolean) variable);
        } else if (BR.isLastPage == variableId) {
            setIsLastPage((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setManualLaunch(boolean manualLaunch) {
        this.mManualLaunch = manualLaunch;
        synchronized (this) {
            // Example: setManualLaunch(true) and then setIsLastPage(true) before a pass leave the
            // flags at 0x3, and hasPendingBindings returns true until executeBindings zeroes them.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.manualLaunch);
        super.requestRebind();
    }

    @Override
    public void setIsLastPage(boolean isLastPage) {
        this.mIsLastPage = isLastPage;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isLastPage);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Zeroing the flags under the lock ends the pending state; no view depends on the bits
        // here.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
