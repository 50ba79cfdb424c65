/*
 * Implements the content binding. The constructor maps the layout's views into an array, passes
 * slots 1 and 2 to the base fields, and marks the binding dirty. setState registers the state as
 * observable source 0, stores it and sets dirty bit 0x1. A whole-object change reported by that
 * source sets the same bit through onFieldChange. executeBindings takes the flags and clears them
 * under the instance lock, and it sets no view property from the state.
 */
package com.zenrimex.meeting.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.member.ConfMemberActivity;

/**
 * Generated-shape implementation of ConfMemberContentBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class ConfMemberContentBindingImpl extends ConfMemberContentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // clContent lands in bindings[1] and btnFetch in bindings[2]. Slots up to index 2 are
        // taken, so mapBindings is given a size of 3.
        sViewsWithIds.put(R.id.clContent, 1);
        sViewsWithIds.put(R.id.btnFetch, 2);
    }


    /**
     * Bit 0x1 means the state changed and 0x2 means invalidate all. The constructor replaces this
     * all-ones start value with 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ConfMemberContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    /**
     * Passes 1 as the local field count because one observable source, the state, is tracked at
     * index 0.
     */
    private ConfMemberContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (LinearLayout) bindings[1],
                (Button) bindings[2]);
        setRootTag(root);
        // Runs after the fields are set, so the first pass sees the views. It leaves mDirtyFlags
        // at 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    /**
     * Reports true between any setState or invalidateAll and the next executeBindings, because
     * executeBindings is what zeroes the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for BR.state; any other id is ignored and reported as false. A value of
     * the wrong type fails the cast with a ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.state == variableId) {
            setState((ConfMemberActivity.ConfMemberState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setState(@Nullable ConfMemberActivity.ConfMemberState state) {
        // Moves observation from the previous state to the new one before storing it, so changes
        // to the old object no longer mark this binding dirty.
        updateRegistration(0, state);
        this.mState = state;
        synchronized (this) {
            // ORing keeps a pending 0x2 from invalidateAll. After construction and one setState,
            // the flags are 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Listeners of the state property are notified before the rebind is requested.
        notifyPropertyChanged(BR.state);
        super.requestRebind();
    }

    /**
     * Only source 0, the state, is watched. A BR._all change from it sets 0x1 and returns true.
     * Property-specific changes and any other index return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                if (fieldId == BR._all) {
                    synchronized (this) {
                        mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags in one synchronized block, so a setState from another thread
        // cannot slip in between the read and the reset and lose its bit.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
