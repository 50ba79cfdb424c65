/*
 * Base for call screens: it restores a call item id or call item from the arguments and saved
 * state into hooks that subclasses override, and saves them back when state is saved. It also
 * records the activity's top inset and offers helpers for orientation and for hiding the
 * activity's call controls. The hooks default to -1 and null and ignore writes, so a subclass that
 * overrides none of them keeps no call state.
 */
package com.zenrimex.cyvabex.call;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.cyvabex.ui.UiUtils;

public abstract class BaseCallFragment extends LazyLoadFragment {

    /**
     * Set from StatusBarUtils.getTopInset in onActivityCreated; it stays 0 if the activity is null
     * at that point.
     */
    protected int layoutMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores from the arguments bundle, then from the saved state when there is one. When
        // neither holds them, neither the call item id nor the call item is set.
        Bundle bundle = getArguments();
        restoreArguments(bundle);
        // Saved state is applied second, so after recreation its values are set after those from
        // the arguments.
        restoreArguments(savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            layoutMode = StatusBarUtils.getTopInset(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With the default hooks this stores -1 and null, which restoreArguments then skips.
        outState.putInt("extra_call_item_id", getCallItemId());
        outState.putParcelable("extra_call_item", getCallItem());
    }

    private void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int id = savedInstanceState.getInt("extra_call_item_id", -1);
            CallItem callItem = savedInstanceState.getParcelable("extra_call_item");
            // The id wins: when a valid id is present, the parcelled item is read but not applied.
            // Example: id 3 plus an item sets only id 3; id -1 plus an item sets the item.
            if (id != -1) {
                setCallItemId(id);
            } else if (callItem != null) {
                setCallItem(callItem);
            }
        }
    }

    protected int getCallItemId() {
        return -1;
    }

    protected void setCallItemId(int id) {

    }

    protected void setCallItem(CallItem callItem) {

    }

    protected CallItem getCallItem() {
        return null;
    }

    protected boolean isPortraitOrTablet() {
        // A tablet qualifies in any orientation; on a phone only portrait qualifies.
        return UiUtils.isTablet(getContext() == null ? App.getInstance() : getContext()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected void updateCallActivity() {
        // instanceof is also false for null, so nothing happens when there is no activity.
        if (getActivity() instanceof CallActivity) {
            CallActivity callActivity = (CallActivity) getActivity();
            callActivity.hideCallControls();
        }
    }
}
