/*
 * Shows one scheduled meeting passed in through the intent and lets the user join, share or delete
 * it. launch puts a ConfScheduledLog under "extra_scheduled_info", and onCreate reads it back into
 * scheduledLog, which every later handler uses. The chairman, matched by uid, gets a themed share
 * button. Other users get a start button that stays disabled with a wait label until the start
 * time, when a timer enables it. The options menu holds a delete action that leaves the meeting on
 * the server, removes the local record and closes the screen. A contact picker result sends an
 * invite to each chosen person.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.conf.scheduled.manager.ConfScheduledManager;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.ConfObservables;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ConfScheduledInfoActivity extends BaseActivity {

    @BindView(R.id.tv_conf_scheduled_title) TextView mConfScheduledTitle;
    @BindView(R.id.tv_conf_scheduled_start_time) TextView mConfScheduledStartTime;
    @BindView(R.id.tv_conf_scheduled_chairman) TextView mConfScheduledChairman;
    @BindView(R.id.tv_conf_scheduled_pin) TextView mConfScheduledPin;
    @BindView(R.id.tv_conf_scheduled_duration) TextView mConfScheduledDuration;
    @BindView(R.id.btn_start) TextView btnStart;
    @BindView(R.id.btn_share) TextView btnShare;

    /**
     * Read from the intent in onCreate. Every handler below assumes it is non-null, so the screen
     * has to be opened through launch or with the same extra.
     */
    private ConfScheduledLog scheduledLog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conf_scheduled_info;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Meeting_Info);
    }

    @Override public String getLogTag() {
        return "ConfScheduledInfoActivity";
    }

    /**
     * The delete path uses the inherited realm field, so this screen opts in to Realm.
     */
    @Override protected boolean usesRealm() {
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelableExtra returns null when the extra is absent, and the next line would then
        // fail.
        scheduledLog = getIntent().getParcelableExtra("extra_scheduled_info");
        mConfScheduledTitle.setText(scheduledLog.getTitle());
        mConfScheduledStartTime.setText(ConfScheduledHelper.formatDateTime(this, scheduledLog.getStartTime()));
        // TextUtils.equals treats two nulls as equal. If both the current uid and the log's
        // chairman are null, the user is treated as chairman.
        boolean isChair = TextUtils.equals(scheduledLog.getChairman(), ProfileManager.getInstance().getUid());
        mConfScheduledChairman.setText(scheduledLog.getChairmanName());
        mConfScheduledPin.setText(PhoneNumberFormatter.formatPhoneNumber(scheduledLog.getConfNumber()));
        mConfScheduledDuration.setText(ConfScheduledHelper.formatDuration(this, scheduledLog.getDuration()));

        // In the chairman branch btnStart keeps the text and enabled state from the layout; only
        // its background is set here.
        ViewTintUtils.applyDefaultBackground(btnStart);
        if (isChair) {
            btnShare.setVisibility(View.VISIBLE);
            ViewTintUtils.applyBackground(btnShare, ThemeDrawables.getThemeColor(this), 2.0F);
            btnShare.setTextColor(ThemeDrawables.getThemeColor(this));
        } else {
            btnShare.setVisibility(View.GONE);
            // A snapshot of the current epoch milliseconds, compared against the log's start time.
            long timeToStart = System.currentTimeMillis();
            // A start time equal to now already counts as started, so the button shows Join
            // immediately.
            if (scheduledLog.getStartTime() <= timeToStart) {
                btnStart.setEnabled(true);
                btnStart.setText(R.string.Join);
            } else {
                btnStart.setEnabled(false);
                btnStart.setText(R.string.conf_scheduled_wait);
                // The delay until the start. For example, a 10:00 start viewed at 09:55 gives
                // 300000 ms.
                long timeout = scheduledLog.getStartTime() - timeToStart;
                // The first tick from intervalTicks is dropped. Later ticks are delivered on the
                // main thread, where they enable the button and change its label to Join. The
                // subscription is handed to bindLifecycle and is not kept here.
                bindLifecycle(RxDisposables.intervalTicks(timeout, timeout)
                        .skip(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(this::enableStartButton)
                        .doOnNext(this::showJoinButton)
                        .subscribe());
            }
        }
    }

    /**
     * The tick value is ignored; only the arrival of the tick matters.
     */
    private void enableStartButton(Long aLong) throws Exception {
        btnStart.setEnabled(true);
    }

    private void showJoinButton(Long aLong) throws Exception {
        btnStart.setText(R.string.Join);
    }

    @Override public void onBackPressed() {
        // When UiUtils reports this as the last activity, the main screen's IM tab is opened
        // before the normal back handling finishes this one.
        if (UiUtils.isLastActivity((Activity) this)) {
            MainActivity.launchTab(this, MainActivity.TAB_IM, "ConfScheduledInfoActivity");
        }
        super.onBackPressed();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 9004 is handled.
        if (requestCode == 9004 && resultCode == Activity.RESULT_OK) {
            List<Person> persons = data.getParcelableArrayListExtra("picked_persons");
            // The null check in the loop condition means a result without "picked_persons" sends
            // nothing. Each picked person gets a separate invite built from this meeting.
            for (int i = 0; persons != null && i < persons.size(); i++) {
                ConfScheduledHelper.sendInvite(this, persons.get(i), scheduledLog);
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The single item uses Menu.FIRST as its id, which onOptionsItemSelected checks, and it is
        // always shown in the action bar.
        menu.add(
                Menu.NONE,
                Menu.FIRST,
                Menu.NONE,
                R.string.More
        ).setIcon(R.drawable.ic_conf_more).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing is deleted here. Deletion happens only in onConfirm, after the user accepts the
        // dialog.
        if (item.getItemId() == Menu.FIRST) {
            BasicConfirmDialogFragment
                    .show(this,
                            BasicConfirmDialogFragment.createArguments(getString(R.string.conf_scheduled_delete_remind),
                                    null, getString(R.string.conf_scheduled_delete), getString(R.string.Cancel),
                                    true,
                                    true),
                            new BasicConfirmDialogFragment.Callback() {
                                @Override public void onConfirm() {
                                    // Progress is shown on subscribe. The uuid then goes through
                                    // connectedToMain to leaveConf, and any error becomes false.
                                    // After that the local log is deleted, progress is hidden and
                                    // the screen closes. The Boolean result is never checked, so
                                    // the local record is removed whether or not the server call
                                    // succeeded.
                                    bindLifecycle(Observable.just(scheduledLog.getUuid())
                                            .doOnSubscribe(this::showLoading)
                                            .compose(RxDisposables.connectedToMain())
                                            .flatMap(ConfObservables::leaveConf)
                                            .onErrorReturn(this::toFalse)
                                            .doOnNext(this::deleteLocalLog)
                                            .doOnNext(this::dismissLoading)
                                            .doOnNext(this::finishActivity)
                                            .doOnDispose(ConfScheduledInfoActivity.this::dismissProgress)
                                            .subscribe());
                                }

                                private void showLoading(Disposable disposable) throws Exception {
                                    showProgress(getString(R.string.Loading));
                                }

                                // Turning every error into false keeps the stream alive, so the
                                // local delete and finish still run after a failed server call.
                                private Boolean toFalse(Throwable throwable) throws Exception {
                                    return false;
                                }

                                private void deleteLocalLog(Boolean aBoolean) throws Exception {
                                    ConfScheduledManager.deleteLog(ConfScheduledInfoActivity.this, realm, scheduledLog.getUuid());
                                }

                                private void dismissLoading(Boolean aBoolean) throws Exception {
                                    dismissProgress();
                                }

                                private void finishActivity(Boolean aBoolean) throws Exception {
                                    finish();
                                }

                                @Override public void onCancelled() {
                                }

                                @Override public void onDismissed() {
                                }
                            });
            // Returning true marks the menu event as handled, so the superclass does not see it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(value = {R.id.btn_start, R.id.btn_share})
    public void onViewClicked(View view) {
        // Both buttons share this handler through @OnClick and are told apart by view id.
        int i = view.getId();
        if (i == R.id.btn_start) {
            // Joining goes through the same meeting-number handler that AppLinkUtils uses, with
            // this activity passed for both of the first two arguments.
            AppLinkUtils.handleMeetingPin(this, this, scheduledLog.getConfNumber());
        } else if (i == R.id.btn_share) {
            // The share message carries readable invite text, plus the whole log serialized to
            // JSON as its link.
            ShareDialog.showShareSheet(this, getString(R.string.discover_conf_invite),
                    new ShareParams.Builder(5, "imText",
                            new ShareMessage.Builder(ConfScheduledHelper.buildInviteText(this, scheduledLog), null)
                                    .setLink(GsonUtils.toJson(scheduledLog))
                                    .build())
                            .setAvatarShown(true)
                            .build());
        }
    }

    /**
     * The entry point for this screen. The extra key must stay identical to the one read in
     * onCreate.
     */
    public static void launch(Context context, ConfScheduledLog scheduledLog) {
        Intent intent = new Intent(context, ConfScheduledInfoActivity.class);
        intent.putExtra("extra_scheduled_info", scheduledLog);
        context.startActivity(intent);
    }
}
