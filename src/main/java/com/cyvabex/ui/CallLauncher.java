/*
 * Starts outgoing calls and tracks the device's own cellular call state, all through static state
 * shared by every caller. A plain dial uses the system ACTION_CALL intent. App calls from a
 * Person, a cyvabex: URI or a group either go to MinCallActivity when it routes all calls, or are
 * placed through CallManager or ConfManager once the permission and call-allowed checks pass.
 * After startListening, a PhoneStateListener keeps the inCall flag current and notifies weakly
 * held callbacks. Smaller helpers map numeric call states to display text, hand out call ids, save
 * call logs and query missed calls.
 */
package com.cyvabex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MinCallActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.calllog.CallLogManager;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.jtcamera.JtCameraUtils;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.MissedCallTasks;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;
import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLauncher {
    /**
     * Kept in a static field so the instance given to TelephonyManager stays reachable; each
     * startListening call replaces it with a new one.
     */
    private static CallStateListener listener;

    private static TelephonyManager telephonyManager;

    /**
     * Last id handed out by nextCallId().
     */
    private static int currentCallId;
    /**
     * Weak references let a registered callback be collected without calling removeListener, and
     * the copy-on-write list lets the phone-state callback iterate while callbacks are added or
     * removed.
     */
    private static List<WeakReference<CallStateCallback>> listeners = new CopyOnWriteArrayList<>();
    /**
     * True from a RINGING or OFFHOOK report until the next IDLE report; it stays false if
     * startListening was never called.
     */
    private static boolean inCall = false;
    /**
     * Starts at 1, so the first id handed out is 1.
     */
    private static int nextCallId = 1;

    public static void startListening() {
        listener = new CallStateListener();
        telephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Only call-state events are requested, so onCallStateChanged is the only callback that
        // fires.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void addListener(CallStateCallback listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Matches by identity against each live referent and removes only the first match, so a
     * callback added twice stays registered once; references already cleared are skipped.
     */
    public static void removeListener(CallStateCallback listener) {
        WeakReference<CallStateCallback> toRemove = null;
        for (WeakReference<CallStateCallback> weakReference : listeners) {
            if (weakReference.get() != null && weakReference.get() == listener) {
                toRemove = weakReference;
                break;
            }
        }
        if (toRemove != null) {
            listeners.remove(toRemove);
        }
    }

    private static boolean hasNoListeners() {
        return listeners.isEmpty();
    }

    /**
     * Places a cellular call through the system ACTION_CALL intent and returns false after a toast
     * if startActivity throws, for example a SecurityException when CALL_PHONE is not granted.
     */
    public static boolean dialNumber(Context context, String number) {
        AnalyticsHelper.onEvent(context, "regular", null);
        // A number that parses as a typed user id (type above 0) is reduced to its bare id before
        // it goes into the tel: URI.
        if (UserIdUtils.getIdType(number) > 0) {
            number = UserIdUtils.getUserId(number);
        }

        try {
            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            // NEW_TASK is required because the context may not be an Activity.
            dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(context, "Call Not Supported");
        }
        return false;
    }

    public static void handleCallUri(Uri data, String scenario) {
        boolean callVideo = true;
        String number = "";
        int iid = UserIdUtils.getInvalidId();
        if (TextUtils.equals(data.getScheme(), "cyvabex")) {
            String query = data.getQuery();
            if (!TextUtils.isEmpty(query)) {
                callVideo = !TextUtils.equals(query, "type=voice");
            }
            number = data.getAuthority();
        }

        // iid still holds the invalid id at this point, so only a non-empty authority lets the
        // call proceed; other schemes do nothing.
        if (iid != UserIdUtils.getInvalidId() || !TextUtils.isEmpty(number)) {
            String portId = UserIdUtils.formatUserUriX("phone", PhoneNumbers.normalizeNumber(App.getInstance(), number));
            boolean finalCallVideo = callVideo;
            // The phone uri is zipped with the uid lookup result into a Person, which is then
            // paired with the video flag and scenario to start the call; any error, including a
            // failed lookup, ends the chain silently.
            Observable.zip(Observable.just(portId), UidLookup.findUid(portId), CallLauncher::createPerson)
                    .zipWith(Observable.just(new Pair<>(finalCallVideo, scenario)), CallLauncher::startCallFromPair)
                    .onErrorResumeNext(Observable.empty())
                    .subscribe();
        }
    }

    private static Person createPerson(String portId, String uid) throws Exception {
        return Person.fromIds(portId, uid , "");
    }

    /**
     * The Boolean result only satisfies the zip function's type; the call is started here through
     * the Context overload, which skips permission checks.
     */
    private static Boolean startCallFromPair(Person person, Pair<Boolean, String> pair) throws Exception {
        startCall(App.getInstance(), person, pair.getFirst(), 0, pair.getSecond());
        return true;
    }

    public static void startCall(Context context, Person person, boolean video, String scenario) {
        startCall(context, person, video, 0, scenario);
    }

    /**
     * Unlike the Context overload, this one goes through the permission checks in
     * startCallChecked.
     */
    public static void startCall(Activity activity, Person person, boolean video, String scenario) {
        startCallChecked(activity, person, video, 0, scenario);
    }

    /**
     * Credit status "2" shows a dialog and returns false. Otherwise an ongoing call has its screen
     * brought forward instead of starting a new one, and true is returned in both of those cases.
     */
    public static boolean startCallOrMinCall(Context context, Person person, String scenario) {
        if (TextUtils.equals(CreditManager.getStatus(), "2")) {
            CreditManager.showFakeUserDialog(context);
            return false;
        }
        if (CallManager.getInstance().isCalling()) {
            CallManager.getInstance().showCallScreen(context);
        } else {
            MinCallActivity.launch(context, person, scenario);
        }
        return true;
    }

    /**
     * If MinCallActivity routes all calls, it gets the group call as call_type 2. Otherwise only a
     * conference is started, and a non-conference request does nothing. More than 16 members
     * passes true as the flag after the member list.
     */
    public static void startGroupCall(Person person, boolean video,
                                      boolean isConf, ArrayList<ServerMember> serverMembers) {
        // An ongoing call always takes precedence over starting a group call.
        if (CallManager.getInstance().isCalling()) {
            CallManager.getInstance().showCallScreen(App.getInstance());
        } else if (MinCallActivity.routesAllCalls()) {
            Intent intent = new Intent(App.getInstance(), MinCallActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing MinCallActivity at the top of the task
            // receives the intent instead of being stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("call_type", 2);
            intent.putExtra("person", person);
            intent.putExtra("members", serverMembers);
            App.getInstance().startActivity(intent);
        } else {
            if (isConf) {
                ConfManager.getInstance().createConf(video, person.getUid(), person.getDisplayName(), serverMembers, serverMembers.size() > 16, null);
            }
        }
    }

    /**
     * Video needs the full permission set, voice only audio recording. When the request method
     * returns false no call is started, and nothing here retries it.
     */
    public static void startCallChecked(Activity activity, Person person, boolean video, int dataId, String scenario) {
        if (video) {
            if (Permissions.requestMissingPermissions(activity)) {
                startCall(activity, person, true, dataId, scenario);
            }
        } else {
            if (Permissions.requestRecordAudio(activity)) {
                startCall(activity, person, false, dataId, scenario);
            }
        }
    }

    public static void startCall(Context context, Person person, boolean video, int dataId, String scenario) {
        // The result of JtCameraUtils.hasCamera(1) is passed through as the camera_front value.
        launchCall(context, person, video, JtCameraUtils.hasCamera(1), dataId, scenario);
    }

    /**
     * If MinCallActivity routes all calls, every argument goes to it as call_type 0. Otherwise the
     * call is placed here, but only if UiUtils allows calls to this uid.
     */
    private static void launchCall(Context context, Person person, boolean video, boolean cameraFront, int dataId, String scenario) {
        if (MinCallActivity.routesAllCalls()) {
            Intent intent = new Intent(context, MinCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("call_type", 0);
            intent.putExtra("person", person);
            intent.putExtra("video", video);
            intent.putExtra("camera_front", cameraFront);
            intent.putExtra("scenario", scenario);
            intent.putExtra("data_id", dataId);
            context.startActivity(intent);
        } else if (UiUtils.checkCallAllowed(person.getUid(), "call_scenario: " + scenario)) {
            AnalyticsHelper.onEvent(context, "call", video ? "video" : "voice");
            AnalyticsHelper.onEvent(context, "call_self", String.valueOf(ProfileManager.getInstance(context).getIdType()));
            AnalyticsHelper.onEvent(context, "call_scenario", scenario);
            String calledPhone = null;
            // For an id type 1 uri the bare id is the called phone number; it also fills in an
            // empty display name.
            if (UserIdUtils.getIdType(person.getUri()) == 1) {
                calledPhone = UserIdUtils.getUserId(person.getUri());
                if (TextUtils.isEmpty(person.getDisplayName())) {
                    person.setDisplayName(calledPhone);
                }
            }

            // Calling one's own phone number is refused with a toast; uris of other id types leave
            // calledPhone null and always reach callOut.
            if (!TextUtils.isEmpty(calledPhone) && TextUtils.equals(calledPhone, ProfileManager.getInstance(context).getPhoneNumber())) {
                ToastUtils.showToast(context, R.string.Cant_call_yourself);
            } else {
                CallManager.getInstance().callOut(context, person.getUid(), person.getUri(), person.getDisplayName(), person.getAvatarSmall(), video, scenario);
            }
        }
    }

    /**
     * isCalling is read once when the chain is built. If it is true, throwIfCalling throws and
     * onErrorResumeNext ends the chain quietly, so the missed-call query only runs when no call is
     * active.
     */
    public static void queryMissedCallsIfIdle() {
        Observable.just(CallManager.getInstance().isCalling())
                .map(CallLauncher::throwIfCalling)
                .compose(RxDisposables.connectedToMain())
                .flatMap(aBoolean -> queryMissedCalls(aBoolean))
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    private static Boolean throwIfCalling(Boolean isCalling) throws Exception {
        if (isCalling) {
            throw Exceptions.propagate(new CodedException("is calling"));
        } else {
            return true;
        }
    }

    private static ObservableSource<Integer> queryMissedCalls(Boolean aBoolean) throws Exception {
        return MissedCallTasks.queryMissedCalls();
    }

    /**
     * Adds the call log only when the peer is not a visible contact in Realm; malformed JSON is
     * printed and dropped, and try-with-resources closes the Realm either way.
     */
    static void saveCallLog(String tag, int callId, String paramJson) {
        try (Realm realm = RealmHelper.getRealm()) {
            JSONObject paramJo = new JSONObject(paramJson);
            String name = paramJo.optString("MtcCallPeerNameKey");
            String portId = paramJo.optString("MtcCallPeerUriKey");
            String uId = paramJo.optString("MtcCallPeerUidKey");
            if (!ContactHelper.isVisibleContact(realm, uId, portId, name, null, null, uId)) {
                CallLogManager.getInstance().addCallLog(paramJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isInCall() {
        return inCall;
    }

    /**
     * Unlisted states such as 8, 10 or values above 12 return an empty string. In state 1 the
     * hasIncoming flag wins over the video flag, so the generic Incoming text is shown.
     */
    public static String getCallStateText(Context context, int state, boolean isIncomingVideo, boolean hasIncoming) {
        String result = "";
        switch (state) {
            case 1:
                if (hasIncoming) {
                    result = context.getString(R.string.Incoming);
                } else {
                    if (isIncomingVideo) {
                        result = context.getString(R.string.Video_incoming);
                    } else {
                        result = context.getString(R.string.Voice_incoming);
                    }
                }
                break;
            case 2:
                result = context.getString(R.string.Answering);
                break;
            case 3:
            case 4:
                result = context.getString(R.string.Calling);
                break;
            case 5:
                result = context.getString(R.string.Ringing);
                break;
            case 6:
                result = context.getString(R.string.Connecting);
                break;
            case 7:
                result = context.getString(R.string.Talking);
                break;
            case 9:
                result = context.getString(R.string.Paused);
                break;
            case 0:
            case 11:
            case 12:
                result = context.getString(R.string.Call_ended);
                break;
        }
        return result;
    }

    /**
     * Each call returns the counter and advances it, also recording the value as currentCallId:
     * the first call returns 1, the next 2.
     */
    public static int nextCallId() {
        currentCallId = nextCallId;
        nextCallId++;
        return currentCallId;
    }

    private static class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Fall through
                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // An IDLE report while not in a call is ignored, so callbacks hear
                    // onCallInactive only when a call ends; RINGING followed by OFFHOOK fires
                    // onCallActive twice.
                    if (!inCall) {
                        return;
                    }
                    inCall = false;
                    break;
                // Any other state value is ignored without notifying anyone.
                default:
                    return;
            }
            if (hasNoListeners()) {
                return;
            }
            // Callbacks whose referents have been collected are skipped.
            for (WeakReference<CallStateCallback> callback : listeners) {
                CallStateCallback cb = callback.get();
                if (cb != null) {
                    if (inCall) {
                        cb.onCallActive();
                    } else {
                        cb.onCallInactive();
                    }
                }
            }
        }
    }

    /**
     * Receives system call-state transitions once registered with addListener.
     */
    public interface CallStateCallback {

        void onCallActive();

        void onCallInactive();
    }
}
