/*
 * Schedules a conference from a title, start date, start time and duration, then submits it. The
 * calendar field holds the chosen start; the date and time pickers write to it only when the
 * result is not in the past. Two wheels set the duration, and onItemSelected recomputes
 * durationMinutes and its label each time either wheel moves. onDone joins the conference, saves
 * and schedules a local log, then invites person or opens the info screen. It locks the inputs
 * while running and finishes the activity on success. The title is edited in UserNameEditActivity
 * and comes back through onActivityResult.
 */
package com.zenrimex.cyvabex.conf.scheduled;

import com.cyvabex.ui.UiUtils;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.conf.scheduled.manager.ConfScheduledManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.ConfObservables;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AccountUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.ThemedDatePickerDialog;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;

/**
 * 预约会议
 * <p>
 * 修改会议主题
 */

public class ConfScheduledActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, WheelPicker.OnItemSelectedListener {

    /**
     * Extra key for an optional Person. When one is present, onDone sends that person an invite
     * instead of opening the info screen.
     */
    private static final String EXTRA_PERSON = "extra_person";

    @BindView(R.id.rl_conf_scheduled_title)
    LinearLayout mLlConfScheduledTitle;

    @BindView(R.id.vct_conf_title)
    VectorCompatTextView mConfTitle;
    @BindView(R.id.rl_conf_scheduled_start_date)
    RelativeLayout mRlConfScheduledStartDate;
    @BindView(R.id.rl_conf_scheduled_start_time)
    RelativeLayout mRlConfScheduledStartTime;
    @BindView(R.id.rl_conf_scheduled_duration)
    RelativeLayout mRlConfScheduledDuration;

    @BindView(R.id.vct_conf_start_date)
    VectorCompatTextView mConfStartDate;
    @BindView(R.id.vct_conf_start)
    VectorCompatTextView mConfStart;
    @BindView(R.id.vct_conf_duration)
    VectorCompatTextView mConfDuration;
    @BindView(R.id.ctl_duration)
    ConstraintLayout mCtlDuration;
    @BindView(R.id.wheel_duration_hour)
    WheelPicker mWheelDurationHour;
    @BindView(R.id.wheel_duration_minute)
    WheelPicker mWheelDurationMinute;
    @BindView(R.id.btn_done)
    LoadingButton mBtnDone;

    private Calendar calendar;
    private Person person;
    /**
     * The default of 15 matches the first minute entry while the hour wheel is at 0. onCreate also
     * adds it to the current time to set the default start.
     */
    private int durationMinutes = 15;

