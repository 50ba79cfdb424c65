/*
 * Binds three id-bearing views of activity_send_friend_request in slots 1 to 3 and pushes the name
 * and hint variables into etEditName. setName sets bit 0x1, setHint sets 0x2 and invalidateAll
 * sets 0x4; each setter notifies its BR id and requests a rebind. executeBindings takes and clears
 * the flags under the lock and applies only the variables whose bits, or the invalidate bit, are
 * set. etVerifyInfo and pbSend receive nothing from the binding.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Generated-shape implementation of ActivitySendFriendRequestBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class ActivitySendFriendRequestBindingImpl extends ActivitySendFriendRequestBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.etEditName, 1);
        sViewsWithIds.put(R.id.etVerifyInfo, 2);
        sViewsWithIds.put(R.id.pbSend, 3);
    }


    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivitySendFriendRequestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivitySendFriendRequestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (EditText) bindings[1],
                (EditText) bindings[2],
                (ProgressLoadingButton) bindings[3]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-invalidate bit; the masks 0x5 and 0x6 in executeBindings both
            // include it, so one invalidateAll refreshes both text and hint.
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
        // Ids are matched in order, name first; an unknown id returns false without changing any
        // state.
        if (BR.name == variableId) {
            setName((String) variable);
        } else if (BR.hint == variableId) {
            setHint((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setName(@Nullable String name) {
        this.mName = name;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.name);
        super.requestRebind();
    }

    @Override
    public void setHint(@Nullable String hint) {
        this.mHint = hint;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.hint);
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
        // Example: after only setName the flags are 0x1, so 0x1 & 0x5 sets the text while 0x1 &
        // 0x6 is zero and the hint is left alone; this overwrites whatever the user has typed with
        // mName.
        if ((dirtyFlags & 0x5L) != 0) { etEditName.setText(mName); }
        // The hint also goes to etEditName, the same field that receives the name.
        if ((dirtyFlags & 0x6L) != 0) { etEditName.setHint(mHint); }
    }
}
