/*
 * Reads and acts on a single CallItem for the float window. It wraps state, timing, listener
 * registration, the media engine's remote video size and name, and the calls that open or hide the
 * call UI. It keeps no state of its own.
 */
package com.zenrimex.cyvabex.call.floating;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.utils.CallUtils;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcNumber;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;
import com.cyvabex.ui.LayoutHelper;
import com.cyvabex.ui.UiUtils;

class CallFloatHelper {
    private CallItem callItem;

    CallFloatHelper(CallItem item) {
        callItem = item;
    }

    int getCallState() {
        return callItem.getCallState();
    }

    void addObserver(CallItem.CallListenerAdapter adapter) {
        callItem.addListener(adapter);
    }

    long getStartTime() {
        return callItem.getStartTime();
    }

    void removeObserver(CallItem.CallListenerAdapter adapter) {
        callItem.removeListener(adapter);
    }

    String getCallName() {
        // The engine's name for the call, used as the render source of the video view.
        return MtcCall.Mtc_CallGetName(callItem.getCallId());
    }

    void openCallActivity(Context context) {
        CallActivity.show(context, callItem);
    }

    void endCall() {
        CallManager.getInstance().hideFloatWindow(callItem);
    }

    /**
     * MtcNumber acts as an out-parameter filled by the engine. Height is passed before width, and
     * the screen size comes from the display metrics.
     */
    ST_MTC_RECT getVideoRect(Context context, boolean isLandscape) {
        MtcNumber videoHeight = new MtcNumber();
        MtcNumber videoWidth = new MtcNumber();
        MtcCallExt.Mtc_CallGetVideoRemoteSize(callItem.getCallId(), videoWidth, videoHeight);
        int heightValue = videoHeight.getValue();
        int widthValue = videoWidth.getValue();
        DisplayMetrics metrics = UiUtils.getDisplayMetrics(context);
        return LayoutHelper.createVideoRect(context, heightValue, widthValue, metrics.widthPixels, metrics.heightPixels, isLandscape);
    }

    boolean isSameCall(CallItem item) {
        // Two items count as the same call when their remote render ids match, even if they are
        // different objects.
        return callItem.getRemoteRenderId() == item.getRemoteRenderId();
    }

    boolean isVideoCall() {
        // Returns the item's recording flag, and callers use it as the video-call flag.
        return callItem.isRecordingEnabled();
    }

    boolean isNotConnected() {
        // True whenever no remote video is being received.
        return !callItem.isVideoReceiving();
    }

    boolean isOnHold() {
        // Only state 9 counts.
        return callItem.getCallState() == 9;
    }

    /**
     * The false flag is passed unchanged to CallUtils.statusText.
     */
    String getCallTitle(Context context) {
        return CallUtils.statusText(context, callItem, false);
    }
}
