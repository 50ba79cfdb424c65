/*
 * Wires the activity_my_qr views into the binding and shows the bound ServerGroup's group name in
 * a TextView that has no id. mapBindings fills five slots: slots 2 to 4 come from the id table and
 * go to the base class, and slot 1 is a view found by its binding tag and kept privately as
 * mboundView1. setServerGroup sets bit 0x1 of mDirtyFlags and invalidateAll sets 0x2.
 * executeBindings takes and clears the flags under the lock, then writes the text when either bit
 * is set.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.db.ServerGroup;

/**
 * Generated-shape implementation of ActivityMyQrBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class ActivityMyQrBindingImpl extends ActivityMyQrBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clRoot, 2);
        sViewsWithIds.put(R.id.clCard, 3);
        sViewsWithIds.put(R.id.ivQrCode, 4);
    }

    /**
     * Reached only through slot 1 of the mapped array, because it has no id in the sViewsWithIds
     * table.
     */
    @NonNull
    private final TextView mboundView1;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityMyQrBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityMyQrBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (ConstraintLayout) bindings[2],
                (ConstraintLayout) bindings[3],
                (ImageView) bindings[4]);
        this.mboundView1 = (TextView) bindings[1];
        // The tag was needed only for mapBindings to find the view; clearing it leaves the view's
        // tag free for other use.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-invalidate bit and 0x1 is the serverGroup bit; executeBindings tests
            // the mask 0x3, so either bit refreshes the text.
            mDirtyFlags = 0x2L;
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
        if (BR.serverGroup == variableId) {
            setServerGroup((ServerGroup) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setServerGroup(@Nullable ServerGroup serverGroup) {
        this.mServerGroup = serverGroup;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on BR.serverGroup are told first; requestRebind then schedules the pass in
        // which executeBindings sees bit 0x1.
        notifyPropertyChanged(BR.serverGroup);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after setServerGroup(g) the flags are 0x1, and 0x1 & 0x3 is nonzero, so
        // g.getGroupName() is shown; a null group sets null text instead of calling through null.
        if ((dirtyFlags & 0x3L) != 0) { mboundView1.setText(mServerGroup != null ? mServerGroup.getGroupName() : null); }
    }
}
