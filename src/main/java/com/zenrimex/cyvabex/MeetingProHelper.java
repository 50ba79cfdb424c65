/*
 * Supplies the meeting app's versions of the ProHelper hooks. Most of them open a screen or hand
 * off to a manager, repository or factory, and several conference getters read stored settings
 * with fixed defaults. The heavier methods build RxJava chains. One chain lets the user pick a new
 * chairman and transfer the role. Another shows a confirm dialog whose option flags become
 * conference properties. A third requests calendar permissions, then inserts or updates a calendar
 * event for a scheduled conference. The class holds no fields, so calls don't depend on one
 * another or need any order.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.utils.ToastUtils;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.dialog.MeetingConfParticipantListFragment;
import com.zenrimex.cyvabex.conf.dialog.adapter.BecomeChairmanConfirmDialogGetAdapterFunction;
import com.zenrimex.cyvabex.conf.dialog.adapter.DialogOptionsAdapter;
import com.zenrimex.cyvabex.conf.dialog.model.DialogOption;
import com.zenrimex.cyvabex.conf.dialog.select.SelectParticipantDialog;
import com.zenrimex.cyvabex.conf.im.ConfMoreActivity;
import com.zenrimex.cyvabex.conf.im.bean.ConfIMBean;
import com.zenrimex.cyvabex.conf.im.util.ConfIMBeanFactory;
import com.zenrimex.cyvabex.conf.member.manager.ConfMemberRepository;
import com.zenrimex.cyvabex.conf.quick.MeetingConfJoinActivity;
import com.zenrimex.cyvabex.conf.quick.MeetingConfNewActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.conf.utils.ConfCalendarUtils;
import com.zenrimex.cyvabex.conf.utils.ConfHintUtils;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.login.AddProfileActivity;
import com.zenrimex.cyvabex.login.LoginActivity;
import com.zenrimex.cyvabex.login.SignupActivity;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.OnlineStateRequest;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.settings.SettingsConfActivity;
import com.zenrimex.cyvabex.tab.MeetingFragment;
import com.zenrimex.cyvabex.utils.DisplayUtils;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.zenrimex.meeting.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

public class MeetingProHelper extends ProHelper {

    @Override
    public void launchSignUp(Activity activity) {
        // Request code 2 tags the sign-up result for the caller's onActivityResult, kept apart
        // from the login request code 3 below.
        BaseActivity.openActivityForResult(activity, SignupActivity.class, 2);
    }

    @Override
    public void launchLogin(Activity activity) {
        // Request code 3 lets the caller tell a login result apart from a sign-up result.
        BaseActivity.openActivityForResult(activity, LoginActivity.class, 3);
    }

    @Override
    public void launchAddProfile(Activity activity) {
        Intent i = new Intent(activity, AddProfileActivity.class);
        // With CLEAR_TOP, an AddProfileActivity already in the task is brought forward with the
        // activities above it removed, instead of a second copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    @Override
    public void launchUserCenter(Activity activity) {
        MeetingUserCenterActivity.Companion.start(activity);
    }

    @Override
    public BaseTabFragment getMeetingTabFragment() {
        return new MeetingFragment();
    }

    @Override
    public void launchConfMoreView(Context context, ConfInfo info, int button) {
        // Mutates the caller's ConfInfo, so the chosen button value stays on that object after the
        // screen opens.
        info.setMoreType(button);
        ConfMoreActivity.start(context, info);
    }

    @Override
    public void launchConfIMCheckPermission(Context context, ConfInfo info, ConfParticipant participant) {
        // The more type is fixed to 1 here and in the floating entry below; only
        // launchConfMoreView takes it from the caller.
        info.setMoreType(1);
        ConfMoreActivity.startWithParticipant(context, info, participant);
    }

    @Override
    public void launchConfMorePendingIntent(Context context, ConfInfo info) {
        info.setMoreType(1);
        ConfMoreActivity.startFloating(context, info);
    }

    @Override
    public ConfIMBean getConfIMIncomingData(String text, String subject, boolean chairmanOnly, ConfInfo info) {
        return ConfIMBeanFactory.create(text, subject, chairmanOnly, info);
    }

    @Override
    public void launchSettingsConf(Context context) {
        BaseActivity.openActivity(context, SettingsConfActivity.class);
    }

    @Override
    public boolean isConfOpenMicrophone() {
        // Each setting falls back to a default when nothing is stored: microphone on, camera off,
        // auto copy link on, enter and exit reminders on, low performance off.
        return AccountSession.getBoolean("conf_settings_microphone", true);
    }

    @Override
    public boolean isConfOpenCamera() {
        return AccountSession.getBoolean("conf_settings_camera", false);
    }

    @Override
    public boolean isConfAutoCopyLink() {
        return AccountSession.getBoolean("conf_settings_auto_copy_link", true);
    }

    @Override
    public boolean isConfEnterExitRemind() {
        return AccountSession.getBoolean("conf_settings_enter_exit_remind", true);
    }

    @Override
    public boolean isConfLowPerformance() {
        return AccountSession.getBoolean("conf_settings_low_performance", false);
    }

    @Override
    public void showConfParticipantListFragment(FragmentActivity activity, ConfInfo info) {
        MeetingConfParticipantListFragment.show(activity, info);
    }

    @Override
    public void launchConfNew(Fragment fragment, boolean showCoach) {
        MeetingConfNewActivity.launch(fragment);
    }

    @Override
    public void launchConfJoin(Fragment fragment) {
        MeetingConfJoinActivity.launch(fragment);
    }

    @Override
    public void transferChairman(final Fragment fragment, final ConfInfo confInfo) {
        // Holds the picked participant's display name so the error handler, which runs after the
        // flatMap lambda, can put it in the failure toast; a plain local variable could not be
        // assigned from inside a lambda.
        final AtomicReference<String> targetNickname = new AtomicReference<>();

        // The dialog emits the selected participant; zipping with a one-item Observable pairs only
        // the first selection with the name holder, so at most one transfer is attempted.
        new SelectParticipantDialog.Rx.Builder(fragment, null, confInfo,
                fragment.getString(R.string.conf_transfer_chairman_title),
                fragment.getString(R.string.conf_transfer_chairman_confirm))
                .build()
                .show()
                .zipWith(Observable.just(targetNickname), ContextRequest::new)
                .flatMap(r -> {
                    // The name is stored before the transfer request is sent, so it is already set
                    // if that request fails.
                    r.second().set(r.first().getDisplayName());
                    return OnlineStateRequest.transferChairmanTo(r.first().getUid());
                })
                .zipWith(Observable.just(confInfo), (r, info) -> info)
                .doOnNext(info -> ConfManager.getInstance().onChairmanTransferred(info))
                .doOnError(e -> {
                    // Only an MtcException with code -102 gets the toast that names the target;
                    // every other error shows the generic failure text.
                    if (e instanceof MtcException && ((MtcException) e).getCode() == -102) {
                        //noinspection ConstantConditions
                        ToastUtils.showToast(fragment.getContext(),
                                fragment.getString(R.string.conf_transfer_chairman_failed_name, targetNickname.get()));
                    } else {
                        //noinspection ConstantConditions
                        ToastUtils.showToast(fragment.getContext(), R.string.conf_transfer_chairman_failed);
                    }
                })
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    @Override
    public Disposable showBecomeNewChairmanDialog(Fragment fragment,
            FragmentActivity activity,
            boolean hasOthers,
            boolean hasRecordRemaining,
            boolean recordEnabled,
            boolean recordChecked,
            String targetNickname) {
        RxDialogs.Builder builder;
        // A fragment takes priority; activity is then replaced with the fragment's host, so
        // strings and the later tip use that host. requireActivity throws if the fragment is not
        // attached.
        if (fragment != null) {
            builder = new RxDialogs.Builder(fragment);
            activity = fragment.requireActivity();
        } else {
            builder = new RxDialogs.Builder(activity);
        }

        final FragmentActivity finalActivity = activity;
        // Decided once, before the dialog is shown, so the tip shown at the end reflects the state
        // at call time.
        final boolean showNotifyFailedHint = ConfHintUtils.Companion.shouldShowTip(activity);
        BecomeChairmanConfirmDialogGetAdapterFunction dialogGetAdapterFunction;
        String message;
        // Picks which option rows appear. Others present and no record remaining gives both rows;
        // others present with a record remaining gives the enable row only; no others gives the
        // check row only. For example, hasOthers false with hasRecordRemaining true takes the last
        // branch.
        if (hasOthers && !hasRecordRemaining) {
            message = activity.getString(R.string.conf_become_chairman_message_both_options, targetNickname);
            dialogGetAdapterFunction = new BecomeChairmanConfirmDialogGetAdapterFunction(
                    recordEnabled, recordChecked) {

                @Override
                public RecyclerView.Adapter getAdapter() {
                    return createAdapter();
                }

                public DialogOptionsAdapter createAdapter() {
                    // Row order matters: the enable option sits at index 0 and the check option at
                    // index 1, which onItemClick relies on to pick the flag to update.
                    DialogOptionsAdapter adapter = new DialogOptionsAdapter(com.google.common.collect.Lists.newArrayList(new DialogOption[]{
                            new DialogOption().setText(R.string.conf_become_chairman_option_enable).setChecked(isEnabled()),
                            new DialogOption().setText(R.string.conf_become_chairman_option_check).setChecked(isChecked())
                    }));
                    adapter.setOnItemClickListener(this::onItemClick);
                    return adapter;
                }

                private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    DialogOption dialogOption = (DialogOption) adapter.getData().get(position);
                    if (dialogOption == null) {
                        return;
                    }
                    // Flips the row's model and redraws just that row, then copies the new state
                    // into the function's flag, which is what the positive-button handler reads.
                    dialogOption.setChecked(!dialogOption.isChecked());
                    adapter.notifyItemChanged(position);
                    if (position == 0) {
                        setEnabled(dialogOption.isChecked());
                    } else {
                        setChecked(dialogOption.isChecked());
                    }
                }
            };
        } else if (hasOthers) {
            message = activity.getString(R.string.conf_become_chairman_message_enable_option, targetNickname);
            dialogGetAdapterFunction = new BecomeChairmanConfirmDialogGetAdapterFunction(
                    recordEnabled, recordChecked) {

                @Override
                public RecyclerView.Adapter getAdapter() {
                    return createAdapter();
                }

                public DialogOptionsAdapter createAdapter() {
                    DialogOptionsAdapter adapter = new DialogOptionsAdapter(com.google.common.collect.Lists.newArrayList(new DialogOption[]{
                            new DialogOption().setText(R.string.conf_become_chairman_option_enable).setChecked(isEnabled())
                    }));
                    adapter.setOnItemClickListener(this::onItemClick);
                    return adapter;
                }

                private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only one row exists here, so any click updates the enable flag regardless of
                    // position.
                    DialogOption dialogOption = (DialogOption) adapter.getData().get(position);
                    if (dialogOption == null) {
                        return;
                    }
                    dialogOption.setChecked(!dialogOption.isChecked());
                    adapter.notifyItemChanged(position);
                    setEnabled(dialogOption.isChecked());
                }
            };
        } else {
            message = activity.getString(R.string.conf_become_chairman_message_check_option, targetNickname);
            dialogGetAdapterFunction = new BecomeChairmanConfirmDialogGetAdapterFunction(
                    recordEnabled, recordChecked) {

                @Override
                public RecyclerView.Adapter getAdapter() {
                    return createAdapter();
                }

                public DialogOptionsAdapter createAdapter() {
                    DialogOptionsAdapter adapter = new DialogOptionsAdapter(com.google.common.collect.Lists.newArrayList(new DialogOption[]{
                            new DialogOption().setText(R.string.conf_become_chairman_option_check).setChecked(isChecked())
                    }));
                    adapter.setOnItemClickListener(this::onItemClick);
                    return adapter;
                }

                private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The single check row means a click always updates the checked flag.
                    DialogOption dialogOption = (DialogOption) adapter.getData().get(position);
                    if (dialogOption == null) {
                        return;
                    }
                    dialogOption.setChecked(!dialogOption.isChecked());
                    adapter.notifyItemChanged(position);
                    setChecked(dialogOption.isChecked());
                }
            };
        }
        // Final copy so the doOnNext lambda can read the flags the user left set.
        final BecomeChairmanConfirmDialogGetAdapterFunction finalDialogGetAdapterFunction = dialogGetAdapterFunction;
        return builder
                .setTitle(activity.getString(R.string.conf_become_chairman_title))
                .setMessage(message)
                .setAdapterFunction(dialogGetAdapterFunction)
                .setPositiveText(activity.getString(R.string.ok))
                .setNegativeText(activity.getString(R.string.cancel))
                .build()
                .show()
                .filter(positive -> positive)
                .zipWith(Observable.just(new ContextRequest<>(dialogGetAdapterFunction, hasOthers, hasRecordRemaining)), (r, r2) -> r2)
                .doOnNext(r2 -> {
                    // Property 1 is written only when others are present, and property 4 only when
                    // no record remains. For example, with both rows shown, enable ticked and
                    // check unticked, property 1 becomes 1 and property 4 becomes 0.
                    if (r2.second()) {
                        ConfManager.getInstance().getCurrentConf().setProperty(1, finalDialogGetAdapterFunction.isEnabled() ? 1 : 0);
                    }
                    if (!r2.third()) {
                        ConfManager.getInstance().getCurrentConf().setProperty(4, finalDialogGetAdapterFunction.isChecked() ? 1 : 0);
                    }
                })
                .doOnTerminate(() -> {
                    // doOnTerminate fires when the chain completes or errors, so the tip is not
                    // tied to the positive button.
                    if (showNotifyFailedHint) {
                        DisplayUtils.showTip(finalActivity, 102, 2);
                    }
                })
                .subscribe();
    }

    @Override
    public void ringOutgoing(Context context, int participantCount, Object mediaFamily) {
        // Fully qualified to reach the ConfManager in the conf package, not the
        // manager.ConfManager imported above.
        com.zenrimex.cyvabex.conf.ConfManager.getInstance().ringOutgoing(context, participantCount, mediaFamily);
    }

    @Override
    public void ringOutgoingStop(Context context, int participantCount, boolean confCallState, Object mediaFamily) {
        com.zenrimex.cyvabex.conf.ConfManager.getInstance().ringOutgoingStop(context, participantCount, confCallState, mediaFamily);
    }

    @Override
    public Observable<ContextRequest<ConfScheduledLog, Boolean, Object>> updateConfScheduleCalendar(FragmentActivity activity,
            ConfScheduledLog oldScheduledLog, boolean scheduledTimeChanged) {
        // requestEachCombined folds both calendar permissions into one Permission result, which is
        // granted only if both are granted.
        return new com.tbruyelle.rxpermissions2.RxPermissions(activity)
                .requestEachCombined(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                .zipWith(Observable.just(activity), ContextRequest::new)
                .flatMap(r -> {
                    // Maps the permission outcome to a pair whose second value says whether to
                    // insert: granted gives (false, TRUE). A rationale case gives (false, FALSE)
                    // with no dialog. Otherwise the permission dialog is shown and its result
                    // becomes the first value, with FALSE.
                    if (((com.tbruyelle.rxpermissions2.Permission) r.first()).granted) {
                        return Observable.just(new ContextRequest<>(false, Boolean.TRUE));
                    }
                    if (((com.tbruyelle.rxpermissions2.Permission) r.first()).shouldShowRequestPermissionRationale) {
                        return Observable.just(new ContextRequest<>(false, Boolean.FALSE));
                    }
                    return ConfCalendarUtils.showPermissionDialog(r.second(),
                            r.second().getString(R.string.conf_calendar_permission_title),
                            r.second().getString(R.string.conf_calendar_permission_message))
                            .map(o -> new ContextRequest<>(o, Boolean.FALSE));
                })
                .zipWith(Observable.just(new ContextRequest<>(activity, oldScheduledLog)), ContextRequest::new)
                .flatMap(r -> {
                    // When granted, the event is inserted through ConfCalendarUtils with the
                    // project's scheduler transformer applied, and the value it returns is stored
                    // as the event id.
                    if (r.first().second()) {
                        return Observable.just(r)
                                .map(r2 -> ConfCalendarUtils.insertEvent(r2.second().first(), r2.second().second()))
                                .compose(RxTransformers.applySchedulers())
                                .zipWith(Observable.just(r), (createTimeMillis, r2) -> {
                                    // Writes onto the caller's oldScheduledLog, so the caller's
                                    // object carries the new event id even before the chain emits.
                                    r2.second().second().setCalendarEventId(createTimeMillis);
                                    return r2;
                                })
                                .map(r2 -> new ContextRequest<>(r2.second().second(), Boolean.FALSE));
                    } else {
                        // Without permission the log is passed on unchanged, paired with the
                        // permission step's first value: false, or the dialog's result.
                        return Observable.just(new ContextRequest<>(r.second().second(), r.first().first()));
                    }
                })
                .zipWith(Observable.just(new ContextRequest<>(activity, scheduledTimeChanged)), ContextRequest::new)
                .doOnNext(r -> {
                    // The event is updated only when the scheduled time changed, using the log's
                    // calendar id. This runs even when permission was not granted or an insert
                    // just happened.
                    if (r.second().second()) {
                        ConfCalendarUtils.updateEvent(r.second().first(), r.first().first().getCalendarId());
                    }
                })
                .map(ContextRequest::first);
    }

    @Override
    public boolean deleteConfScheduleCalendar(Context context, long logId) {
        // Short-circuits to false without touching the calendar if either calendar permission is
        // missing, and returns true only when deleteEvent reports more than zero.
        return Permissions.hasPermission(context, Manifest.permission.READ_CALENDAR)
                && Permissions.hasPermission(context, Manifest.permission.WRITE_CALENDAR)
                && ConfCalendarUtils.deleteEvent(context, logId) > 0;
    }

    @Override
    public Observable<Boolean> refreshConfMember(String confId) {
        return ConfMemberRepository.refresh(confId);
    }
}
