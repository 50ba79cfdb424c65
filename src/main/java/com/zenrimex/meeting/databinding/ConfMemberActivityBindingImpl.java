/*
 * Concrete binding for conf_member_activity: mapBindings fills nine slots, the seven views with
 * ids at slots 2 to 8 go to the parent, and the TextView at slot 1 is kept here as mboundView1.
 * Dirty bits record what changed, 0x1 for the state, 0x2 for the person and 0x4 for invalidateAll,
 * and executeBindings writes the person's display name into that TextView when the person or
 * invalidate bit is set.
 */
package com.zenrimex.meeting.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.conf.member.ConfMemberActivity;
import com.zenrimex.cyvabex.conf.member.view.ConfMemberBenefitsView;
import com.zenrimex.cyvabex.model.Person;

/**
 * Generated-shape implementation of ConfMemberActivityBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class ConfMemberActivityBindingImpl extends ConfMemberActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 2 because slot 1 belongs to mboundView1, which has no entry here;
        // each slot must match the cast in the private constructor.
        sViewsWithIds.put(R.id.statusBg, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.scrollView, 4);
        sViewsWithIds.put(R.id.clContent, 5);
        sViewsWithIds.put(R.id.cvCard, 6);
        sViewsWithIds.put(R.id.vBenefits, 7);
        sViewsWithIds.put(R.id.llConfMemContent, 8);
    }

    @NonNull
    private final TextView mboundView1;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public ConfMemberActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ConfMemberActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (View) bindings[2],
                (Toolbar) bindings[3],
                (NestedScrollView) bindings[4],
                (LinearLayout) bindings[5],
                (CardView) bindings[6],
                (ConfMemberBenefitsView) bindings[7],
                (LinearLayout) bindings[8]);
        this.mboundView1 = (TextView) bindings[1];
        // Clears the tag mapBindings used to find this view, leaving the view's tag free.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The invalidate bit falls inside the 0x6 test in executeBindings, so the first pass
            // sets the text even if setPerson is never called, leaving it null when no person is
            // set.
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
        if (BR.state == variableId) {
            setState((ConfMemberActivity.ConfMemberState) variable);
        } else if (BR.person == variableId) {
            setPerson((Person) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setState(@Nullable ConfMemberActivity.ConfMemberState state) {
        // Slot 0 subscribes to the state, so whole-object changes of it set bit 0x1 through
        // onFieldChange.
        updateRegistration(0, state);
        this.mState = state;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.state);
        super.requestRebind();
    }

    @Override
    public void setPerson(@Nullable Person person) {
        // No registration is made for the person, so only this setter or invalidateAll marks bit
        // 0x2.
        this.mPerson = person;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.person);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only BR._all from the state counts; a change to a single named property is
                // ignored.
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
            // Read and cleared under the lock so updates arriving during binding land in the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x6 covers the person bit 0x2 and the invalidate bit 0x4; e.g. after setPerson the mask
        // is 0x2, 0x2 & 0x6 is nonzero and the name is shown, while a state change alone (0x1)
        // leaves the text unchanged.
        if ((dirtyFlags & 0x6L) != 0) { mboundView1.setText(mPerson != null ? mPerson.getDisplayName() : null); }
    }
}
