package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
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
        sViewsWithIds.put(R.id.ivAvatar, 1);
        sViewsWithIds.put(R.id.btnCopyUid, 2);
        sViewsWithIds.put(R.id.flContent, 3);
        sViewsWithIds.put(R.id.btnPrimary, 4);
    }


    private long mDirtyFlags = 0xffffffffffffffffL;

    public InfoFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private InfoFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (AvatarView) bindings[1],
                (TextView) bindings[2],
                (FrameLayout) bindings[3],
                (LoadingButton) bindings[4]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        if (BR.friendRequestFlag == variableId) {
            setFriendRequestFlag((Boolean) variable);
        } else if (BR.isFriendRequest == variableId) {
            setIsFriendRequest((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFriendRequestFlag(@Nullable Boolean friendRequestFlag) {
        this.mFriendRequestFlag = friendRequestFlag;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.friendRequestFlag);
        super.requestRebind();
    }

    @Override
    public void setIsFriendRequest(@Nullable Boolean isFriendRequest) {
        this.mIsFriendRequest = isFriendRequest;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isFriendRequest);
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
    }
}
