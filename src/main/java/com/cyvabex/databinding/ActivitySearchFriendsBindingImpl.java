/*
 * Binds the four id-bearing views of activity_search_friends, held in slots 1 to 4, and updates
 * the clear icon's visibility in binding passes. setSearchState stores the int, sets bit 0x1,
 * notifies listeners and requests a rebind, while invalidateAll sets bit 0x2. executeBindings
 * reads and clears the flags under the lock and, when either bit is set, shows ivClear only if
 * etSearch currently holds text. The visibility is computed from the EditText's length at the time
 * of the pass, not from mSearchState, so it changes only when a rebind runs.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.BR;
import com.cyvabex.R;

/**
 * Generated-shape implementation of ActivitySearchFriendsBinding: finds the views through their ids and
 * binding tags and applies the layout variables in executeBindings.
 */
public class ActivitySearchFriendsBindingImpl extends ActivitySearchFriendsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.etSearch, 1);
        sViewsWithIds.put(R.id.ivClear, 2);
        sViewsWithIds.put(R.id.btnSearch, 3);
        sViewsWithIds.put(R.id.rvSearchResult, 4);
    }


    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivitySearchFriendsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivitySearchFriendsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (EditText) bindings[1],
                (ImageView) bindings[2],
                (Button) bindings[3],
                (RecyclerView) bindings[4]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-invalidate bit above the searchState bit 0x1; both fall inside the
            // mask 0x3 that executeBindings tests.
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
        if (BR.searchState == variableId) {
            // The cast unboxes the Object, so the value passed for BR.searchState must be an
            // Integer.
            setSearchState((int) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSearchState(int searchState) {
        this.mSearchState = searchState;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.searchState);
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
        // Example: with "ab" typed, a length of 2 gives VISIBLE; with empty text the icon is GONE
        // and takes no layout space.
        if ((dirtyFlags & 0x3L) != 0) { ivClear.setVisibility(etSearch.length() > 0 ? android.view.View.VISIBLE : android.view.View.GONE); }
    }
}
