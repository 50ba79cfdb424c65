/*
 * Looks up the four views once at construction, tags the root with this binding and keeps one
 * dirty flag that stays set until executeBindings clears it. There are no variables and no
 * observed fields, so setVariable rejects every id and onFieldChange never asks for a rebind.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

/**
 * Generated-shape implementation of FragmentCyvaBexIdSignUpPickIdBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class FragmentCyvaBexIdSignUpPickIdBindingImpl extends FragmentCyvaBexIdSignUpPickIdBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Values 1 to 4 are the array slots that the private constructor casts, so changing a
        // value means changing its cast too.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.etCyvaBexId, 1);
        sViewsWithIds.put(R.id.tvIdState, 2);
        sViewsWithIds.put(R.id.pbLoading, 3);
        sViewsWithIds.put(R.id.tvContinue, 4);
    }


    /**
     * Any nonzero value means a rebind is pending. The constructor's invalidateAll narrows it to
     * 1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentCyvaBexIdSignUpPickIdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 5 leaves room for slots 1 to 4. Slot 0 is not read here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentCyvaBexIdSignUpPickIdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (EditText) bindings[1],
                (TextView) bindings[2],
                (ProgressBar) bindings[3],
                (LoadingButton) bindings[4]);
        // Tagging the root lets a later bind on that view find this binding. It happens before the
        // first rebind is scheduled.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so the monitor is held only for the flag write.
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
        // Taking and zeroing the flags under the lock is the whole pass here. It leaves
        // hasPendingBindings false until the next invalidateAll.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
