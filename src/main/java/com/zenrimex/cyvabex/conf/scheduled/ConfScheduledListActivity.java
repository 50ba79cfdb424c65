/*
 * Lists scheduled meetings that had not ended when the screen opened, earliest start first, and
 * lets the user open, join or delete each one. The Realm query result is live, and a change
 * listener pushes its updates into the adapter until onDestroy removes it. A one-minute timer
 * walks the adapter's items and rebinds the rows of meetings the user does not chair that started
 * less than a minute ago or have not started yet. Tapping a row opens its details, and tapping a
 * child view joins by meeting number. A long press asks for confirmation, then leaves the meeting
 * and deletes it locally.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.conf.scheduled.adapter.ConfScheduledListAdapter;
import com.zenrimex.cyvabex.conf.scheduled.manager.ConfScheduledManager;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.AdapterChangeListener;
import com.zenrimex.cyvabex.rx.ConfObservables;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AppLinkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.concurrent.TimeUnit;

/**
 * 日程列表
 */
public class ConfScheduledListActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

    @BindView(R.id.recyclerView) RecyclerView recyclerView;

    /**
     * The live query result shared with the adapter. It is kept as a field so onDestroy can remove
     * its change listeners.
     */
    private RealmResults<ConfScheduledLog> scheduledLogs;

    @Override protected int getLayoutResId() {
        return R.layout.activity_scheduled_list;
    }

    @Override protected String getTitleText() {
        return "";
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cutoff is System.currentTimeMillis() taken once here. A meeting that ends while the
        // screen stays open therefore remains in the results; only meetings ending at or after
        // this moment are loaded.
        scheduledLogs = realm.where(ConfScheduledLog.class)
                .greaterThanOrEqualTo("endTime", System.currentTimeMillis())
                .sort("startTime", Sort.ASCENDING).findAll();
        ConfScheduledListAdapter adapter = new ConfScheduledListAdapter(scheduledLogs);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Realm change sets are forwarded to the adapter, so inserts and deletions show up without
        // a reload.
        scheduledLogs.addChangeListener(new AdapterChangeListener(adapter, 0));
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // Re-check every minute whether a meeting has become joinable
        bindLifecycle(Observable.interval(1, 1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aLong -> fromAdapterData(adapter, aLong))
                .filter(ConfScheduledListActivity::isSoonToStart)
                .doOnNext(conf -> refreshIfPresent(adapter, conf))
                .subscribe());
    }

    /**
     * Emits every item currently in the adapter, so each tick re-examines the whole list. The tick
     * count is ignored.
     */
    private static ObservableSource<ConfScheduledLog> fromAdapterData(ConfScheduledListAdapter adapter, Long aLong)
            throws Exception {
        return Observable.fromIterable(adapter.getData());
    }

    /**
     * For a meeting starting at 10:00, this passes at 09:50 and at 10:00:30, because 10:01 is
     * still after now, but not at 10:02. Meetings chaired by the current user never pass.
     */
    private static boolean isSoonToStart(ConfScheduledLog log) throws Exception {
        if (!TextUtils.equals(log.getChairman(), ProfileManager.getInstance().getUid())
                && log.getStartTime() + TimeUnit.MINUTES.toMillis(1) > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    private static void refreshIfPresent(ConfScheduledListAdapter adapter, ConfScheduledLog conf) throws Exception {
        // indexOf depends on ConfScheduledLog equality. An item no longer in the adapter gives -1
        // and is skipped.
        int index = adapter.getData().indexOf(conf);
        if (index >= 0) {
            // Only asks the adapter to rebind the row so it can redraw as the start time passes.
            // No data changes here.
            adapter.notifyItemChanged(index);
        }
    }

    @Override protected void onDestroy() {
        // Removed before super.onDestroy so no Realm change reaches the adapter after the screen
        // is gone.
        scheduledLogs.removeAllChangeListeners();
        super.onDestroy();
    }

    @Override protected boolean usesRealm() {
        return true;
    }

    @Override public String getLogTag() {
        return "ConfScheduledListActivity";
    }

    @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ConfScheduledLog confScheduledLog = (ConfScheduledLog) adapter.getItem(position);
        // A null item for the position is ignored.
        if (confScheduledLog == null) {
            return;
        }
        ConfScheduledInfoActivity.launch(this, confScheduledLog);

    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ConfScheduledLog confScheduledLog = (ConfScheduledLog) adapter.getItem(position);
        if (confScheduledLog == null) {
            return;
        }
        // A child view in a row joins the meeting directly by its number instead of opening the
        // details screen.
        AppLinkUtils.handleMeetingPin(this, this, confScheduledLog.getConfNumber());
    }

    @Override public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        ConfScheduledLog scheduledLog = (ConfScheduledLog) adapter.getItem(position);
        if (scheduledLog == null) {
            // Returning false for a missing item leaves the long press unhandled.
            return false;
        }
        BasicConfirmDialogFragment.show(this,
                BasicConfirmDialogFragment.createArguments(getString(R.string.conf_scheduled_delete_remind),
                        null, getString(R.string.conf_scheduled_delete), getString(R.string.Cancel), true,
                        true),
                new BasicConfirmDialogFragment.Callback() {
                    @Override public void onConfirm() {
                        // Same delete flow as the details screen: leave on the server by uuid, map
                        // errors to false, and delete the local log whatever the result.
                        // doOnSubscribe sits after doOnNext but still shows progress when
                        // subscribe runs. doOnTerminate and doOnDispose both hide it, so it clears
                        // on completion or cancellation.
                        bindLifecycle(Observable.just(scheduledLog.getUuid())
                                .compose(RxDisposables.connectedToMain())
                                .flatMap(ConfObservables::leaveConf)
                                .onErrorReturn(this::toFalse)
                                .doOnNext(this::deleteLocally)
                                .doOnSubscribe(this::showLoading)
                                .doOnTerminate(ConfScheduledListActivity.this::dismissProgress)
                                .doOnDispose(ConfScheduledListActivity.this::dismissProgress)
                                .subscribe());
                    }

                    private Boolean toFalse(Throwable throwable) throws Exception {
                        return false;
                    }

                    private void deleteLocally(Boolean success) throws Exception {
                        ConfScheduledManager.deleteLog(ConfScheduledListActivity.this, realm, scheduledLog.getUuid());
                    }

                    private void showLoading(Disposable disposable) throws Exception {
                        showProgress(getString(R.string.Loading));
                    }

                    @Override public void onCancelled() {
                    }

                    @Override public void onDismissed() {
                    }
                });
        // Consumes the long press so that no item click follows it.
        return true;
    }
}
