/*
 * Wraps the current CallItem so call-control code can query and change it without null checks.
 * With no item, reads fall back to false, "", 0, -1, null or a zero pair, and writes do nothing.
 * Call phases are derived by comparing the numeric call state with fixed ranges: 1 to 5, 1 to 6, 1
 * to 9, exactly 9, and above 9. Besides delegating, it sends stream data and files over MtcCall
 * using the item's call id. It also looks up the peer's relation in Realm and checks microphone
 * and camera permissions against the application context.
 */
package com.zenrimex.cyvabex.call.control;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.call.bean.CallEvent;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.bean.CallRecordingState;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.MtcCall;

import androidx.core.content.ContextCompat;

import io.realm.Realm;

import java.util.List;

class CallItemHolder {

    private CallItem callItem;

    void setCallItem(CallItem item) {
        this.callItem = item;
    }

    boolean hasCallItem() {
        return callItem != null;
    }

    void attachToView() {
        if (callItem != null) {
            callItem.attachToView();
        }
    }

    void detachFromView() {
        if (callItem != null) {
            callItem.detachFromView();
        }
    }

    boolean isExternalCallIntent(Intent intent) {
        // True only when no call is held and the intent carries
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, meaning the screen was reopened from recents with
        // no call behind it. Having that bit makes the AND non-zero.
        return callItem == null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0;
    }

    boolean isVideoCall() {
        return callItem != null && callItem.isVideoCall();
    }

    boolean isRecordingEnabled() {
        return callItem != null && callItem.isRecordingEnabled();
    }

    int getCallState() {
        // 0 here is the no-call value, and it falls outside every state range tested below.
        return callItem != null ? callItem.getCallState() : 0;
    }

    int getMtcCallId() {
        // Gives -1 when there is no call, while getCallIdOrInvalid below uses
        // UserIdUtils.getInvalidId, so use the one whose sentinel the caller checks.
        return callItem != null ? callItem.getCallId() : -1;
    }

    int getCallIdOrInvalid() {
        return callItem != null ? callItem.getCallId() : UserIdUtils.getInvalidId();
    }

    String getUserId() {
        return callItem != null ? callItem.getUserId() : "";
    }

    String getPeerUri() {
        return callItem != null ? callItem.getPeerUri() : "";
    }

    String getDisplayName() {
        return callItem != null ? callItem.getDisplayName() : "";
    }

    String getPhone() {
        return callItem != null ? callItem.getPhone() : "";
    }

    boolean isCameraOn() {
        return callItem != null && callItem.isCameraOn();
    }

    boolean isVideoReceiving() {
        return callItem != null && callItem.isVideoReceiving();
    }

    boolean isPeerJoined() {
        return callItem != null && callItem.isPeerJoined();
    }

    boolean isFullScreen() {
        return callItem != null && callItem.isFullScreen();
    }

    void setFullScreen(boolean fullScreen) {
        if (callItem != null) {
            callItem.setFullScreen(fullScreen);
        }
    }

    void updateFullScreen() {
        if (callItem != null) {
            // Full screen is recomputed rather than taken from input: it is on only when recording
            // is enabled and the peer has joined. Example: recording enabled with the peer not yet
            // joined turns it off.
            callItem.setFullScreen(callItem.isRecordingEnabled() && callItem.isPeerJoined());
        }
    }

    boolean isCallActive() {
        return callItem != null && callItem.isActive();
    }

    boolean isTerminated() {
        // State 9 counts as terminated and also falls inside the in-progress range 1 to 9.
        return callItem != null && callItem.getCallState() == 9;
    }

    boolean isActiveState() {
        return callItem != null && CallItem.isActive(callItem.getCallState());
    }

    boolean isRingingState() {
        return callItem != null && CallItem.isRinging(callItem.getCallState());
    }

    void showFloatWindow(Context context) {
        if (callItem != null) {
            CallManager.getInstance().showFloatWindow(context, callItem);
        }
    }

    void hideFloatWindow() {
        if (callItem != null) {
            CallManager.getInstance().hideFloatWindow(callItem);
        }
    }

    CallItem getCallItem() {
        return callItem;
    }

    void addCallListener(CallItem.CallListenerAdapter l) {
        if (callItem != null) {
            callItem.addListener(l);
        }
    }

    void removeCallListener(CallItem.CallListenerAdapter l) {
        if (callItem != null) {
            callItem.removeListener(l);
        }
    }

    void addDataListener(CallItem.DataListener l) {
        if (callItem != null) {
            callItem.addDataListener(l);
        }
    }

    void removeDataListener(CallItem.DataListener l) {
        if (callItem != null) {
            callItem.removeDataListener(l);
        }
    }

    void sendStreamData(String key, String value) {
        if (callItem != null) {
            // Sends a key/value pair on this call's id; there is no call id to send on without an
            // item, so nothing happens.
            MtcCall.Mtc_CallSendStreamData(callItem.getCallId(), true, key, value);
        }
    }

    void sendStreamFile(String streamFile, String fileType) {
        if (callItem != null) {
            MtcCall.Mtc_CallSendStreamFile(callItem.getCallId(), streamFile, fileType, null);
        }
    }

    boolean isPostCall() {
        // Example: state 9 is terminated but not post-call, while state 10 is post-call and no
        // longer in progress.
        return callItem != null && callItem.getCallState() > 9;
    }

    long getCallStartTime() {
        return callItem != null ? callItem.getStartTime() : 0;
    }

