/*
 * Concrete binding for info_fragment. The constructor maps eleven id-bearing views into slots 1 to
 * 11, passes them to the parent, then marks everything dirty. Four variables arrive through
 * setVariable or their own setters. Each setter stores its value, sets one dirty bit
 * (friendRequestFlag 0x1, isFriendRequest 0x2, person 0x4, showFriendFunctions 0x8), notifies
 * listeners and requests a rebind. invalidateAll uses 0x10. No field is observed, and
 * executeBindings consumes the flags without writing any view.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zenrimex.cyvabex.ui.infocard.InfoFragment;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;

/**
 * Generated-shape implementation of InfoFragmentBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class InfoFragmentBindingImpl extends InfoFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each slot number, 1 through 11, must match the index cast in the private constructor.
        sViewsWithIds.put(R.id.ivAvatar, 1);
        sViewsWithIds.put(R.id.btnCopyUid, 2);
        sViewsWithIds.put(R.id.flContent, 3);
        sViewsWithIds.put(R.id.btnPrimary, 4);
        sViewsWithIds.put(R.id.ivMore, 5);
        sViewsWithIds.put(R.id.layoutPhone, 6);
        sViewsWithIds.put(R.id.btnCall, 7);
        sViewsWithIds.put(R.id.btnDeleteChat, 8);
        sViewsWithIds.put(R.id.btnAudioCall, 9);
        sViewsWithIds.put(R.id.btnVideoCall, 10);
        sViewsWithIds.put(R.id.btnMessage, 11);
    }


    /**
     * Replaced by 0x10 in the constructor's invalidateAll before any pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public InfoFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: index 0 is not read here, and 1 to 11 are the mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private InfoFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields: none of the four variables is registered for change notifications.
        super(bindingComponent, root, 0,
                (AvatarView) bindings[1],
                (TextView) bindings[2],
                (FrameLayout) bindings[3],
                (LoadingButton) bindings[4],
                (ImageView) bindings[5],
                (LinearLayout) bindings[6],
                (TextView) bindings[7],
                (TextView) bindings[8],
                (TextView) bindings[9],
                (TextView) bindings[10],
                (TextView) bindings[11]);
        // Tags the root so that a lookup from that view returns this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 sits above the four variable bits 0x1 to 0x8, so a full invalidation never
            // collides with a single variable's flag.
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
        // Dispatches by BR id to the typed setter. The casts throw ClassCastException if the value
        // has the wrong type, and an unknown id returns false.
        if (BR.friendRequestFlag == variableId) {
            setFriendRequestFlag((Boolean) variable);
        } else if (BR.isFriendRequest == variableId) {
            setIsFriendRequest((Boolean) variable);
        } else if (BR.person == variableId) {
            setPerson((InfoFragment.ObservablePerson) variable);
        } else if (BR.showFriendFunctions == variableId) {
            setShowFriendFunctions((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFriendRequestFlag(@Nullable Boolean friendRequestFlag) {
        this.mFriendRequestFlag = friendRequestFlag;
        synchronized (this) {
            // OR keeps bits from other pending changes. For example, setting this after setPerson
            // leaves 0x5.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners first, then schedules the rebind through the base class.
        notifyPropertyChanged(BR.friendRequestFlag);
        super.requestRebind();
    }

    @Override
    public void setIsFriendRequest(@Nullable Boolean isFriendRequest) {
        this.mIsFriendRequest = isFriendRequest;
        synchronized (this) {
            // Bit 0x2 belongs to isFriendRequest alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isFriendRequest);
        super.requestRebind();
    }

    @Override
    public void setPerson(@Nullable InfoFragment.ObservablePerson person) {
        // Stored without updateRegistration, so later changes inside the person never reach
        // onFieldChange.
        this.mPerson = person;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.person);
        super.requestRebind();
    }

    @Override
    public void setShowFriendFunctions(@Nullable Boolean showFriendFunctions) {
        this.mShowFriendFunctions = showFriendFunctions;
        synchronized (this) {
            // Bit 0x8 is the highest variable bit, just below the full-invalidation bit 0x10.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.showFriendFunctions);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every id because no field is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags under the lock, so hasPendingBindings becomes false. No
            // view reads them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
