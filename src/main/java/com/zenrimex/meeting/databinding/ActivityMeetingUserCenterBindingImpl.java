/*
 * Concrete binding for activity_meeting_user_center: at construction mapBindings walks the view
 * tree once and fills a 12-slot array whose slots 1 to 11 hold the views with ids, which go to the
 * abstract parent. A bit mask guarded by this object records what changed: setModel and
 * whole-object changes of the model set 0x1, invalidateAll sets 0x2, and executeBindings takes and
 * clears the mask when the framework rebinds.
 */
package com.zenrimex.meeting.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.cyvabex.BR;
import com.cyvabex.R;
import com.zenrimex.cyvabex.MeetingUserCenterActivity;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Generated-shape implementation of ActivityMeetingUserCenterBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class ActivityMeetingUserCenterBindingImpl extends ActivityMeetingUserCenterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array, and the private constructor casts slot n
        // to the type of the n-th parent field, so the two must change together.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.header, 2);
        sViewsWithIds.put(R.id.avatar, 3);
        sViewsWithIds.put(R.id.navName, 4);
        sViewsWithIds.put(R.id.ivUserCenterNewRed, 5);
        sViewsWithIds.put(R.id.memberEntry, 6);
        sViewsWithIds.put(R.id.memberItem, 7);
        sViewsWithIds.put(R.id.accountItem, 8);
        sViewsWithIds.put(R.id.generalItem, 9);
        sViewsWithIds.put(R.id.ivSettingsNewRed, 10);
        sViewsWithIds.put(R.id.cvNewVersion, 11);
    }


    /**
     * Every bit starts set, so the binding counts as pending until the constructor's invalidateAll
     * narrows the mask to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityMeetingUserCenterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the slot count, one more than the highest index, 11, in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ActivityMeetingUserCenterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (Toolbar) bindings[1],
                (LinearLayout) bindings[2],
                (AvatarView) bindings[3],
                (TextView) bindings[4],
                (ImageView) bindings[5],
                (LinearLayout) bindings[6],
                (VectorCompatTextView) bindings[7],
                (TextView) bindings[8],
                (LinearLayout) bindings[9],
                (ImageView) bindings[10],
                (CardView) bindings[11]);
        // setRootTag stores this binding on the root so it can be found again from that view;
        // invalidateAll then schedules the first executeBindings.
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
        if (BR.model == variableId) {
            setModel((MeetingUserCenterActivity.ConfMemberObservable) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable MeetingUserCenterActivity.ConfMemberObservable model) {
        // Moves the slot-0 listener onto the new model, so its later changes reach onFieldChange
        // with localFieldId 0.
        updateRegistration(0, model);
        this.mModel = model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only a whole-object change, BR._all, marks the model dirty; a change to one
                // named property returns false and triggers no rebind.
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
            // Read and cleared under the lock, so a change arriving during binding sets bits for
            // the next pass; no view is written from the model here.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
