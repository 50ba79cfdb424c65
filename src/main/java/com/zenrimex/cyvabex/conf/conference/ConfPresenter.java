/*
 * Runs the conference screen. It turns RxBus events and throttled clicks on the mute, speaker and
 * camera buttons into ConfView calls, and it shows ConfInfo changes through the ConfInfoObserver
 * callbacks. Conference actions go to a ConfSession built from the same ConfInfo. attachView must
 * come before subscribeEvents and startService, because both read the view at once. startService
 * registers this presenter, and the current state is then replayed into onInfoStateChanged.
 * release stops observing, unsubscribeEvents drops every subscription registered under this
 * presenter, and detachView clears the view. Of the methods that use the view, only
 * updateAudioRoute tolerates its absence.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.jakewharton.rxbinding2.view.RxView;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.holder.HeadsetRemovedEvent;
import com.zenrimex.cyvabex.holder.SizeCaptionHolder;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ConfPresenter extends ConfInfo.ConfInfoObserver {

    private ConfInfo confInfo;
    private ConfSession session;
    /**
     * Counts scheduleRefresh calls that arrive less than 500 ms apart; resetTask sets it back to
     * zero.
     */
    private int retryCount;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * presenter.
     */
    private Handler handler = new Handler();
    private ResetRetryTask resetTask;
    private ConfView view;

    ConfPresenter(ConfInfo confInfo) {
        this.confInfo = confInfo;
        session = new ConfSession(confInfo);
        // The task holds the presenter only weakly, so a still-pending post does not keep it
        // reachable.
        resetTask = new ResetRetryTask(this);
    }

    void attachView(ConfView view) {
        this.view = view;
    }

    void detachView() {
        // Requires an attached view. After this, the only callback that copes with a null view is
        // updateAudioRoute.
        view.detachViews();
        this.view = null;
    }

    void subscribeEvents() {
        refreshTitle();

        // Every disposable is keyed by this presenter, so unsubscribeEvents can release them all
        // in one call.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(SizeCaptionHolder.class)
                .doOnNext(this::onParticipantEvent).subscribe());

        RxDisposables.addDisposable(this,
                RxBus.getInstance().observeType(HeadsetRemovedEvent.class)
                        .doOnNext(this::onHeadsetRemoved).subscribe());

        // throttleFirst lets one click through and then drops further clicks for the next 500 ms.
        RxDisposables.addDisposable(this, RxView.clicks(view.getMuteButton())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(this::onMuteTap).subscribe());

        RxDisposables.addDisposable(this, RxView.clicks(view.getSpeakerButton())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(this::onSpeakerTap).subscribe());

        RxDisposables.addDisposable(this, RxView.clicks(view.getCameraButton())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnNext(this::onCameraTap).subscribe());
    }

    private void onParticipantEvent(SizeCaptionHolder holder) throws Exception {
        // The holder's height is passed as the route type and its caption as the device name.
        updateAudioRoute(holder.getHeight(), holder.getCaption());
    }

    private void onHeadsetRemoved(HeadsetRemovedEvent event) throws Exception {
        // Reads the current route and device name again from AndroidAudioManager instead of using
        // anything from the event.
        syncAudioRoute();
    }

    private void onMuteTap(Object obj) throws Exception {
        view.toggleSelfMute(view.getMuteButton());
    }

    private void onSpeakerTap(Object obj) throws Exception {
        view.selectAudioRoute(view.getSpeakerButton());
    }

    private void onCameraTap(Object obj) throws Exception {
        view.toggleCameraWithPermission(view.getCameraButton());
    }

    void startService() {
        // attachListener replays the current state with oldState 0, so the view is brought up to
        // date before any real change arrives.
        session.attachListener(this);
        // Stops the notification service for this conference while the screen is shown; release
        // starts it again.
        session.cancelNotification(view.getContext());
    }

    void updateOrientation() {
        showOrientationWarning(view.getHostActivity(), view.getHostActivity().getResources()
                .getConfiguration().orientation);
    }

    /**
     * Hands the conference to the floating window, if overlays are allowed, and to the
     * notification, then stops observing. The view stays attached so stopChronometer can still
     * run.
     */
    void release() {
        session.minimize(view.getContext());
        session.showNotification(view.getContext());
        session.detachListener(this);
        view.stopChronometer();
    }

    void unsubscribeEvents() {
        RxDisposables.disposeAll(this);
    }

    boolean canControlMute() {
        return session.canManageParticipant();
    }

    boolean switchCamera(boolean on) {
        return session.switchCamera(view.getContext(), on);
    }

    void onAudioRouteEvent(AndroidAudioManager.AudioInfo info) {
        updateAudioRoute(info.getAudioType(), info.getAudioName());
    }

    void refreshAudioState() {
        updateAudioRoute(
                AndroidAudioManager.getInstance(view.getContext()).getAudioType(),
                AndroidAudioManager.getInstance(view.getContext()).getActiveDeviceName());
    }

    void onLeaveRequested() {
        // With overlay permission, the floating window is shown and the host activity is finished.
        // Without it, nothing is shown and the user is asked for the permission.
        if (session.minimizeToFloat(view.getContext(), true)) return;
        view.showPermissionDialog();
    }

    /**
     * The chairman is offered leaving besides finishing only when session.isActive() holds and more
     * than one participant is listed. Everyone else is offered leaving only.
     */
    void showEndOptions() {
        if (confInfo.getLocalParticipant().isChairman()) {
            view.showHostEndDialog(session.isActive() &&
                    session.getParticipants().size() > 1);
        } else {
            view.showMemberEndDialog();
        }
    }

    void leaveConference() {
        session.leaveConference();
    }

    void endConference() {
        session.stopConference();
    }

    void inviteMembers(ArrayList<ServerMember> members) {
        // Sending the invitations does not wait for any result.
        session.inviteMembers(members);
    }

    /**
     * Only landscape without landscape permission makes the layout translucent; every other case
     * leaves it unchanged.
     */
    private void showOrientationWarning(Activity activity, int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !UiUtils.isLandscapeAllowed(activity)) {
            StatusBarUtils.setTranslucentLayout(activity);
        }
    }

    /**
     * Each call cancels the pending reset and raises the count. For example, calls at 0, 200 and
     * 400 ms give counts 1, 2 and 3, and at 3 the count returns to 0 and the share content is
     * shown. Calls at 0 and 700 ms give 1, a reset at 500 ms, then 1 again.
     */
    void scheduleRefresh() {
        handler.removeCallbacks(resetTask);
        retryCount++;
        if (retryCount < 3) {
            handler.postDelayed(resetTask, 500);
        } else {
            retryCount = 0;
            view.showShareContent(ConfManager.getInstance().getSdk(),
                    session.getSubject());
        }
    }

    private void syncAudioRoute() {
        updateAudioRoute(
                AndroidAudioManager.getInstance(view.getContext()).getAudioType(),
                AndroidAudioManager.getInstance(view.getContext()).getActiveDeviceName());
    }

    private void refreshTitle() {
        view.setTitle(session.getDisplayTitle());
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Resolves an icon, a label and a speaker flag for the view. With connected devices, the type
     * chooses the route (0 to 3), and any other type gives icon 0 with no label. Without devices,
     * the icon and label are always the speaker's, and only type 1 marks the speaker as on. For
     * example, no devices with type 0 gives the speaker icon with speakerState false.
     */
    private void updateAudioRoute(int type, String name) {
        // Bus events that arrive after detachView are dropped here instead of touching a missing
        // view.
        if (view == null || view.getContext() == null) return;

        Context context = view.getContext();
        String audioName = null;
        // Stays true on the connected-devices path; only the branch without devices clears it.
        boolean speakerState = true;
        boolean newAudio = AndroidAudioManager.getInstance(context).hasConnectedDevices();

        int audioResId = 0;
        if (newAudio) {
            switch (type) {
                case 0:
                    audioResId = R.drawable.conf_receiver_state;
                    audioName = context.getString(R.string.Receiver);
                    break;
                case 1:
                    audioResId = R.drawable.conf_speaker_state;
                    audioName = context.getString(R.string.Speaker);
                    break;
                case 2:
                    audioResId = R.drawable.conf_headset_state;
                    audioName = context.getString(R.string.Headset);
                    break;
                case 3:
                    // An empty device name falls back to the generic Bluetooth label.
                    if (TextUtils.isEmpty(name)) {
                        name = context.getString(R.string.Bluetooth);
                    }
                    audioName = name;
                    audioResId = R.drawable.conf_bluetooth_state;
                    break;
                default:
                    audioName = null;
                    break;
            }
        } else {
            speakerState = type == 1;
            audioResId = R.drawable.conf_speaker_state;
            audioName = context.getString(R.string.Speaker);
        }
        // The last argument tells the view whether connected devices exist, and so whether the
        // route name is meaningful.
        view.setAudioRoute(speakerState, audioResId, audioName, newAudio);
    }

    @Override
    public void onInfoStateChanged(int oldState, int newState) {
        // The large-meeting toast appears only on the move from pre-join straight into talking.
        if (ConfInfo.isPreJoin(oldState) && ConfInfo.isTalking(newState)) {
            if (session.isLargeCapacity()) {
                ToastUtils.showVipToast(view.getContext(),
                        view.getContext().getString(R.string.large_meeting_start));
            }
        }
        // A pre-join state shows waiting when the conference has a subject uid, and connecting
        // otherwise.
        if (ConfInfo.isPreJoin(newState)) {
            if (session.hasSubject()) {
                view.showWaitingOthers();
            } else {
                view.showConnecting();
            }
            // Starts the camera for a video conference and stops it otherwise.
            session.switchCamera(view.getContext(), session.isVideo());
        } else if (ConfInfo.isJoining(newState)) {
            view.setStatusText(R.string.conf_joining);
        } else if (ConfInfo.isTalking(newState)) {
            // The replay from attachListener passes 0, so reaching talking through that replay
            // shows no rejoin hint.
            if (oldState != 0) {
                view.showRejoinHint();
            }
            view.startChronometer();
            refreshTitle();
        } else {
            // The chronometer stops for every state other than pre-join, joining and talking, but
            // controls are disabled only for after-connect states.
            if (ConfInfo.isAfterConnect(newState))
                view.setControlsEnabled(false);
            view.stopChronometer();
        }
    }

    @Override
    public void onFullScreenChanged(boolean sdkConnected, String remoteUid) {
        // Reacts only for a non-chairman whose own uid equals remoteUid; every other case returns
        // early.
        if (confInfo.getLocalParticipant().isChairman() || !TextUtils.equals(confInfo.getLocalParticipant().getUid(), remoteUid))
            return;
        if (sdkConnected) {
            // When sdkConnected is false, the unmute toast depends on isMute and the hint depends
            // on isAudio, so both can appear.
            ToastUtils.showVipToast(view.getContext(), R.string.conf_mute_for_host);
        } else {
            if (confInfo.getLocalParticipant().isMute()) {
                ToastUtils.showVipToast(view.getContext(), R.string.conf_un_mute_for_host);
            }
            if (!confInfo.getLocalParticipant().isAudio()) {
                view.showUnmuteHint();
            }
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        // Picks one of four toasts, depending on whether the local participant is chairman and
        // whether everyone was muted or unmuted.
        if (confInfo.getLocalParticipant().isChairman()) {
            if (muted) {
                ToastUtils.showVipToast(view.getContext(), R.string.conf_you_mute_all);
            } else {
                ToastUtils.showVipToast(view.getContext(), R.string.conf_you_un_mute_all);
            }
        } else {
            if (muted) {
                ToastUtils.showVipToast(view.getContext(), R.string.conf_host_all_mute);
            } else {
                ToastUtils.showVipToast(view.getContext(), R.string.conf_host_all_un_mute);
            }
        }
    }

    @Override
    public void onPairChanged(String oldUid, String newUid) {
        // Compares against the profile uid. If it equals both the new and the old uid, the first
        // branch wins and this user stays host.
        if (TextUtils.equals(newUid, ProfileManager.getInstance().getUid())) {
            view.setHost(true);
            ToastUtils.showVipToast(view.getContext(), R.string.conf_become_new_host);
        } else if (TextUtils.equals(oldUid, ProfileManager.getInstance().getUid())) {
            view.setHost(false);
            ToastUtils.showVipToast(view.getContext(), R.string.conf_no_host);
        } else {
            // The chairman name is joined directly in front of the localized suffix.
            ToastUtils.showBottomToast(view.getContext(), session.getChairmanName()
                    + view.getContext().getString(R.string.conf_becomed_new_host));
        }
    }

    /**
     * Posted by scheduleRefresh 500 ms after a call. Once the presenter has been collected, it
     * does nothing.
     */
    private static class ResetRetryTask implements Runnable {

        private WeakReference<ConfPresenter> presenterRef;

        ResetRetryTask(ConfPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            ConfPresenter presenter = presenterRef == null ? null : presenterRef.get();
            if (presenter != null) {
                presenter.resetRetryCount();
            }
        }
    }
}
