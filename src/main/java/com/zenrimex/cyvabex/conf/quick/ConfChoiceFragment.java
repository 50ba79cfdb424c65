package com.zenrimex.cyvabex.conf.quick;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseFragment;
import com.zenrimex.cyvabex.conf.quick.list.ConfListUtils;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.cyvabex.AppRes;

import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Lists scheduled conference logs in a RecyclerView through ConfListUtils.
 */
public class ConfChoiceFragment extends BaseFragment {

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private RealmResults<ConfScheduledLog> results;

    @BindView(AppRes.ViewIds.rcl_view)
    RecyclerView mRclView;

    @Override
    protected int getLayoutId() {
        return AppRes.Layouts.fragment_conf_choice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        results = realm.b(ConfScheduledLog.class)
                .c("state", 100)
                .b("startTime", ConfScheduleHelper.getQueryStartTime())
                .a("type", Integer.valueOf(0))
                .a("startTime", Sort.ASCENDING).g();
        ConfListUtils.setup(this, mRclView, results, 2);
    }

    @Override
    public void onDestroyView() {
        // Called on the same results object the list was set up with, before the view is torn
        // down.
        results.j();
        super.onDestroyView();
    }

    @Override
    protected boolean isAutoRefresh() {
        return true;
    }

    @Override
    public String getPageName() {
        return "meetingChoice";
    }
}