    long getRecordingStartTime() {
        return callItem != null ? callItem.getRecordingStartTime() : 0;
    }

    boolean needsRelationSync(Realm realm) {
        if (callItem == null) {
            return false;
        }
        // Finds the peer's stored relation by user id, peer URI and display name; a sync is needed
        // when none exists or it is not of relation type 13. With no call there is nothing to
        // sync, so the result is false.
        ServerFriend relation = BuddyRelationSync.findRelation(realm,
                callItem.getUserId(), callItem.getPeerUri(), false,
                callItem.getDisplayName(), null, null);
        return relation == null || !relation.isRelationType13();
    }

    boolean hasInteraction(int type) {
        return callItem != null && callItem.hasInteraction(type);
    }

    void addInteraction(int type) {
        if (callItem != null) {
            callItem.addInteraction(type);
        }
    }

    void removeInteraction(int type) {
        if (callItem != null) {
            callItem.removeInteraction(type);
        }
    }

    void flushBuffer(int interaction) {
        if (callItem != null) {
            callItem.flushBuffer(interaction);
        }
    }

    CallEvent getPendingData(int interaction) {
        return callItem != null ? callItem.getPendingData(interaction) : null;
    }

    boolean isInProgress() {
        // Covers 1 to 9 inclusive, so both the no-call 0 and the post-call states above 9 are
        // excluded.
        return callItem != null && callItem.getCallState() > 0 && callItem.getCallState() <= 9;
    }

    boolean isEarlyState() {
        // Early covers 1 to 5, while isDialingOrLater below covers 1 to 6, so state 6 is
        // dialing-or-later but not early.
        return callItem != null && callItem.getCallState() >= 1 && callItem.getCallState() <= 5;
    }

    String getEndingMsg() {
        return callItem != null ? callItem.getEndingMsg() : "";
    }

    int getDoodleColor() {
        return callItem != null ? callItem.getDoodleColor() : -1;
    }

    void setDoodleColor(int color) {
        if (callItem != null) {
            callItem.setDoodleColor(color);
        }
    }

    Bitmap getSnapshot() {
        return callItem != null ? callItem.getSnapshot() : null;
    }

    void setSnapshot(Bitmap bitmap) {
        if (callItem != null) {
            callItem.setSnapshot(bitmap);
        }
    }

    List<TouchSticker> getStickers() {
        return callItem != null ? callItem.getStickers() : null;
    }

    void setStickers(List<TouchSticker> stickers) {
        if (callItem != null) {
            callItem.setStickers(stickers);
        }
    }

    boolean isDialingOrLater() {
        return callItem != null && callItem.getCallState() >= 1
                && callItem.getCallState() <= 6;
    }

    String getLocalRenderId() {
        return callItem != null ? callItem.getLocalRenderId() : "";
    }

    String getRemoteRenderId() {
        return callItem != null ? callItem.getRemoteRenderId() : "";
    }

    boolean isLocalViewInSmallVideo() {
        return callItem != null && callItem.isLocalViewInSmallVideo();
    }

    void setLocalViewInSmallVideo(boolean inSmallVideo) {
        if (callItem != null) {
            callItem.setLocalViewInSmallVideo(inSmallVideo);
        }
    }

    void setCameraOn(boolean cameraOn) {
        if (callItem != null) {
            callItem.setCameraOn(cameraOn);
        }
    }

    int[] getVideoSizes() {
        // A fresh {0, 0} array with no call, so callers may read [0] and [1] without a null check.
        return callItem != null ? callItem.getVideoSize() : new int[2];
    }

    boolean takeSnapshot(String path) {
        return callItem != null && callItem.takeSnapshot(path);
    }

    boolean switchLocalRenderView() {
        return callItem != null && callItem.switchLocalRenderView();
    }

    boolean tryMarkPeerJoined(String username) {
        return callItem != null && callItem.tryMarkPeerJoined(username);
    }

    boolean isPeerRecording() {
        return callItem != null && callItem.isPeerRecording();
    }

    int getVideoReceiveStatus() {
        return callItem != null ? callItem.getVideoReceiveStatus() : -1;
    }

    int getCallPhase() {
        return callItem != null ? callItem.getCallPhase() : 0;
    }

    boolean isIncoming() {
        return callItem != null && callItem.isIncoming();
    }

    /**
     * CallActivity.onDestroy asks this through the presenter's isCallEnded: true once the call has
     * ended (or is gone), so the overlays are torn down and the game ranking may open.
     */
    boolean isCallEnded() {
        // Uses the same static state test as isActiveState, so the result is exactly the negation
        // of isActiveState, including with no item (ended true, active false).
        return callItem == null || !CallItem.isActive(callItem.getCallState());
    }

    boolean isStranger() {
        return callItem != null && callItem.isStranger();
    }

    boolean isRecording() {
        // Recording is decided by the recording state alone; isRecordingEnabled is a separate
        // flag.
        return callItem != null && callItem.getRecordingState() == CallRecordingState.CallRecordingStateRecording;
    }

    /**
     * The microphone, and for a video call the camera too, must be granted to the app.
     */
    boolean hasPermissions() {
        // Uses the application context, so it works without an Activity. The camera is checked
        // only after the microphone is granted and only for a video call, so a voice call never
        // depends on camera permission.
        Context context = App.getInstance();
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (granted && isVideoCall()) {
            granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    void reset() {
        if (callItem != null) {
            callItem.reset();
        }
    }
}
