/*
 * Observes one ConfInfo through ConfCallHelper and turns its state changes into ConfCallView
 * calls. attach must come before any callback, since onInfoStateChanged, onStateToggled and the
 * permission dialog use view without a null check; attach also replays the current state as a
 * change from 0. Terminal states show a toast and finish the view after RETRY_DELAY through the
 * shared handler, and those delayed finishers skip the call if detach cleared the view.
 * Screen-share changes switch the member screen mode and update the view's share banner.
 */
package com.zenrimex.cyvabex.conf.presenter;

import com.zenrimex.cyvabex.Permissions;
import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.push.PushNotificationManager;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.AppUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;

import java.util.concurrent.TimeUnit;

public class ConfPresenter extends ConfInfo.ConfInfoObserver {

    /**
     * 4000 ms between the toast and finishing the view.
     */
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(4L);

    private ConfCallView view;

    private ConfCallHelper helper;

    public ConfPresenter(ConfInfo conf) {
        helper = new ConfCallHelper(conf);
    }

    public void attach(ConfCallView view) {
        this.view = view;
        helper.connect();
        onInfoStateChanged(0, helper.getStatus());
    }

    public void detach() {
        view = null;
        helper.disconnect();
    }

    public void addListener() {
        helper.registerListener(this);
    }

    public void removeListener() {
        helper.unregisterListener(this);
    }

    public void dismissConfWindow() {
        helper.dismissConfWindow();
    }

    public void requestMicPermission() {
        view.requestMicPermission();
    }

    public void syncGroup() {
        helper.syncGroupChat();
    }

    @Override
    public void onInfoStateChanged(int infoOld, int infoNew) {
        // The checks run in order and the first predicate that matches wins; a state matching none
        // finishes the view at once.
        if (ConfInfo.isPreJoin(infoNew)) {
            view.showConference();
        } else if (ConfInfo.isJoining(infoNew)) {
            view.showConference();
        } else if (ConfInfo.isConnecting(infoNew)) {
            view.showWaiting();
        } else if (ConfInfo.isTalking(infoNew)) {
            view.showConference();
            // Talking also runs refreshScreenShare with needShowOverlay set.
            refreshScreenShare(true);
        } else if (ConfInfo.isTransferring(infoNew)) {
            view.showErrorState();
        } else if (ConfInfo.isReconnecting(infoNew)) {
            view.showToast(R.string.Service_unavailable_description);
            // detach does not remove this posted callback, so the finisher checks view for null
            // when it runs.
            MtcDelegate.handler.postDelayed(this::finishAfterServiceError, RETRY_DELAY);
        } else if (ConfInfo.isWaiting(infoNew)) {
            // Ignore
        } else if (ConfInfo.isJoinFailedByLocked(infoNew)) {
            view.showToast(R.string.conf_join_failed_by_locked);
            MtcDelegate.handler.postDelayed(this::finishAfterLocked, RETRY_DELAY);
        } else if (ConfInfo.isEndedByKicked(infoNew)) {
            view.showToast(R.string.conf_ended_by_kicked);
            MtcDelegate.handler.postDelayed(this::finishAfterKicked, RETRY_DELAY);
        } else if (ConfInfo.isEndedByOffline(infoNew)) {
            view.showErrorState();
        } else if (ConfInfo.isEndedByOver(infoNew)) {
            view.showToast(R.string.conf_ended_by_over);
            MtcDelegate.handler.postDelayed(this::finishAfterOver, RETRY_DELAY);
        } else if (ConfInfo.isEndedBySelf(infoNew)) {
            view.showToast(R.string.conf_ended_by_self);
            MtcDelegate.handler.postDelayed(this::finishAfterSelfEnd, RETRY_DELAY);
        } else if (ConfInfo.isActiveState(infoNew)) {
            // Ignore
        } else {
            view.finishView();
        }
    }

    /**
     * The five delayed finishers do the same thing: finish the view only if it is still attached.
     */
    private void finishAfterServiceError() {
        if (view != null) {
            view.finishView();
        }
    }

    private void finishAfterLocked() {
        if (view != null) {
            view.finishView();
        }
    }

    private void finishAfterKicked() {
        if (view != null) {
            view.finishView();
        }
    }

    private void finishAfterOver() {
        if (view != null) {
            view.finishView();
        }
    }

    private void finishAfterSelfEnd() {
        if (view != null) {
            view.finishView();
        }
    }

    @Override
    public void onStateToggled(boolean isVideo) {
        // Sharing turned on: if this device is not already sharing, it switches to member screen
        // mode 3 and labels the banner with the name found under the current conference number;
        // when it is sharing, no label is passed. Turned off resets mode 0 and clears the banner.
        if (isVideo) {
            String desc = null;
            if (!helper.isSharing()) {
                helper.setSpeakerMode(3);
                ConfParticipant selfParticipant = helper.findParticipant(helper.getSelfName());
                desc = selfParticipant != null ? selfParticipant.getDisplayName() : null;
            }
            view.updateScreenShareState(helper.isSharing(), true, helper.getSelfId(), desc, true);
        } else {
            helper.setSpeakerMode(0);
            view.updateScreenShareState(false, false, null, null, true);
        }
    }

    public boolean showPermissionDialogIfNeeded() {
        // Shows only during an active state, without record permission, and when prefs still allow
        // it; marking before showing keeps the dialog from repeating. Returns true when shown.
        if (helper.isActiveState() && !Permissions.hasRecordPermission(view.getContext(), true) && AppPrefs.shouldShowPermissionDialog(view.getContext())) {
            AppPrefs.markPermissionDialogShown(view.getContext());
            DialogUtils.showPermissionDialog(view.getContext());
            return true;
        }
        return false;
    }

    public void clearPushNotification() {
        PushNotificationManager.getInstance().clearConfNotification();
    }

    /**
     * Finishes the view before leaving, so view must still be attached.
     */
    public void leaveConference(Context context) {
        view.finishView();
        helper.leave(context);
    }

    public void refreshScreenShare(boolean needShowOverlay) {
        // When the current conference number is set and differs from the profile uid, it switches
        // to mode 3 with that number's participant as the shared screen and self-sharing false;
        // otherwise, if sharing is on, it repeats onStateToggled(true).
        if (!TextUtils.isEmpty(helper.getSelfName()) && !TextUtils.equals(helper.getSelfName(), ProfileManager.getInstance().getUid())) {
            helper.setSpeakerMode(3);
            ConfParticipant selfParticipant = helper.findParticipant(helper.getSelfName());
            view.updateScreenShareState(false, true, helper.getSelfId(), selfParticipant != null ? selfParticipant.getDisplayName() : null, needShowOverlay);
        } else if (helper.isSharing()) {
            onStateToggled(true);
        }
    }
}
