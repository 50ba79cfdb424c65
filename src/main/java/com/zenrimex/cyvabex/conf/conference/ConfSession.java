/*
 * Wraps one ConfInfo and forwards the presenter's requests to it and to ConfManager,
 * CallCameraManager, ConfNotificationService and ConfObservables. Each method acts on that single
 * conference. Registration replays the current state and then posts a ConfPlaceholder on RxBus.
 * The title and subject both come from the conference uid.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.base.ConfPlaceholder;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.conf.notification.ConfNotificationService;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.rx.ConfObservables;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.utils.AppUtils;

import java.util.List;

class ConfSession {
    private ConfInfo confInfo;


    ConfSession(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    void attachListener(ConfInfo.ConfInfoObserver observer) {
        // Registers before the replay, so the observer sees the current state even if a change
        // comes right after.
        confInfo.addObserver(observer);
        observer.onInfoStateChanged(0, confInfo.getInfoState());
        RxBus.getInstance().post(new ConfPlaceholder());
    }

    void detachListener(ConfInfo.ConfInfoObserver listener) {
        confInfo.removeObserver(listener);
    }

    /**
     * True only when the local participant reports both joined and silent.
     */
    boolean canManageParticipant() {
        ConfParticipant selfParticipant = confInfo.getLocalParticipant();
        return selfParticipant.isJoined() && selfParticipant.isSilent();
    }

    /**
     * True starts the current camera for this conference; false stops it. setSelfCamera
     * is updated only when that call reports success, so a failed switch leaves it as it was.
     */
    boolean switchCamera(Context context, boolean on) {
        boolean ret;
        if (on) {
            // Starts the camera for this conference id, keeping the camera manager's current
            // facing.
            ret = CallCameraManager.getInstance().start(context, confInfo.getId(),
                    0, CallCameraManager.getInstance().getFacing());
        } else {
            ret = CallCameraManager.getInstance().release(confInfo.getId());
        }
        if (ret) {
            ConfManager.getInstance().setSelfCamera(on);
        }
        return ret;
    }

    /**
     * Returns false and shows nothing without overlay permission. The activity is finished only
     * when finish is true and the context is an Activity.
     */
    boolean minimizeToFloat(Context context, boolean finish) {
        if (AppUtils.hasOverlayPermission(context)) {
            ConfManager.getInstance().showConfWindow(context, confInfo);
            if (finish && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return true;
        }
        return false;
    }

    void minimize(Context context) {
        // Passes false, so the caller's screen stays open behind the floating window.
        minimizeToFloat(context, false);
    }

    void leaveConference() {
        ConfManager.getInstance().leaveConf(confInfo);
    }

    void stopConference() {
        ConfManager.getInstance().stopConf(confInfo);
    }

    void showNotification(Context context) {
        ConfNotificationService.start(context, confInfo);
    }

    void cancelNotification(Context context) {
        ConfNotificationService.stop(context, confInfo);
    }

    void inviteMembers(List<ServerMember> members) {
        // Subscribes with no handlers, so results and errors are not passed back to the caller.
        ConfObservables.inviteMembers(confInfo, members).subscribe();
    }

    String getChairmanName() {
        return confInfo.getChairmanName();
    }

    boolean isVideo() {
        return confInfo.isVideo();
    }

    boolean isActive() {
        return ConfInfo.isTalking(confInfo.getInfoState());
    }

    List<ConfParticipant> getParticipants() {
        return confInfo.getParticipants();
    }

    boolean hasSubject() {
        // An empty or null uid counts as no subject; getSubject returns that uid unchanged.
        return !TextUtils.isEmpty(confInfo.getUid());
    }

    String getSubject() {
        return confInfo.getUid();
    }

    String getDisplayTitle() {
        // For example, with an empty uid the title becomes the formatted conference number instead
        // of the name.
        return hasSubject() ? confInfo.getName() :
                PhoneNumberFormatter.formatPhoneNumber(confInfo.getConfNumber());
    }

    boolean isLargeCapacity() {
        return confInfo.isLargeCapacity();
    }
}
