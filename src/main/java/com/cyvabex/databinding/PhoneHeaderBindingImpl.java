/*
 * Shows the display name of the person variable in the single tagged text view of phone_header.
 * setPerson stores the person, sets bit 0x1, notifies listeners and requests a rebind;
 * invalidateAll uses bit 0x2. executeBindings swaps the flags out under the lock and writes the
 * text whenever either bit is set.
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
import com.zenrimex.cyvabex.model.Person;

/**
 * Generated-shape implementation of PhoneHeaderBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class PhoneHeaderBindingImpl extends PhoneHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The map stays empty, because the only bound view is found through its binding tag.
        sViewsWithIds = new SparseIntArray();
    }

    @NonNull
    private final TextView mboundView1;

    /**
     * Every bit stays set until invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PhoneHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has two slots: the root at index 0 and the tagged text view at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private PhoneHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView1 = (TextView) bindings[1];
        // Removes the binding tag from the view once it has been captured.
        this.mboundView1.setTag(null);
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
        if (BR.person == variableId) {
            // A value that is not a Person throws ClassCastException.
            setPerson((Person) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPerson(@Nullable Person person) {
        this.mPerson = person;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.person);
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
        // Example: setPerson(null) sets the flags to 0x1, which the 0x3 mask matches, so the text
        // becomes null. A non-null person gives its getDisplayName result, which is read at bind
        // time rather than when the person is set.
        if ((dirtyFlags & 0x3L) != 0) { mboundView1.setText(mPerson != null ? mPerson.getDisplayName() : null); }
    }
}
