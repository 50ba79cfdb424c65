/*
 * Connects the header layout's three text views and its share-card image to four variables:
 * display name, nickname, id and a group flag. Each setter stores its value, sets one dirty bit in
 * mDirtyFlags, notifies property listeners and requests a rebind. executeBindings later takes and
 * clears the bits under the object lock and updates only the views whose bits are set. Bit 0x10
 * stands for a full refresh and is part of every mask, so the invalidateAll call in the
 * constructor makes the first pass write all four views.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;

/**
 * Generated-shape implementation of MoreHeaderBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class MoreHeaderBindingImpl extends MoreHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // ivShareCard has no binding tag, so it is found by its id and placed at slot 4 of the
        // bindings array; slots 1 to 3 hold the tagged text views.
        sViewsWithIds.put(R.id.ivShareCard, 4);
    }

    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;

    /**
     * Every bit stays set until the constructor's invalidateAll narrows it to 0x10; bits 0x1, 0x2,
     * 0x4 and 0x8 belong to display name, nickname, id and group flag, in that order.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public MoreHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has five slots: index 0 is the root and indexes 1 to 4 are the views used
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private MoreHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (ImageView) bindings[4]);
        this.mboundView1 = (TextView) bindings[1];
        // Removes the binding tag from the view once it has been captured.
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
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
        // Each cast follows the declared setter type, so a value of another type throws
        // ClassCastException.
        if (BR.displayName == variableId) {
            setDisplayName((String) variable);
        } else if (BR.nickname == variableId) {
            setNickname((String) variable);
        } else if (BR.cyvaBexId == variableId) {
            setCyvaBexId((String) variable);
        } else if (BR.isGroup == variableId) {
            setIsGroup((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDisplayName(@Nullable String displayName) {
        this.mDisplayName = displayName;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.displayName);
        super.requestRebind();
    }

    @Override
    public void setNickname(@Nullable String nickname) {
        this.mNickname = nickname;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.nickname);
        super.requestRebind();
    }

    @Override
    public void setCyvaBexId(@Nullable String cyvaBexId) {
        this.mCyvaBexId = cyvaBexId;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.cyvaBexId);
        super.requestRebind();
    }

    @Override
    public void setIsGroup(@Nullable Boolean isGroup) {
        this.mIsGroup = isGroup;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isGroup);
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
            // The flags are copied and zeroed under the lock, so a setter that runs during the
            // pass sets its bit for the next pass and the change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x11L) != 0) { mboundView1.setText(mDisplayName); }
        // Example: after setNickname alone the flags are 0x2, so 0x12 matches here while 0x11,
        // 0x14 and 0x18 do not, and only this view is written.
        if ((dirtyFlags & 0x12L) != 0) { mboundView2.setText(mNickname); }
        if ((dirtyFlags & 0x14L) != 0) { mboundView3.setText(mCyvaBexId); }
        // Only Boolean.TRUE hides the share card; false or null leaves it visible.
        if ((dirtyFlags & 0x18L) != 0) { ivShareCard.setVisibility(Boolean.TRUE.equals(mIsGroup) ? android.view.View.GONE : android.view.View.VISIBLE); }
    }
}
