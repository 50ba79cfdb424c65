/*
 * Turns the EmptyState variable into the empty screen's message and action button. setEmptyState
 * registers the object in observable slot 0, so replacing the variable and changing its state
 * property both set dirty bits and lead to a rebind. executeBindings then reads getState() and
 * picks the strings and the action's visibility. Three dirty bits are used: 0x1 for a new
 * variable, 0x2 for a field change on the observed object, 0x4 for invalidateAll.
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
import com.zenrimex.cyvabex.ui.addfriend.FindContactsActivity;

/**
 * Generated-shape implementation of EmptyViewBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings. The message and the action
 * follow emptyState.state: 0 no contacts, 1 no contacts permission, 2 not signed in.
 */
public class EmptyViewBindingImpl extends EmptyViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 2 and 3 hold the views with ids; slot 1 is the TextView without an id, found by
        // its binding tag.
        sViewsWithIds.put(R.id.emptyAction, 2);
        sViewsWithIds.put(R.id.tvAction, 3);
    }

    /**
     * This is the message TextView, whose text executeBindings sets for every state.
     */
    @NonNull
    private final TextView mboundView1;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public EmptyViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root, message TextView, emptyAction, tvAction.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private EmptyViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observable slot that setEmptyState
        // registers.
        super(bindingComponent, root, 1, (TextView) bindings[2], (TextView) bindings[3]);
        this.mboundView1 = (TextView) bindings[1];
        // The tag is needed only to find the view during mapping, so it is cleared once the
        // reference is held.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the invalidate-all bit; it passes the 0x7 test in executeBindings like the
            // other two bits.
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
        // The only variable accepted; any other id returns false and changes nothing.
        if (BR.emptyState == variableId) {
            setEmptyState((FindContactsActivity.EmptyState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEmptyState(@Nullable FindContactsActivity.EmptyState emptyState) {
        // Registering before storing moves the change listener from the previous object to the new
        // one, so later state changes reach onFieldChange; a null value only drops the old
        // registration.
        updateRegistration(0, emptyState);
        this.mEmptyState = emptyState;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding learn of the new emptyState before the views are refreshed on
        // the next frame.
        notifyPropertyChanged(BR.emptyState);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Reacts only to slot 0, and only when the whole object or its state property changes.
        // Other property ids return false and cause no rebind.
        if (localFieldId == 0 && (fieldId == BR._all || fieldId == BR.state)) {
            synchronized (this) {
                // Marks the views stale; returning true lets the base class schedule the rebind.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Any of 0x1, 0x2 or 0x4 triggers a recompute; when the word is 0, the views keep their
        // current contents.
        if ((dirtyFlags & 0x7L) != 0) {
            // A null variable falls back to 0. Example: state 1 shows contacts_permission_message
            // with the Allow action visible. State 2 shows the same message with Log_in. State 0,
            // null or another value such as 5 shows No_contacts and hides the action.
            int state = mEmptyState != null ? mEmptyState.getState() : 0;
            if (state == 1) {
                mboundView1.setText(R.string.contacts_permission_message);
                emptyAction.setText(R.string.Allow);
                emptyAction.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                mboundView1.setText(R.string.contacts_permission_message);
                emptyAction.setText(R.string.Log_in);
                emptyAction.setVisibility(View.VISIBLE);
            } else {
                mboundView1.setText(R.string.No_contacts);
                emptyAction.setVisibility(View.GONE);
            }
        }
    }
}
