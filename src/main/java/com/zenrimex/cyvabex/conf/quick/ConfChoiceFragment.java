/*
 * Lists upcoming scheduled meetings for choosing one. A Realm query on ConfScheduledLog keeps
 * entries with a state below 100, type 0 and a start time no earlier than the helper's query
 * start, sorted oldest first. The live results go to ConfListUtils.setup.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.conf.quick.list.ConfListUtils;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.cyvabex.R;

import io.realm.RealmResults;
import io.realm.Sort;

public class ConfChoiceFragment extends BaseFragment {

    private RealmResults<ConfScheduledLog> results;

    @BindView(R.id.rcl_view)
    RecyclerView mRclView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conf_choice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        results = realm.where(ConfScheduledLog.class)
                .lessThan("state", 100)
                .greaterThanOrEqualTo("startTime", ConfScheduledHelper.getQueryStartTime())
                .equalTo("type", Integer.valueOf(0))
                .sort("startTime", Sort.ASCENDING).findAll();
        // The results are live, so the list can follow Realm changes until onDestroyView.
        ConfListUtils.setup(this, mRclView, results, 2);
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the base teardown so that no further changes reach the
        // destroyed view.
        results.removeAllChangeListeners();
        super.onDestroyView();
    }

    protected boolean isAutoRefresh() {
        return true;
    }

    @Override
    public String getPageName() {
        return "meetingChoice";
    }
}