    public static void start(Context context, Person person) {
        Intent intent = new Intent(context, ConfScheduledActivity.class);
        intent.putExtra(EXTRA_PERSON, person);
        context.startActivity(intent);
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conf_scheduled;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.conf_scheduled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Person may be absent, and onDone treats null as having no invitee.
        person = (Person) getIntent().getParcelableExtra(EXTRA_PERSON);
        ViewCompat.setBackground(mLlConfScheduledTitle, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));
        ViewCompat.setBackground(mRlConfScheduledStartDate, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));
        ViewCompat.setBackground(mRlConfScheduledStartTime, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));
        ViewCompat.setBackground(mRlConfScheduledDuration, ThemeDrawables.createTextButtonBackground(this, ContextCompat.getColor(this, R.color.message_detail_background_pure)));

        // The hour wheel holds 0 through 24, which is 25 entries. Choosing 24 limits the minute
        // wheel to 0, so the longest duration is 24 hours.
        List<Integer> data = com.google.common.collect.Lists.newArrayList();
        for (int i = 0; i < 25; i++) {
            data.add(i);
        }
        mWheelDurationHour.setData(data);
        mWheelDurationHour.setOnItemSelectedListener(this);
        mWheelDurationHour.setItemAlign(UiUtils.isRtl(this) ? 1 : 2);
        mWheelDurationHour.setSelectedItemPosition(0);

        // With hour 0 there is no 0-minute entry, which keeps the shortest duration at 15 minutes.
        mWheelDurationMinute.setData(com.google.common.collect.Lists.newArrayList(new Integer[]{15, 30, 45}));
        mWheelDurationMinute.setOnItemSelectedListener(this);
        mWheelDurationMinute.setItemAlign(UiUtils.isRtl(this) ? 1 : 2);
        mWheelDurationMinute.setSelectedItemPosition(0);

        // The label is set from the first minute entry directly, because no selection event fires
        // for the default wheel positions.
        mConfDuration.setText(mWheelDurationMinute.getData().get(0) + getString(R.string.conf_scheduled_minute));
        mConfTitle.setText(getString(R.string.conf_scheduled_title_noramal, ProfileManager.getInstance(this).getDisplayName()));
        // Seconds and milliseconds are zeroed so the stored start falls on a whole minute.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The date label is formatted before the 15-minute offset is added, while the time label
        // is formatted after it.
        mConfStartDate.setText(ConfScheduledHelper.formatDate(this, calendar.getTimeInMillis()));
        calendar.add(Calendar.MINUTE, durationMinutes);
        mConfStart.setText(ConfScheduledHelper.formatTime(this, calendar.getTimeInMillis()));

        ViewTintUtils.applyDefaultBackground(mBtnDone);
        ProgressButtonManager.bind(this, mBtnDone);
    }

    @Override
    protected void onDestroy() {
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), BasicConfirmDialogFragment.class.getName(), false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the same value passed last to startFromActivityFull in editConfTitle.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String nameStr = UserNameEditActivity.getNameExtra(data);
            mConfTitle.setText(nameStr);
        }
    }

    @Override
    public void onBackPressed() {
        // While the done button shows progress, back is swallowed, so the screen cannot close
        // during the request.
        if (ProgressButtonController.isInProgress(mBtnDone)) {
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.btn_done)
    public void onDone() {
        // The request is built from the title, the start millis in calendar and durationMinutes.
        // flatMap pairs the request with the joinConf response, and the result becomes a
        // ConfScheduledLog carrying the chairman's display name. addDisposable ties the
        // subscription to the activity, and doOnDispose calls stopLoading if it is disposed before
        // finishing.
        addDisposable(
                Observable.just(ConfObservables.buildConfRequest(null, mConfTitle.getText().toString(), null, 16, calendar.getTimeInMillis(), durationMinutes, 1))
                        .compose(RxDisposables.connectedToMain())
                        .flatMap(info -> Observable.zip(Observable.just(info), ConfObservables.joinConf(info), Pair::new))
                        .map(response -> {
                            // The conference ids come from the join response, and the creator is
                            // set to the current user's uid before the log is built.
                            response.getFirst().confUuid = response.getSecond().confUuid;
                            response.getFirst().confId = response.getSecond().confId;
                            response.getFirst().creatorIdentity = ProfileManager.getInstance(ConfScheduledActivity.this).getUid();
                            return response.getFirst();
                        })
                        .map(ConfScheduledLog::fromScheduleInfo)
                        .map(log -> log.withChairmanName(ProfileManager.getInstance(ConfScheduledActivity.this).getDisplayName()))
                        .doOnNext(l -> ConfScheduledManager.saveAndSchedule(ConfScheduledActivity.this, realm, l))
                        .doOnNext(l -> {
                            // With no invitee, the scheduled conference's info screen is opened
                            // instead.
                            if (person != null) {
                                ConfScheduledHelper.sendInvite(ConfScheduledActivity.this, person, l);
                            } else {
                                ConfScheduledInfoActivity.launch(ConfScheduledActivity.this, l);
                            }
                        })
                        .map(ignore -> true)
                        .doOnError(thr -> {
                            // doOnError sits before onErrorReturn, so a failure anywhere in the
                            // chain (join, save or invite) shows this toast once. The error then
                            // becomes false and the stream ends normally.
                            ToastUtils.showBottomToast(ConfScheduledActivity.this, R.string.Please_check_the_network_and_try_again);
                        })
                        .onErrorReturn(thr -> false)
                        .doOnNext(success -> {
                            // Loading stops on both success and failure.
                            stopLoading();
                        })
                        .doOnNext(success -> {
                            // The activity closes only on success. On failure the screen stays
                            // with its inputs re-enabled so the user can retry.
                            if (success) {
                                finish();
                            }
                        })
                        .doOnSubscribe(disposable -> startLoading())
                        .doOnDispose(this::stopLoading)
                        .subscribe()
        );
    }

    @Override
    public String getLogTag() {
        return "ConfScheduledActivity";
    }

    @OnClick(R.id.rl_conf_scheduled_title)
    void editConfTitle() {
        UserNameEditActivity.startFromActivityFull(this, getString(R.string.conf_scheduled_title),
                mConfTitle.getText().toString(), getString(R.string.conf_scheduled_title),
                getString(R.string.OK), getString(R.string.Cancel), false,
                Integer.MAX_VALUE, 1);
    }

    @OnClick(R.id.rl_conf_scheduled_start_date)
    void pickConfStartDate() {
        // The dialog opens at the stored start date. The local Calendar that follows shadows the
        // field and sets a range from now to one year ahead.
        ThemedDatePickerDialog dialog = new ThemedDatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar calendar = Calendar.getInstance();
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.add(Calendar.YEAR, 1);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }

    @OnClick(R.id.rl_conf_scheduled_start_time)
    void pickConfStartTime() {
        // The time picker opens at the stored start time and uses 24-hour mode according to the
        // system setting.
        TimePickerDialog dialog = new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
        dialog.show();
    }

    @OnClick(R.id.rl_conf_scheduled_duration)
    void pickConfDuration() {
        // Toggles the duration panel. The label turns secondary-coloured when the panel collapses
        // and takes the theme colour when it opens.
        if (mCtlDuration.getVisibility() == View.VISIBLE) {
            mConfDuration.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
            mCtlDuration.setVisibility(View.GONE);
        } else {
            mConfDuration.setTextColor(ThemeDrawables.getThemeColor(this));
            mCtlDuration.setVisibility(View.VISIBLE);
        }
    }

    private void startLoading() {
        // The duration panel is collapsed and the four input rows are disabled, so nothing feeding
        // the request can change while it is in flight.
        if (mCtlDuration.getVisibility() == View.VISIBLE) {
            mConfDuration.setTextColor(ContextCompat.getColor(this, R.color.text_color_secondary));
            mCtlDuration.setVisibility(View.GONE);
        }
        ProgressButtonController.showProgress(mBtnDone);
        mLlConfScheduledTitle.setEnabled(false);
        mRlConfScheduledStartDate.setEnabled(false);
        mRlConfScheduledStartTime.setEnabled(false);
        mRlConfScheduledDuration.setEnabled(false);
    }

    private void stopLoading() {
        // Re-enables the rows but leaves the duration panel collapsed.
        ProgressButtonController.hideProgress(mBtnDone);
        mLlConfScheduledTitle.setEnabled(true);
        mRlConfScheduledStartDate.setEnabled(true);
        mRlConfScheduledStartTime.setEnabled(true);
        mRlConfScheduledDuration.setEnabled(true);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The check runs on a copy of the start, with the chosen date and the stored time. For
        // example, with a stored start of tomorrow at 10:00 and a current time of 11:00, picking
        // today gives 10:00 today, which is rejected without a message.
        Calendar correct = Calendar.getInstance();
        correct.setTimeInMillis(calendar.getTimeInMillis());
        correct.set(year, month, dayOfMonth);
        if (correct.getTimeInMillis() >= System.currentTimeMillis()) {
            calendar.set(year, month, dayOfMonth);
            mConfStartDate.setText(ConfScheduledHelper.formatDate(this, calendar.getTimeInMillis()));
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The same check is applied to the chosen time on the stored date, but here a rejection
        // shows a reminder toast.
        Calendar correct = Calendar.getInstance();
        correct.setTimeInMillis(calendar.getTimeInMillis());
        correct.set(Calendar.HOUR_OF_DAY, hourOfDay);
        correct.set(Calendar.MINUTE, minute);
        if (correct.getTimeInMillis() >= System.currentTimeMillis()) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            mConfStart.setText(ConfScheduledHelper.formatTime(this, calendar.getTimeInMillis()));
        } else {
            ToastUtils.showToast(this, R.string.conf_scheduled_start_time_remind);
        }
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        int id = picker.getId();
        // The hour is always read from the hour wheel, whichever wheel fired. String.valueOf
        // followed by parseInt handles both the Integer entries and the "0" String entry.
        int hour = Integer.parseInt(String.valueOf(mWheelDurationHour.getData().get(mWheelDurationHour.getCurrentItemPosition())));
        // The minute list is rebuilt only when the hour wheel moved.
        if (id == R.id.wheel_duration_hour) {
            if (hour == 0) {
                mWheelDurationMinute.setData(com.google.common.collect.Lists.newArrayList(new Integer[]{15, 30, 45}));
                mWheelDurationMinute.setCyclic(true);
            } else if (hour == 24) {
                // At 24 hours the only minute option is 0, and the wheel is not cyclic.
                mWheelDurationMinute.setData(com.google.common.collect.Lists.newArrayList(new String[]{"0"}));
                mWheelDurationMinute.setCyclic(false);
            } else if (mWheelDurationMinute.getData().size() == 4) {

            } else {
                // For hours 1 to 23, a 0-minute entry is added. The list is rebuilt only when it
                // does not already have 4 entries, so moving between those hours keeps the current
                // list.
                mWheelDurationMinute.setData(com.google.common.collect.Lists.newArrayList(new Integer[]{0, 15, 30, 45}));
                mWheelDurationMinute.setCyclic(true);
            }
        }
        // The minute is read after any list change, so it reflects the rebuilt list.
        int minute = Integer.parseInt(String.valueOf(mWheelDurationMinute.getData().get(mWheelDurationMinute.getCurrentItemPosition())));
        StringBuilder builder = new StringBuilder();
        // Worked examples: hour 1 with minute 30 gives 90. Hour 0 with minute 45 gives 45, shown
        // as minutes only. Hour 24 with "0" gives 1440, shown as hours only.
        durationMinutes = 0;
        if (hour > 0) {
            builder.append(hour);
            builder.append(getString(R.string.conf_scheduled_hour));
            durationMinutes += hour * 60;
        }
        if (minute > 0) {
            builder.append(minute);
            builder.append(getString(R.string.conf_scheduled_minute));
            durationMinutes += minute;
        }
        mConfDuration.setText(builder.toString());
    }

}
