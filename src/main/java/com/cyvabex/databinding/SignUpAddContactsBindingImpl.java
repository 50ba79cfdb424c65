/*
 * Concrete binding for sign_up_add_contacts, whose one variable, footerEnabled, controls whether
 * the continue text view shows. The constructor collects the root and five views into a six-slot
 * array, passes slots 1 to 5 to the base class and invalidates all. setFooterEnabled stores the
 * value, sets bit 0x1, notifies listeners and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings then applies the visibility whenever either bit was set.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.BR;
import com.cyvabex.R;

/**
 * Generated-shape implementation of SignUpAddContactsBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class SignUpAddContactsBindingImpl extends SignUpAddContactsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvSubTitle, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.rvContacts, 4);
        sViewsWithIds.put(R.id.tvContinue, 5);
    }


    private long mDirtyFlags = 0xffffffffffffffffL;

    public SignUpAddContactsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root in slot 0 plus the five id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SignUpAddContactsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (TextView) bindings[1],
                (TextView) bindings[2],
                (RecyclerView) bindings[3],
                (RecyclerView) bindings[4],
                (TextView) bindings[5]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Any other id returns false without touching the binding.
        if (BR.footerEnabled == variableId) {
            setFooterEnabled((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFooterEnabled(@Nullable Boolean footerEnabled) {
        this.mFooterEnabled = footerEnabled;
        synchronized (this) {
            // ORing keeps a pending invalidate-all bit, so the next pass still sees 0x2.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.footerEnabled);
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
        // Mask 0x3 catches both a changed footerEnabled and a full invalidate. Only Boolean.TRUE
        // hides tvContinue. For example, setFooterEnabled(true) leaves the flags at 0x1 and the
        // view goes GONE. false or null makes it VISIBLE, including on the first pass after
        // construction.
        if ((dirtyFlags & 0x3L) != 0) { tvContinue.setVisibility(Boolean.TRUE.equals(mFooterEnabled) ? android.view.View.GONE : android.view.View.VISIBLE); }
    }
}
