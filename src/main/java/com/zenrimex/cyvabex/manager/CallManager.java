/*
 * Routes every call event from the calling engine to the matching call item, and lets the UI
 * start, redial, answer and hang up calls through a single shared instance. Incoming and outgoing
 * calls are added to callQueue; events such as alert, connected and terminated find their item by
 * engine call id and move its numeric state forward, using the names logCallEvent gives: 1
 * pre_calling through 9 talking, then 10 to 13 for the ending states. Dialing and final cleanup
 * run as messages on a main-looper handler. A dial is posted with a 200 ms delay and then run as
 * an Rx chain that stores the engine call id on the item. Termination goes through
 * handleCallTermed, which picks an ending text, a tone and a delay, then sets the item to state 12
 * and ends it at once, or sets it to 10 or 11 and posts a message that later sets 13 and removes
 * it from the queue.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.CallTracker;
import com.zenrimex.cyvabex.analytics.ImTracker;
import com.zenrimex.cyvabex.bean.CallIncomingInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.floating.CallFloatWindow;
import com.zenrimex.cyvabex.calllog.CallLogHelper;
import com.zenrimex.cyvabex.calllog.CallLogManager;
import com.zenrimex.cyvabex.conf.ToneController;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.push.PushNotificationManager;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.CallTasks;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.session.SessionMarker;
import com.zenrimex.cyvabex.utils.CallUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.ui.MtcDelegate;

import java.util.List;
import java.util.Queue;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CallManager extends SessionMarker {

    /**
     * Bound to the main looper, so dialing, the engine hang-up call and end-of-call cleanup all
     * run on the UI thread, in the order their delays allow.
     */
    private CallHandler handler;
    /**
     * Calls in the order they were added. The head is treated as the current call by
     * getCurrentCall, isInCall and checkInCall. Items are removed only in endCall.
     */
    private Queue<CallItem> callQueue;
    /**
     * At most one window per call: showFloatWindow skips a call that already has one, and
     * hideFloatWindow removes every window for a call.
     */
    private List<CallFloatWindow> floatWindows;

    private CallManager() {
        handler = new CallHandler();
        callQueue = com.google.common.collect.Lists.newLinkedList();
        floatWindows = com.google.common.collect.Lists.newArrayList();
    }

    /**
     * The holder class is loaded on first use, so the instance is created lazily, and the JVM
     * makes that first creation thread-safe.
     */
    public static CallManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Parses the incoming-call payload, settles any conflict with a call already open to the same
     * peer, applies the contact checks, and then queues the new item in state 6 (incoming).
     */
    public void onCallIncoming(String jsonExtra) {
        CallIncomingInfo info = GsonUtils.fromJson(jsonExtra, CallIncomingInfo.class);
        // An unparsable payload is dropped with no log entry, no report and no decline sent.
        if (info == null) return;

        // 先处理第一通电话冲突问题
        String coming = MtcCallExt.Mtc_CallGetPeerUid(info.getMtcCallIdKey());
        // The conflict check looks only at an existing call to the same peer uid; calls to other
        // peers are not compared here.
        CallItem existingTalking = getInstance().findCallByPeer(coming);
        if (existingTalking != null) {
            // If the existing call is talking, it is ended with status 1000 (logged as the normal
            // term status), and the new incoming call goes on to be queued.
            if (CallItem.isInCall(existingTalking.getCallState())) {
                // talking call
                logInfo("receive incoming call when call talking");
                getInstance().terminateCall(existingTalking, 1000, "auto");
            } else if (CallItem.isIncomingState(existingTalking.getCallState()) || CallItem.isConnectingState(existingTalking.getCallState())) {
                // If the existing call is incoming or connecting, the new notification is ignored
                // and the existing call is kept.
                logInfo("receive incoming call when call out");
                return;
            } else if (CallItem.isDialingOrRinging(existingTalking.getCallState())) {
                // call incoming: keep the newer one
                long existingIngoingTime;
                long newIngoingTime;
                // A call time from the payload is used only when both sides have a positive value;
                // otherwise the else branch compares server ids.
                if (existingTalking.getCallTime() > 0 && info.getMtcUserData() != null
                        && info.getMtcUserData().getCallTimeKey() > 0) {
                    existingIngoingTime = existingTalking.getCallTime();
                    newIngoingTime = info.getMtcUserData().getCallTimeKey();
                } else {
                    // One side has no positive call time key, so both sides fall back to the
                    // server call ids cut to 48 bits. A dial not yet placed has no server id and
                    // counts as the older call.
                    existingIngoingTime = TextUtils.isEmpty(existingTalking.getServerCallId()) ? 0 : truncateTime(Long.parseLong(existingTalking.getServerCallId()));
                    newIngoingTime = truncateTime(Long.parseLong(MtcCallExt.Mtc_CallGetServerCallId(info.getMtcCallIdKey())));
                }
                logInfo("receive incoming call when call incoming, oldIncomingTime:" + existingIngoingTime + ", newIncomingTime:" + newIngoingTime);
                // Ties keep the existing call. Example: existing time 5000 and new time 7000 ends
                // the existing call with 1001 and goes on; a new time of 4000 or 5000 returns
                // here.
                if (newIngoingTime <= existingIngoingTime) {
                    return;
                }
                getInstance().terminateCall(existingTalking, 1001, "auto");
            } else {
                logInfo("receive incoming call when call ending");
                // ending call
            }
        }
        // Ending-state calls (the final else branch) fall through to here without any change, so
        // the new call is queued beside them.
        final CallItem callItem = CallItem.fromIncomingInfo(App.getInstance(), info);

        boolean autoDecline = false;
        boolean blocked;
        ServerFriend friend;
        // The Realm is closed when this block ends, so only detached copies of its objects are
        // used after it.
        try (io.realm.Realm r = RealmHelper.getRealm()) {
            // The result of the first contact check is stored as blocked. A stranger is
            // auto-declined only when blocked is false and either the app-wide or the profile
            // setting to block strangers is on.
            blocked = ContactHelper.isFriendContact(r, callItem.getUserId(), callItem.getDisplayName(),
                    callItem.getDisplayName(), null, null);
            if (!blocked && ContactHelper.isStrangerContact(r, callItem.getUserId(), callItem.getDisplayName(),
                    callItem.getDisplayName(), null, null)) {
                if (App.isStrangerCallBlocked() || ProfileManager.getInstance().isBlockStrangers()) {
                    autoDecline = true;
                }
            }

            // friend is replaced by its copy before the Realm closes, so the version check at
            // night-vision setup can read it safely afterwards.
            friend = BuddyRelationSync.findOrCreateFriend(r, callItem.getUserId(),
                    callItem.getDisplayName(), false, callItem.getDisplayName(), null, null, false);
            if (friend != null) friend = friend.copy();
            logInfo("onMtcCallIncomingNotify:info = " + callItem.toString() + ", friend = " + (friend == null ? "null" : friend.toString()));

            // Reported as blockList when blocked; otherwise the contact type comes from the open
            // Realm, which is why this runs inside the block.
            CallTracker.reportCallIncoming(App.getInstance(),
                    blocked ? "blockList" : ImTracker.getContactType(r, callItem.getUserId()),
                    callItem.isVideoCall() ? "video" : "voice");

            // A declined call alerts and terminates the engine call directly and returns before
            // the item is queued or saved, so no CallItem for it ever enters callQueue.
            if (blocked || autoDecline) {
                MtcCall.Mtc_CallAlert(callItem.getCallId(), 0, 2003, false);
                CallTracker.reportCallAlert(App.getInstance(), 2003);
                int declineCode = blocked ? 1104 : 1103; // 1104: in blacklist, 1103: not friend
                MtcCall.Mtc_CallTerm(callItem.getCallId(), declineCode, "");
                logCallEvent(6, "auto", declineCode, true, 0);
                return;
            }

            // already logged: ignore the repeated notification
            if (CallLogHelper.hasCallLog(r, callItem.getServerCallId())) {
                return;
            }
        }

        // State 6 (incoming) is set only after all early returns, just before the item is saved to
        // the call log and queued.
        callItem.setCallState(6);

        PushNotificationManager.getInstance().clearCallNotification();
        CallLogManager.getInstance().saveCallItem(callItem);

        // Night vision is turned on only when the peer's stored version string begins with "ios.".
        callItem.setNightVisionSupported(friend != null && isIosUser(friend.getVersion()));
        
        logInfo("incoming, callItem:" + callItem.getId());
        // Queued before enqueueSession, so lookups by engine id already find the item when the
        // session starts.
        callQueue.offer(callItem);
        GlobalManager.getInstance().enqueueSession(App.getInstance(), callItem);
    }

    /**
     * Keeps the low 48 bits.
     * @param r server call id
     * @return long
     */
    private static long truncateTime(long r) {
        // Example: a server id of 2^48 + 5 becomes 5, since every bit from bit 48 up is cleared.
        return r & 0xffffffffffffL;
    }

    private boolean isIosUser(String version) {
        return !TextUtils.isEmpty(version) && version.startsWith("ios.");
    }

    /**
     * Moves the matching item to state 3 (outgoing). optInt gives 0 when the key is missing, and
     * an id with no match changes nothing.
     */
    public void onCallOutgoing(String jsonExtra) {
        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            int mtcCallId = json.optInt("MtcCallIdKey");

            CallTracker.reportCallOutgoing(App.getInstance());

            // The report is sent before the lookup, so it is counted even when no queued item
            // matches.
            updateCallState(mtcCallId, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the alert type, then moves the matching item to state 5 (alerted).
     */
    public void onCallAlert(String jsonExtra) {
        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            int mtcCallId = json.optInt("MtcCallIdKey");
            int alertType = json.optInt("MtcCallAlertTypeKey");

            CallTracker.reportCallAlerted(App.getInstance(), alertType);

            updateCallState(mtcCallId, 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the matching item to state 8 (connecting); no report is sent for this event.
     */
    public void onCallConnecting(String jsonExtra) {
        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            int mtcCallId = json.optInt("MtcCallIdKey");

            updateCallState(mtcCallId, 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the call as talking: updates the call log, then stamps the item's call time and sets
     * state 9.
     */
    public void onCallConnected(String jsonExtra) {
        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            int mtcCallId = json.optInt("MtcCallIdKey");
            CallItem item = findCallByMtcId(mtcCallId);
            CallLogManager.getInstance().onCallTalking(mtcCallId, item.getServerCallId());
            // The monotonic elapsedRealtime clock is used, so this call time is not a wall-clock
            // value.
            item.setCallTime(SystemClock.elapsedRealtime());
            item.setCallState(9);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the engine's term status and reason, corrects two 1400 cases, updates the call log,
     * and then sends the outcome into the shared termination path with source "peer".
     */
    public void onCallTerminated(String jsonExtra) {
        int mtcCallId = UserIdUtils.getInvalidId();
        int statusCode = 0;
        String reason = "";
        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            mtcCallId = json.optInt("MtcCallIdKey");
            statusCode = json.optInt("MtcCallStatusCodeKey");
            // Passing null as the fallback leaves reason null when the key is missing;
            // handleCallTermed then shows a default text for the codes that would otherwise use
            // it.
            reason = json.optString("MtcCallDescriptionKey", null);
            String errorMsg = reason;
            // Example: status 1400 with "Inactive Call Clean" is treated as 1100 (the timeout
            // case), and with "User Terminate" as 1000 (normal). Any other 1400 is kept as it is.
            if (statusCode == 1400) {
                if ("Inactive Call Clean".equals(errorMsg)) {
                    statusCode = 1100;
                } else if ("User Terminate".equals(errorMsg)) {
                    statusCode = 1000;
                }
            }

            String serverCallId = MtcCallExt.Mtc_CallGetServerCallId(mtcCallId);
            CallLogManager.getInstance().updateCallStatus(mtcCallId, statusCode, serverCallId);
        } catch (JSONException e) {
            statusCode = 0;
            e.printStackTrace();
        }

        // Runs even after a parse failure, using the default id and a status of 0.
        handleCallTermed(mtcCallId, statusCode, reason, "peer");
    }

    /**
     * Updates only the call log status; the item's call state is left as it is.
     */
    public void onCallStatus(String jsonExtra) {
        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            int mtcCallId = json.optInt("MtcCallIdKey");
            int statusCode = json.optInt("MtcCallStatusCodeKey");
            String serverCallId = MtcCallExt.Mtc_CallGetServerCallId(mtcCallId);
            CallLogManager.getInstance().updateCallStatus(mtcCallId, statusCode, serverCallId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a named data payload to its call item. A parse failure returns before any lookup.
     */
    public void onCallData(String jsonExtra) {
        int mtcCallId;
        String name;
        String body;

        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            mtcCallId = json.optInt("MtcCallIdKey");
            name = json.optString("MtcCallDataNameKey");
            body = json.optString("MtcCallDataValueKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallItem callItem = findCallByMtcId(mtcCallId);
        if (callItem != null) {
            callItem.dispatchData(mtcCallId, name, body);
        }
    }

    /**
     * Forwards a file name and path to the item through dispatchDataRemoved. As with onCallData, a
     * parse failure returns early.
     */
    public void onCallFile(String jsonExtra) {
        int crid;
        String name;
        String body;

        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            crid = json.optInt("MtcCallIdKey");
            name = json.optString("MtcCallFileNameKey");
            body = json.optString("MtcCallFilePathKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallItem callItem = findCallByMtcId(crid);
        if (callItem != null) {
            callItem.dispatchDataRemoved(crid, name, body);
        }
    }

    /**
     * Unlike the other forwarders, a parse failure does not return; the lookup still runs with the
     * defaults set above.
     */
    public void onCallMediaStatus(String jsonExtra) {
        int mtcCallId = UserIdUtils.getInvalidId();
        boolean video = false;
        boolean send = false;
        int netCtrl = 0;

        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            mtcCallId = json.optInt("MtcCallIdKey");
            video = json.optBoolean("MtcCallIsVideoKey");
            send = json.optBoolean("MtcCallIsSendKey");
            netCtrl = json.optInt("MtcCallNetworkStatusKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passes send before video, which is a different order from how they were read.
        CallItem callItem = findCallByMtcId(mtcCallId);
        if (callItem != null) {
            callItem.onNetStatusChanged(mtcCallId, send, video, netCtrl);
        }
    }

    /**
     * Hands a text command body to the matching call item.
     */
    public void onCallMessage(String jsonExtra) {
        int mtcCallId;
        String body;

        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            mtcCallId = json.optInt("MtcCallIdKey");
            body = json.optString("MtcCallBodyKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallItem callItem = findCallByMtcId(mtcCallId);
        if (callItem != null) {
            callItem.handleCallCommand(mtcCallId, body);
        }
    }

    /**
     * Forwards the video receive status to the matching call item.
     */
    public void onCallVideoStatus(String jsonExtra) {
        int mtcCallId;
        int netCtrl;

        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            mtcCallId = json.optInt("MtcCallIdKey");
            netCtrl = json.optInt("MtcCallVideoStatusKey");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CallItem callItem = findCallByMtcId(mtcCallId);
        if (callItem != null) {
            callItem.onVideoReceiveChanged(mtcCallId, netCtrl);
        }
    }

    /**
     * Reports the trying event and moves the matching item to state 4 (trying).
     */
    public void onCallTrying(String jsonExtra) {
        try {
            JSONTokener tokener = new JSONTokener(jsonExtra);
            JSONObject json = (JSONObject) tokener.nextValue();
            int mtcCallId = json.optInt("MtcCallIdKey");

            CallTracker.reportCallTrying(App.getInstance());

            updateCallState(mtcCallId, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and shows a dialing call. The engine dial itself starts later, when startCalling is
     * called with the item.
     */
    public void callOut(Context context, String uid, String displayName, String peerNum,
                        String peerDisplayName, boolean callVideo, String source) {
        // A call already queued for this peer is brought back to the front instead of starting a
        // second one.
        CallItem callItem = findCallByPeer(uid);
        if (callItem != null) {
            CallActivity.resume(context, callItem);
            return;
        }
        // Refuses while any session is active. The request is only logged; the caller gets no
        // signal.
        if (GlobalManager.getInstance().hasActiveSession()) {
            logInfo("callOut failed, already have another call");
            return;
        }

        final CallItem newCallItem = CallItem.fromDialing(context, uid, displayName, peerNum,
                callVideo, source);

        ServerFriend friend;
        try (io.realm.Realm r = RealmHelper.getRealm()) {
            friend = BuddyRelationSync.findFriend(r, newCallItem.getUserId(),
                    newCallItem.getDisplayName(), false, newCallItem.getDisplayName(),
                    null, null);
            if (friend != null) friend = friend.copy();
        }
        // The friend type is stranger when no friend record exists, friend when isRelationType13
        // holds, and contacts otherwise.
        CallTracker.reportCall(context, source,
                friend == null ? "stranger" :
                        friend.isRelationType13() ? "friend" : "contacts",
                newCallItem.isVideoCall() ? "video" : "voice");

        newCallItem.setNightVisionSupported(friend != null && isIosUser(friend.getVersion()));

        logInfo("callOut, callItem:" + newCallItem.getId());
        // The item is queued before the activity starts, so the new screen can find it.
        callQueue.offer(newCallItem);

        // The third_party_call source sets the last flag passed to CallActivity.start.
        CallActivity.start(context, newCallItem, "",
                "third_party_call".equals(source));
    }

    public void startCalling(CallItem callItem) {
        // Only items still in state 1 (pre_calling) are dialed. The item moves to state 2
        // (calling) before the message is posted.
        if (callItem == null || !CallItem.isDialing(callItem.getCallState())) return;
        callItem.setCallState(2);

        // The 200 ms delay leaves a short window in which terminateCall can still remove the
        // pending MSG_CALL before anything is sent to the engine.
        handler.sendMessageDelayed(handler.obtainMessage(CallHandler.MSG_CALL, callItem), 200);
    }

    /**
     * Re-dials an ended item: it is reset to pre_calling, queued again, and dialed through
     * startCalling.
     */
    public void redial(CallItem callItem) {
        if (callItem == null || GlobalManager.getInstance().hasActiveSession()) {
            return;
        }

        // The state must be 1 before startCalling, because startCalling only acts on dialing
        // items.
        callItem.setCallState(1);
        callItem.reset();
        logInfo("redial, callItem:" + callItem.getId());
        callQueue.offer(callItem);
        startCalling(callItem);
    }

    /**
     * Package-private; it answers only a call that is still active.
     */
    void answer(final CallItem callItem) {
        if (!CallItem.isActive(callItem.getCallState())) return;
        // The session is dequeued before the engine answer, so that happens even if the answer
        // then fails.
        GlobalManager.getInstance().dequeueSession(App.getInstance(), callItem);

        CallTracker.reportCallAnswer(App.getInstance());

        callItem.setCallState(7);
        // Any result other than ZOK ends the call with code -2 from source auto.
        if (MtcCall.Mtc_CallAnswer(callItem.getCallId(), 0, true, true) != Mtc.ZOK) {
            terminateCall(callItem, -2, "auto");
        }
    }

    /**
     * Ends a call from the local side. States above 9 are already declining, ending, abnormal or
     * end, so a second termination does nothing.
     */
    public void terminateCall(CallItem callItem, int reason, String source) {
        if (callItem == null || callItem.getCallState() > 9) {
            return;
        }
        // dial not sent yet: cancel it and end the call locally
        if (callItem.getCallId() == UserIdUtils.getInvalidId()
                && handler.hasMessages(CallHandler.MSG_CALL)) {
            // Removes every pending MSG_CALL on the handler, not just this item's, so a terminate
            // here can also cancel another queued dial.
            handler.removeMessages(CallHandler.MSG_CALL);
            logCallEvent(callItem.getCallState(), source, reason, callItem.isIncoming(), callItem.getStartTime());
            // Codes 1001 and 1002 give state 10 (declining); any other code gives 11 (ending).
            callItem.setCallState(isDeclineReason(reason) ?
                    10 : 11);
            handler.sendMessageDelayed(handler.obtainMessage(CallHandler.MSG_TERMED, callItem), 0);
        } else {
            // handleCallTermed runs first and sets the ending state, and the engine hang-up is
            // then posted to the main looper.
            handleCallTermed(callItem.getCallId(), reason, "", source);
            handler.obtainMessage(CallHandler.MSG_TERM, callItem.getCallId(), reason).sendToTarget();
        }
    }

    /**
     * Schedules a hang-up for every active call: a ringing call is ended with 1001 and any other
     * active call with 1000.
     */
    public void retryCalls() {
        for (final CallItem call : callQueue) {
            if (!CallItem.isActive(call.getCallState())) continue;
            final int code = CallItem.isRinging(call.getCallState())
                    ? 1001
                    : 1000;
            // Each hang-up runs 100 ms later on the handler, so the calls are ended outside this
            // loop.
            handler.postDelayed(() -> hangUpCall(call, code), 100);
        }
    }

    private void hangUpCall(final CallItem callItem, final int code) {
        terminateCall(callItem, code, "auto");
    }

    /**
     * Only codes 1001 and 1002 count as decline reasons.
     */
    private boolean isDeclineReason(int reason) {
        return reason == 1002
                || reason == 1001;
    }

    /**
     * Maps a term code and the call's state to an ending text, a tone and a delay, then either
     * ends the call now (state 12) or ends it later through MSG_TERMED (state 10 or 11).
     */
    private void handleCallTermed(int mtcCallId, int errorCode,
                                  String pcReason, String source) {
        CallItem call = findCallByMtcId(mtcCallId);
        if (call == null || call.getCallState() > 9) return;
        int code = errorCode;
        int delay;
        String errorText = null;
        int errorSound = 0;

        // The state is captured before any change, so the timeout checks and the logged event both
        // use the state the call had when it ended.
        int callState = call.getCallState();

        // A call that was still incoming ends at once: its code is not remapped, no text or tone
        // is chosen, and the delay is 0.
        if (callState == 6) {
            logInfo("termed when STATE_IN_COMING");
            delay = 0;
        } else {
            // Code -3 with no network becomes -8. Otherwise, any code while logged out becomes -9,
            // which the default branch handles as temporarily unavailable.
            if (code == -3 && !MtcDelegate.checkNet(App.getInstance())) {
                code = -8;
            } else if (!MtcDelegate.isLoggedIn()) {
                code = -9;
            }
            // -1 means end immediately. Branches that keep it lead to state 12 and a direct
            // endCall.
            delay = -1;
            switch (code) {
                case 1000:
                    logInfo("EN_MTC_CALL_TERM_STATUS_NORMAL");
                    delay = 1000;
                    break;
                case 1001:
                    logInfo("EN_MTC_CALL_TERM_STATUS_BUSY, pcReason = " + pcReason);
                    errorText = TextUtils.isEmpty(pcReason) ? App.getInstance().getString(R.string.Busy) : pcReason;
                    errorSound = 2;
                    break;
                case 1002:
                    logInfo("EN_MTC_CALL_TERM_STATUS_DECLINE = " + pcReason);
                    CallTracker.reportCallDecline(App.getInstance());
                    errorText = TextUtils.isEmpty(pcReason) ? App.getInstance().getString(R.string.Busy) : pcReason;
                    errorSound = 2;
                    break;
                case 1407:
                    logInfo("EN_MTC_CALL_TERM_STATUS_ERROR_CALL_SERVER_INACTIVE_CALL_CLEAN");
                    // fall through: handled like a timeout
                case 1100:
                    // States 2 to 7 are calling through answering, so the call was never
                    // connected. These show No answer and keep the delay at -1. Example: code 1100
                    // in state 5 ends at once with state 12.
                    if (callState >= 2 && callState < 8) {
                        logInfo("EN_MTC_CALL_TERM_STATUS_TIMEOUT, timeout");
                        errorText = App.getInstance().getString(R.string.No_answer);
                        errorSound = 2;
                    } else {
                        logInfo("EN_MTC_CALL_TERM_STATUS_TIMEOUT, unavailable");
                        errorText = App.getInstance().getString(R.string.Temporarily_unavailable);
                        errorSound = 1;
                        // A timeout at connecting or later shows Temporarily unavailable for 5
                        // seconds before the call is removed.
                        delay = 5000;
                    }
                    break;
                case 1210:
                    if (callState >= 2 && callState < 8) {
                        logInfo("EN_MTC_CALL_TERM_STATUS_TIMEOUT, no net");
                        errorText = App.getInstance().getString(R.string.No_internet_connection);
                    } else {
                        logInfo("EN_MTC_CALL_TERM_STATUS_TIMEOUT, unavailable");
                        errorText = App.getInstance().getString(R.string.Temporarily_unavailable);
                    }
                    errorSound = 1;
                    delay = 5000;
                    break;
                case 1101:
                    logInfo("EN_MTC_CALL_TERM_STATUS_USER_OFFLINE");
                    errorText = App.getInstance().getString(R.string.Offline);
                    errorSound = 2;
                    break;
                case 1102:
                    logInfo("EN_MTC_CALL_TERM_STATUS_NOT_FOUND");
                    errorText = App.getInstance().getString(R.string.app_label_hasnot_been_installed,
                            MtcDelegate.getAppName());
                    errorSound = 1;
                    break;
                case 1103:
                    logInfo("EN_MTC_CALL_TERM_STATUS_NOT_FRIEND = " + pcReason);
                    errorText = TextUtils.isEmpty(pcReason) ? App.getInstance().getString(R.string.Busy) : pcReason;
                    errorSound = 2;
                    break;
                case 1104:
                    logInfo("EN_MTC_CALL_TERM_STATUS_IN_BLACK_LST = " + pcReason);
                    errorText = TextUtils.isEmpty(pcReason) ? App.getInstance().getString(R.string.Busy) : pcReason;
                    errorSound = 2;
                    break;
                case -8:
                    logInfo("CALL_FAIL_NET_UNAVAILABLE");
                    errorText = App.getInstance().getString(R.string.Please_check_the_network_connection);
                    errorSound = 2;
                    break;
                case -5:
                    logInfo("CALL_FAIL_AUDIO_DEVICE");
                    delay = 0;
                    break;
                case -3:
                    logInfo("CALL_FAIL_CALL_DISCONNECTED");
                    errorText = App.getInstance().getString(R.string.Call_disconnected);
                    errorSound = 1;
                    break;
                case -10:
                    logInfo("CALL_FAIL_NOT_WIFI");
                    logInfo("CALL_FAIL_AUDIO_DEVICE");
                    delay = 0;
                    break;
                default:
                    logInfo("Termed by other reason, statusCode = " + code);
                    errorText = App.getInstance().getString(R.string.Temporarily_unavailable);
                    errorSound = 2;
                    break;
            }
            // When termination came from the peer and no tone was chosen, the dial tone is used.
            // Example: a peer 1000 gets tone 1.
            if (errorSound == 0 && TextUtils.equals(source, "peer")) {
                errorSound = 1;
            }
        }

        logInfo("onTermed, callId:" + mtcCallId
                + ", statusCode:" + code
                + ", pcReason:" + pcReason
                + ", from:" + source
                + ", callState:" + callState);
        // An empty text keeps any ending message the item already had.
        if (!TextUtils.isEmpty(errorText)) {
            call.setEndingMsg(errorText);
        }
        call.setReason(code);
        call.setTermedFrom(source);

        // The reason and source are stored on the item first, because the error report reads them
        // from the item.
        CallUtils.reportCallError(call);
        logCallEvent(callState, source, code, call.isIncoming(), call.getStartTime());

        // Example: code 1000 gives a delay of 1000, so the state becomes 10 or 11 and MSG_TERMED
        // sets 13 and ends the call one second later.
        if (delay < 0) {
            call.setCallState(12);
            endCall(call);
        } else {
            // Only locally sourced decline codes give state 10; a decline from the peer still
            // gives 11.
            if (!TextUtils.equals(source, "peer")
                    && isDeclineReason(code)) {
                call.setCallState(10);
            } else {
                call.setCallState(11);
            }
            // The item stays in callQueue until MSG_TERMED runs endCall after this delay.
            handler.sendMessageDelayed(handler.obtainMessage(CallHandler.MSG_TERMED, call), delay);
        }
        // Tone 1 plays the dial tone and tone 2 plays the termination error tone; tone 0 plays
        // nothing.
        if (errorSound == 1) {
            ToneController.getInstance().playDialTone();
        } else if (errorSound == 2) {
            ToneController.getInstance().playTermError();
        }
    }

    /**
     * Converts the numeric state to the name used in analytics and reports how long the call ran
     * since startTime. Unknown states are sent as their number.
     */
    private void logCallEvent(int callState, String source, int errorCode, boolean isIncoming, long startTime) {
        String stateDesc;
        switch (callState) {
            case 1:
                stateDesc = "pre_calling";
                break;
            case 2:
                stateDesc = "calling";
                break;
            case 9:
                stateDesc = "talking";
                break;
            case 6:
                stateDesc = "incoming";
                break;
            case 7:
                stateDesc = "answering";
                break;
            case 3:
                stateDesc = "outgoing";
                break;
            case 4:
                stateDesc = "trying";
                break;
            case 10:
                stateDesc = "declining";
                break;
            case 8:
                stateDesc = "connecting";
                break;
            case 5:
                stateDesc = "alerted";
                break;
            case 11:
                stateDesc = "ending";
                break;
            case 12:
                stateDesc = "abnormal";
                break;
            case 13:
                stateDesc = "end";
                break;

            default:
                stateDesc = String.valueOf(callState);
                break;
        }
        // With a startTime of 0 or less, the duration stays 0.
        long duration = 0;
        if (startTime > 0) {
            long now = SystemClock.elapsedRealtime();
            duration = now - startTime;
        }
        // Any duration that is not an exact multiple of 60000 gets 59999 added. Example: 61000
        // becomes 120999, while 120000 stays 120000.
        if (duration % 60000L > 0) {
            duration += 60000L - 1;
        }
        CallTracker.reportCallTermed(App.getInstance(), isIncoming ? "1" : "0",
                source, stateDesc, errorCode, duration);
    }

    /**
     * Active-not-ringing test on the head of the queue, with no logging.
     */
    public boolean isInCyvaBexCall() {
        return checkInCall(false, null);
    }

    /**
     * Looks only at the head of the queue, so a later active call in the queue is not counted. tag
     * is used only when log is true.
     */
    public boolean checkInCall(boolean log, String tag) {
        CallItem call = callQueue.peek();
        final boolean in = call != null && CallItem.isActiveNotRinging(call.getCallState());
        if (in && log)
            Logger.info(tag, "isInCyvaBexCall:" + call.getId() + ", " + call.getCallId());
        return in;
    }

    public CallItem getCurrentCall() {
        return callQueue.peek();
    }

    /**
     * True while the queue head is an active call (dialing, ringing or talking); getCurrentCall
     * then gives it.
     */
    public boolean isInCall() {
        CallItem call = callQueue.peek();
        return call != null && CallItem.isActive(call.getCallState());
    }

    public boolean isCalling() {
        return isInCall();
    }

    public void showCallScreen(Context context) {
        showCurrentCall(context);
    }

    /**
     * Adds a floating window only for an active call that has none yet. The dark setting is read
     * from the context's resources.
     */
    public void showFloatWindow(Context context, CallItem item) {
        if (item == null || !CallItem.isActive(item.getCallState())) {
            return;
        }

        for (CallFloatWindow floatWindow: floatWindows) {
            if (floatWindow.isSameCall(item)) {
                return;
            }
        }

        CallFloatWindow floatWindow = new CallFloatWindow(context, item, context.getResources().getBoolean(R.bool.isDark));
        floatWindow.show();
        floatWindows.add(floatWindow);
    }

    public void hideFloatWindow(CallItem item) {
        if (item == null) {
            return;
        }
        // Iterates backwards so that removing an entry does not skip the one after it.
        for (int i = floatWindows.size() - 1; i >= 0; i--) {
            CallFloatWindow floatWindow = floatWindows.get(i);
            if (floatWindow.isSameCall(item)) {
                floatWindow.dismiss();
                floatWindows.remove(floatWindow);
            }
        }
    }

    /**
     * The final cleanup step for a call: it leaves the queue, its session is dequeued, and the
     * global session UI is dismissed if nothing is left.
     */
    private void endCall(CallItem item) {
        logInfo("end, callItem:" + (item != null ? item.getId() : -1));
        // Removes only the first matching entry from the list.
        callQueue.remove(item);
        App.maybeReportBackground(App.getInstance());
        GlobalManager.getInstance().dequeueSession(App.getInstance(), item);
        GlobalManager.getInstance().dismissIfIdle();
    }

    /**
     * Returns the first queued item whose user id equals uid; TextUtils.equals makes two nulls a
     * match.
     */
    private CallItem findCallByPeer(String uid) {
        for (CallItem item : callQueue) {
            if (TextUtils.equals(item.getUserId(), uid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the first queued item with this engine id. Items not yet dialed
     * still hold the invalid id.
     */
    public CallItem findCallByMtcId(int callId) {
        for (CallItem call : callQueue) {
            if (call.getCallId() == callId) return call;
        }
        return null;
    }

    /**
     * Looks items up by the app-side id, which is set for an item before it has an engine call id.
     */
    public CallItem findCallById(int id) {
        for (CallItem call : callQueue) {
            if (call.getId() == id) return call;
        }
        return null;
    }

    /**
     * A call id with no match is ignored, so late engine events for a call already removed change
     * nothing.
     */
    private void updateCallState(int crid, int state) {
        CallItem callItem = findCallByMtcId(crid);
        if (callItem != null) {
            callItem.setCallState(state);
        }
    }

    private static void logWarn(String string) {
        Logger.error("CallManager", string);
    }

    private static void logInfo(String string) {
        Logger.info("CallManager", string);
    }

    public void showCurrentCall(Context context) {
        CallItem callItem = callQueue.peek();
        if (callItem != null) {
            CallActivity.resume(context, callItem);
        }
    }

    /**
     * Static, so it holds no reference to the manager; cleanup messages reach the manager through
     * getInstance.
     */
    private static class CallHandler extends Handler {
        private static final int MSG_CALL = 1;
        private static final int MSG_TERM = 2;
        private static final int MSG_TERMED = 3;

        CallHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_CALL and MSG_TERMED carry the CallItem in obj. MSG_TERM carries the engine id in
            // arg1 and the reason in arg2.
            if (msg == null) return;
            switch (msg.what) {
                case MSG_CALL: {
                    final CallItem item = (CallItem)msg.obj;

                    // A JSON error is only printed, so the dial still goes ahead with whatever
                    // fields were put before it.
                    JSONObject call = new JSONObject();
                    try {
                        call.put("MtcCallInfoHasVideoKey",
                                true);
                        call.put("MtcCallInfoDisplayNameKey",
                                ProfileManager.getInstance().getNickName());
                        call.put("MtcCallInfoPeerDisplayNameKey",
                                item.getDisplayName());

                        JSONObject userData = new JSONObject();
                        // The wall-clock time in milliseconds, unlike the elapsedRealtime value
                        // used for call time on connect.
                        userData.put("call_time_key", System.currentTimeMillis());
                        userData.put("call_type_key",
                                item.isVideoCall() ? 3 : 2);
                        // The user data goes in as a serialized string nested inside the outer
                        // JSON, not as a JSON object.
                        call.put("MtcCallInfoUserDataKey", userData.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Dial pipeline: filterCallStart drops the dial if the item has left the
                    // calling state, then dialCall gives the engine id, checkCallId fails on an
                    // invalid id, and updateCallId stores and saves it. Any error is logged, ends
                    // the call with -1, and is then swallowed.
                    Observable.just(new Pair<>(item.getUserId(), call.toString()))
                            .zipWith(Observable.just(item), Pair::new)
                            .compose(RxDisposables.connectedToMain())
                            .flatMap(s -> filterCallStart(s))
                            .doOnNext(s -> logCallJ(s))
                            .flatMap(s -> dialCall(s))
                            .doOnNext(s -> checkCallId(s))
                            .zipWith(Observable.just(item), Pair::new)
                            .doOnNext(s -> updateCallId(s))
                            .doOnError(e -> logOutFailure(e))
                            .doOnError(e -> terminateOnError(item, e))
                            .onErrorResumeNext(Observable.empty())
                            .subscribe();
                    break;
                }

                case MSG_TERM:
                    MtcCall.Mtc_CallTerm(msg.arg1, msg.arg2, "");
                    break;

                case MSG_TERMED: {
                    CallItem item = (CallItem)msg.obj;
                    // State 13 is set before endCall removes the item, so anyone holding the item
                    // sees it as ended.
                    item.setCallState(13);
                    CallManager.getInstance().endCall(item);
                    break;
                }
            }
        }

        /**
         * Only an item still in the calling state goes on to dial; otherwise the stream completes
         * empty, with no error and no termination.
         */
        private static ObservableSource<Pair<String, String>> filterCallStart(Pair<Pair<String, String>, CallItem> pair) throws Exception {
            if (!CallItem.isCallingState(pair.getSecond().getCallState()))
                return Observable.empty();
            return Observable.just(pair.getFirst());
        }

        private static void logCallJ(Pair<String, String> call) throws Exception {
            logInfo("Mtc_CallJ = " + call.getSecond());
        }

        /**
         * Dials with the peer uid and the serialized call JSON, and emits the engine call id.
         */
        private static ObservableSource<Integer> dialCall(Pair<String, String> call) throws Exception {
            return CallTasks.dialCall(call.getFirst(), call.getSecond());
        }

        /**
         * Turns an invalid engine id into an error, so the doOnError steps below end the call.
         */
        private static void checkCallId(Integer callId) throws Exception {
            if (callId.intValue() == UserIdUtils.getInvalidId()) {
                throw Exceptions.propagate(new CodedException("callId invalid"));
            }
        }

        /**
         * The engine id is stored on the item before it is saved, so the call-log entry links to
         * the id used by later engine events.
         */
        private static void updateCallId(Pair<Integer, CallItem> pair) throws Exception {
            pair.getSecond().setCallId(pair.getFirst().intValue());
            CallLogManager.getInstance().saveCallItem(pair.getSecond());
        }

        private static void logOutFailure(Throwable e) throws Exception {
            logWarn("call out failed, " + e.getMessage());
        }

        /**
         * Termination runs with code -1 and source auto.
         */
        private static void terminateOnError(CallItem item, Throwable e) throws Exception {
            CallManager.getInstance().terminateCall(item, -1,
                    "auto");
        }
    }

    /**
     * The holder idiom: instance is built on the first access to getInstance, not when CallManager
     * is loaded.
     */
    private static class SingletonHolder {
        private static final CallManager instance = new CallManager();
    }
}
