/*
 * Connects the twelve text views of layout_real_name_top_tag to the fields of its binding base
 * class, and keeps a dirty flag that marks a pending rebind. The constructor collects the views
 * into a thirteen-slot array through mapBindings and hands slots 1 to 12 to the superclass. It
 * then tags the root and marks everything dirty. The layout declares no variable, so
 * executeBindings only clears the flag. The bindings that include this layout call its
 * invalidateAll, hasPendingBindings and pending bindings along with their own.
 */
package com.cyvabex.jusc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;

/**
 * Generated-shape implementation of LayoutRealNameTopTagBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class LayoutRealNameTopTagBindingImpl extends LayoutRealNameTopTagBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. The slots run 1 to 12 in the order the
     * superclass constructor takes them, and slot 0 holds the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.personalTag1, 1);
        sViewsWithIds.put(R.id.tagText1, 2);
        sViewsWithIds.put(R.id.personalTag2, 3);
        sViewsWithIds.put(R.id.tagText2, 4);
        sViewsWithIds.put(R.id.personalTag3, 5);
        sViewsWithIds.put(R.id.tagText3, 6);
        sViewsWithIds.put(R.id.personalTag4, 7);
        sViewsWithIds.put(R.id.personalTag5, 8);
        sViewsWithIds.put(R.id.personalTag6, 9);
        sViewsWithIds.put(R.id.packTag4, 10);
        sViewsWithIds.put(R.id.packTag5, 11);
        sViewsWithIds.put(R.id.packTag6, 12);
    }


    /**
     * Starts with every bit set, but the constructor's invalidateAll narrows it to 0x1 at once.
     * Any nonzero value means a rebind is pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutRealNameTopTagBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count 13 covers the root plus the twelve mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private LayoutRealNameTopTagBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (TextView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3],
                (TextView) bindings[4],
                (TextView) bindings[5],
                (TextView) bindings[6],
                (TextView) bindings[7],
                (TextView) bindings[8],
                (TextView) bindings[9],
                (TextView) bindings[10],
                (TextView) bindings[11],
                (TextView) bindings[12]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Holds the same monitor that executeBindings uses to read and clear the flag, so a set
        // and a clear never interleave.
        synchronized (this) {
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
        // Returns false for every id, as the layout has no variable to accept.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step. With no variable to apply, this clearing
        // is the whole pass, and hasPendingBindings stays false until the next invalidateAll.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
