/*
 * Fills the navigation binding: six slots hold the root, a title text view found by its binding
 * tag, and four views found by id. The two setters, for title and status, each store a value, set
 * a dirty bit and request a rebind. invalidateAll sets bit 0x4 for a full pass. executeBindings
 * writes the title text when the title bit or the full bit is set.
 */
package com.cyvabex.jusc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.settings.certification.CertificationState;

/**
 * Generated-shape implementation of RealNameAuthenticationNavBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class RealNameAuthenticationNavBindingImpl extends RealNameAuthenticationNavBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 2 to 5 are found by id. Slot 1 is the tagged title view and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivStatus, 2);
        sViewsWithIds.put(R.id.tvErrorReason, 3);
        sViewsWithIds.put(R.id.btnPersonal, 4);
        sViewsWithIds.put(R.id.btnEnterprise, 5);
    }

    @NonNull
    private final TextView mboundView1;

    /**
     * Bits: 0x1 is title, 0x2 is status and 0x4 is a full invalidation. The constructor replaces
     * the all-ones start value with 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public RealNameAuthenticationNavBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the title view and the four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private RealNameAuthenticationNavBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (ImageView) bindings[2],
                (TextView) bindings[3],
                (Button) bindings[4],
                (Button) bindings[5]);
        this.mboundView1 = (TextView) bindings[1];
        // Clears the binding tag that mapBindings used to find this view.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies in the 0x5 mask, so the first pass writes the title even if setTitle was
            // never called. While mTitle is still null, the view shows empty text.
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
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else if (BR.status == variableId) {
            // A value for BR.status that is not a CertificationState throws ClassCastException. A
            // null value passes the cast.
            setStatus((CertificationState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    public void setStatus(@Nullable CertificationState status) {
        this.mStatus = status;
        synchronized (this) {
            // Bit 0x2 lies outside the 0x5 mask of executeBindings, so when status is the only
            // change, that pass clears the flags and writes no view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.status);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so a setter that runs after the clear
        // keeps its bit for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x5 covers the title bit and the full bit. For example, flags 0x2 from setStatus
        // give 0x2 & 0x5 = 0, so the text is left alone, while flags 0x1 give 0x1 and the title is
        // written.
        if ((dirtyFlags & 0x5L) != 0) { mboundView1.setText(mTitle); }
    }
}
