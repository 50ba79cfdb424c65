/*
 * Concrete binding for group_info whose only expression writes the group's name into the TextView
 * in slot 1, a view with no id. setGroup registers the group as observed field 0, sets bit 0x1 and
 * requests a rebind. A notification that all of the group's fields changed sets the same bit
 * through onFieldChange. invalidateAll uses bit 0x2, and executeBindings updates the name when
 * either bit is pending.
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
import com.zenrimex.cyvabex.ui.infocard.GroupInfoFragment;

/**
 * Generated-shape implementation of GroupInfoBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class GroupInfoBindingImpl extends GroupInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots start at 2 because slot 1 holds the name view, which carries no id.
        sViewsWithIds.put(R.id.chat, 2);
        sViewsWithIds.put(R.id.memberList, 3);
        sViewsWithIds.put(R.id.inviteMembers, 4);
        sViewsWithIds.put(R.id.inviteFriends, 5);
        sViewsWithIds.put(R.id.shareCard, 6);
        sViewsWithIds.put(R.id.more, 7);
        sViewsWithIds.put(R.id.transferOwner, 8);
        sViewsWithIds.put(R.id.deleteChat, 9);
        sViewsWithIds.put(R.id.dissolve, 10);
    }

    /**
     * The TextView that shows the group name. It is kept here rather than in the parent class
     * because it has no id.
     */
    @NonNull
    private final TextView mboundView1;

    /**
     * Overwritten to 0x2 by invalidateAll in the constructor.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public GroupInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: 1 for the name view, and 2 to 10 for the views in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private GroupInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells ViewDataBinding to keep one observable slot, which setGroup fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1,
                (TextView) bindings[2],
                (TextView) bindings[3],
                (TextView) bindings[4],
                (TextView) bindings[5],
                (TextView) bindings[6],
                (TextView) bindings[7],
                (TextView) bindings[8],
                (TextView) bindings[9],
                (TextView) bindings[10]);
        this.mboundView1 = (TextView) bindings[1];
        // Clears the tag that served to locate this view during mapping.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 means everything is dirty. It sits one place above the group's 0x1 bit, and
            // executeBindings masks both with 0x3.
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
        // BR.group is the only variable this layout accepts. Any other id returns false and
        // changes nothing.
        if (BR.group == variableId) {
            setGroup((GroupInfoFragment.ObservableGroup) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setGroup(@Nullable GroupInfoFragment.ObservableGroup group) {
        // Registers the new group as observed field 0 and drops the listener from any previous
        // group, so only the current object can mark the binding dirty.
        updateRegistration(0, group);
        this.mGroup = group;
        synchronized (this) {
            // Sets only the group bit. Using OR keeps a pending full invalidation from being lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.group);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only a notification for all fields marks the group dirty and returns true to
                // request a rebind. A change reported for one specific property returns false, so
                // it does not refresh the name.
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after construction the flags are 0x2, and 0x2 & 0x3 is nonzero, so the name is
        // set, or set to null when no group has been given. A later setGroup leaves 0x1, which
        // also passes the mask.
        if ((dirtyFlags & 0x3L) != 0) { mboundView1.setText(mGroup != null ? mGroup.getName() : null); }
    }
}
