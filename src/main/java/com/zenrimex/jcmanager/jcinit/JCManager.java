/*
 * Wraps the cloud SDK's client, account, media, conference, storage, doodle and network objects
 * behind one process-wide singleton that the app calls after initialize. Requests that finish
 * later store the caller's Callback in a SparseArray, keyed by the operation id the SDK returns or
 * by a fixed negative slot for login, logout, join and leave. The SDK result handlers look that
 * entry up, remove it and answer it. Unsolicited SDK notifications become JCEvent objects sent to
 * the single EventChangeListener. Conference commands and doodle messages are decoded here into
 * typed events, and locally generated doodle actions are sent back out as messages.
 */
package com.zenrimex.jcmanager.jcinit;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.zenrimex.cloud.JCAccount;
import com.zenrimex.cloud.JCAccountCallback;
import com.zenrimex.cloud.JCAccountItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;
import com.zenrimex.cloud.JCConference;
import com.zenrimex.cloud.JCConferenceCallback;
import com.zenrimex.cloud.JCConferenceCommandInfo;
import com.zenrimex.cloud.JCConferenceInfo;
import com.zenrimex.cloud.JCConferenceInviteInfo;
import com.zenrimex.cloud.JCConferenceParticipant;
import com.zenrimex.cloud.JCConferenceQueryConfResult;
import com.zenrimex.cloud.JCConferenceReserveInfo;
import com.zenrimex.cloud.JCDoodle;
import com.zenrimex.cloud.JCDoodleAction;
import com.zenrimex.cloud.JCDoodleCallback;
import com.zenrimex.cloud.JCMediaDevice;
import com.zenrimex.cloud.JCMediaDeviceCallback;
import com.zenrimex.cloud.JCMediaDeviceVideoCanvas;
import com.zenrimex.cloud.JCNet;
import com.zenrimex.cloud.JCNetCallback;
import com.zenrimex.cloud.JCStorage;
import com.zenrimex.cloud.JCStorageCallback;
import com.zenrimex.cloud.JCStorageItem;
import com.zenrimex.jcmanager.jcinit.jcevent.JCChangeChairmanEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCClientStateChangeEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCDoodleActionEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCFileResultEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCFileUpdateEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCHandEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCInviteReceivedEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCLeaveConferenceEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCLogoutEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCMuteEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCNetChangeEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCPartpJoinEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCPartpLeaveEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.JCPartpUpdateEvent;
import com.zenrimex.jcmanager.jcinit.jcevent.VideoRenderDidStartEvent;
import com.zenrimex.jcmanager.nativeview.JCRenderManager;
import com.zenrimex.jcmanager.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the callback for every SDK module it creates, so each result and
 * notification arrives at one of the overrides below, on whatever thread the SDK uses.
 */
public class JCManager implements JCClientCallback,
        JCMediaDeviceCallback,
        JCConferenceCallback,
        JCStorageCallback,
        JCAccountCallback,
        JCDoodleCallback,
        JCNetCallback {
    private static final String TAG = "JCManager";
    /**
     * Pending one-shot requests, keyed by SDK operation id or by an OP_* slot. SparseArray.append
     * replaces an existing key, so a second request in the same slot before the first result comes
     * back overwrites the first callback, and only the latest is answered.
     */
    private SparseArray<Callback> sCallbacks = new SparseArray<>();
    private JCClient client;
    private JCAccount account;
    private JCConference conference;
    private JCMediaDevice mediaDevice;
    private JCNet jcNet;
    /**
     * Receives every JCEvent built from unsolicited notifications. The handlers call it without a
     * null check, so it must be set before initialize lets SDK events start arriving.
     */
    private EventChangeListener stateChangeListener = null;

    /**
     * Fixed keys for operations whose SDK result handler carries no id. They are negative and
     * differ from -1, the value the id-returning calls use here to mean failure.
     */
    private static final int OP_LOGIN = -2;
    private static final int OP_LOGOUT = -3;
    private static final int OP_JOIN = -4;
    private static final int OP_LEAVE = -5;

    private JCDoodle jcDoodle;

    private JCStorage jcStorage;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once without explicit locking.
     */
    private static final class JCManagerHolder {
        private static final JCManager INSTANCE = new JCManager();
    }

    public static JCManager getInstance() {
        return JCManagerHolder.INSTANCE;
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one rather than adding to
     * it.
     */
    public void setEventChangeListener(EventChangeListener listener) {
        stateChangeListener = listener;
    }

    public interface EventChangeListener {
        void onEventTypeChange(JCEvent jcEvent);
    }

    /**
     * Creates the SDK modules in dependency order: the client first, since media, conference and
     * storage take it, and the media device before the conference, which takes both. Returns true
     * only when the client reports a state at or above STATE_IDLE.
     */
    public boolean initialize(Context context, String appKey) {
        LogUtil.i(TAG, "initialize");
        client = JCClient.create(context, appKey, this, null);
        account = JCAccount.create(this);
        mediaDevice = JCMediaDevice.create(client, this);
        mediaDevice.setCameraProperty(1280, 720, 30);
        // Turns off the media device's automatic rotation of video before the conference is
        // created on top of it.
        mediaDevice.autoRotate = false;
        conference = JCConference.create(client, mediaDevice, this);
        jcStorage = JCStorage.create(client,this);
        jcDoodle = JCDoodle.create(this);
        // The network helper is a shared SDK singleton, obtained rather than created, and is left
        // alone by uninitialize.
        jcNet = JCNet.getInstance();
        return client.getState() >= JCClient.STATE_IDLE;
    }

    /**
     * Destroys modules in exactly the reverse of their creation order, so each dependent is gone
     * before the client it was built from.
     */
    public void uninitialize() {
        LogUtil.i(TAG, "uninitialize");
        JCDoodle.destroy();
        JCStorage.destroy();
        JCConference.destroy();
        JCMediaDevice.destroy();
        JCAccount.destroy();
        JCClient.destroy();

        // Clearing the fields makes initOK return false afterwards. Any other method that
        // dereferences these fields would throw until initialize runs again.
        jcDoodle = null;
        jcStorage = null;
        conference = null;
        mediaDevice = null;
        account = null;
        client = null;
    }

    /**
     * Safe to call before initialize or after uninitialize, because the null check comes first and
     * short-circuits the state read.
     */
    public boolean initOK() {
        return client != null && client.getState() >= JCClient.STATE_IDLE;
    }

    /**
     * Both config setters write through the client, so initialize must have run first. The return
     * value is the client's own success flag.
     */
    public boolean setAppKey(String appKey) {
        return client.setConfig("config_key_appkey", appKey);
    }

    public boolean setServerUrl(String url) {
        return client.setConfig("config_key_server_address", url);
    }

    /**
     * The callback is stored only when the client accepts the login. Otherwise it is answered at
     * once with (false, -1, "") and no pending entry is left behind.
     */
    public void guestLogin(String user, String psw, Callback callback) {
        if (client.login(user, psw)) {
            sCallbacks.append(OP_LOGIN, callback);
        } else {
            callback.mtcCallback(false, -1, "");
        }
    }

    /**
     * The login call's return value is not checked, so the callback is always stored under
     * OP_LOGIN and is answered only when onLogin fires.
     */
    public void accountLogin(String user, String psw, String token, boolean needRegister, Callback callback) {
        client.login(needRegister, token, user, psw);
        sCallbacks.append(OP_LOGIN, callback);
    }

    /**
     * Same pattern as guestLogin: a logout the client accepts waits in OP_LOGOUT for onLogout, and
     * a rejected one fails at once with reason -1.
     */
    public void logout(Callback callback) {
        if (client.logout()) {
            sCallbacks.append(OP_LOGOUT, callback);
        } else {
            callback.mtcCallback(false, -1, "");
        }
    }

    /**
     * The account calls from here to getAccountProperty share one pattern. An id of -1 fails
     * immediately with (false, -1, ""), and any other id keys the callback until the matching
     * account result handler removes and answers it.
     */
    public void queryAccount(String user, String token, Callback callback) {
        int id = account.queryAccount(user, token);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void requestAuthCode(int type, String phone, String e164, String token, Callback callback) {
        int id = account.requestAuthCode(type, phone, e164, token);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void registerAccount(String user, String psw, String e164, String authCode, Callback callback) {
        int id = account.registerAccount(user, psw, e164, authCode);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void fetchPassword(String user, String e164, String authcode, Callback callback) {
        int id = account.fetchPassword(user, e164, authcode);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void resetPassword(String user, String newPsw, String token, String authcode, Callback callback) {
        int id = account.resetPassword(user, newPsw, token, authcode);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void changePassword(String origin, String newPsw, Callback callback) {
        int id = account.changePassword(origin, newPsw);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void setAccountProperty(String key, String value, Callback callback) {
        int id = account.setAccountProperty(key, value);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void getAccountProperty(String key, Callback callback) {
        int id = account.getAccountProperty(key);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    /**
     * Starts a new room and joins it. The result arrives through onConferenceJoin under OP_JOIN,
     * the same slot joinConf uses, so only one create or join can be pending at a time.
     */
    public void createConf(int maxParticipants, int videoResolution, String pwd, String roomName, int roomType, String partDispName, Callback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("password", pwd);
        map.put("capacity", String.valueOf(maxParticipants));
        map.put("maxResolution", String.valueOf(videoResolution));
        // Every numeric option is sent to the SDK as its decimal string, for example
        // maxParticipants 16 becomes "16".
        map.put("VideoSquare", String.valueOf(roomType));
        // The display name key is added only for a non-empty name, so a null or "" name leaves the
        // SDK default in place.
        if (!TextUtils.isEmpty(partDispName)) {
            map.put("partDisplayName", partDispName);
        }
        // The start call's return value is ignored, and the callback is registered regardless.
        conference.start(roomName, true, map);
        sCallbacks.append(OP_JOIN, callback);
    }

    /**
     * Joins an existing room. It shares OP_JOIN with createConf, and an empty or null display name
     * is omitted from the options.
     */
    public void joinConf(String roomUserId, int partType, String pwd, String partDispName, Callback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("partType", String.valueOf(partType));
        map.put("password", pwd);
        if (!TextUtils.isEmpty(partDispName)) {
            map.put("partDisplayName", partDispName);
        }
        conference.join(roomUserId, true, map);
        sCallbacks.append(OP_JOIN, callback);
    }

    /**
     * Queries a running conference. On success, onQueryGoingConfResult answers with the conference
     * info serialized as JSON in the message argument.
     */
    public void queryConf(String alias, Callback callback) {
        int id = conference.queryGoingConf(alias);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    public void confInvite(List<JCConferenceInviteInfo> mtcConferenceInviteInfos, Callback callback) {
        int id = conference.inviteEx(mtcConferenceInviteInfos);
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    /**
     * Synchronous: the boolean is the SDK's immediate acceptance, and no callback is involved.
     */
    public boolean confKick(List<JCConferenceParticipant> mtcConferenceParticipants) {
        return conference.kick(mtcConferenceParticipants);
    }

    /**
     * leaveConf and stopConf both wait in OP_LEAVE. onConferenceLeave answers that callback, so
     * while one is pending the leave is reported to the caller and not as a
     * JCLeaveConferenceEvent.
     */
    public void leaveConf(Callback callback) {
        if (conference.leave()) {
            sCallbacks.append(OP_LEAVE, callback);
        } else {
            callback.mtcCallback(false, -1, "");
        }
    }

    public void stopConf(Callback callback) {
        if (conference.stop()) {
            sCallbacks.append(OP_LEAVE, callback);
        } else {
            callback.mtcCallback(false, -1, "");
        }
    }

    public JCStorageItem uploadFile(String uri) {
        return jcStorage.uploadFile(uri);
    }

    /**
     * Returns the SDK's result for starting or stopping audio input, not a separate read of the
     * microphone state.
     */
    public boolean enableMicrophone(boolean enable) {
        if (enable) {
            return mediaDevice.startAudioInput();
        } else {
            return mediaDevice.stopAudioInput();
        }
    }

    /**
     * The return value is the speaker state read back after the request, so true means the speaker
     * is on, whether or not the request changed anything.
     */
    public boolean enableSpeaker(boolean enable) {
        mediaDevice.enableSpeaker(enable);
        return mediaDevice.isSpeakerOn();
    }


    /**
     * As with the speaker, the result is whether audio output is running after the call, not
     * whether the start or stop call succeeded.
     */
    public boolean enableAudioOutput(boolean enabled) {
        if (enabled) {
            mediaDevice.startAudioOutput();
        } else {
            mediaDevice.stopAudioOutput();
        }
        return mediaDevice.isAudioOutputStart();
    }

    public boolean enableCamera(boolean enable) {
        if (enable) {
            return mediaDevice.startCamera();
        } else {
            return mediaDevice.stopCamera();
        }
    }

    /**
     * Reads mediaDevice through the singleton, which is the same object as this instance.
     */
    public boolean switchCamera() {
        return getInstance().mediaDevice.switchCameraBetweenFrontAndBack();
    }

    public JCConferenceInfo getConferenceInfo() {
        return conference.getConferenceInfo();
    }

    public String getStatistics() {
        return conference.getStatistics();
    }

    public boolean setCustomProperty(String key, String type) {
        return conference.setCustomProperty(key, type);
    }

    /**
     * Never throws. Any SDK exception is turned into "", so callers cannot tell a failed read from
     * an empty value.
     */
    public String getCustomProperty(String key) {
        String value = "";
        try {
            value = conference.getCustomProperty(key);
        } catch (Exception exception) {
            value = "";
        }
        return value;
    }

    public String getUserId() {
        return client.getUserId();
    }

    /**
     * Throws if there is no current conference info. It returns whatever the SDK gives for an
     * unknown user id.
     */
    public JCConferenceParticipant getParticipant(String userId) {
        return conference.getConferenceInfo().getParticipant(userId);
    }


    public boolean enableUploadAudioStream(boolean enabled) {
        return conference.enableUploadAudioStream(enabled);
    }

    public boolean enableUploadVideoStream(boolean enabled) {
        return conference.enableUploadVideoStream(enabled);
    }

    /**
     * Toggles instead of setting: it reads the participant's current mute flag and asks for the
     * opposite. For example, isMute() true sends mute(false, participant). The userId must belong
     * to a current participant, because the lookup result is used without a null check.
     */
    public boolean muteParticipant(String userId) {
        return conference.mute(!conference.getConferenceInfo().getParticipant(userId).isMute(), conference.getConferenceInfo().getParticipant(userId));
    }

    /**
     * Toggles the whole room. If getAllMute() is false, muteAll(true) is requested.
     */
    public boolean muteAll() {
        return conference.muteAll(!conference.getConferenceInfo().getAllMute());
    }

    public boolean handUpParticipant(List<String> userId, boolean handUpstate) {
        return conference.handUpParticipant(userId, handUpstate);
    }

    /**
     * Looks up the participant object for userId and passes it to the SDK. A -1 id fails at once,
     * and any other id keeps the callback pending under that id.
     */
    public void changeChairman(String userId, Callback callback) {
        int id = conference.changeChairman(conference.getConferenceInfo().getParticipant(userId));
        if (id == -1) {
            callback.mtcCallback(false, -1, "");
        } else {
            sCallbacks.append(id, callback);
        }
    }

    /**
     * Unlike muteParticipant, this checks that the participant exists and returns false for an
     * unknown user id without calling the SDK.
     */
    public boolean requestVideo(String userId, int highOrlow) {
        if (conference.getConferenceInfo().getParticipant(userId) != null) {
            return conference.requestVideo(conference.getConferenceInfo().getParticipant(userId), highOrlow);
        } else {
            return false;
        }
    }

    public boolean requestScreenVideo(String userId, int highOrlow) {
        return conference.requestScreenVideo(userId, highOrlow);
    }

    /**
     * Binds a canvas to the render widget registered under renderId. The isLarge flag is passed to
     * the media device unchanged.
     */
    public void startNativeVideo(int renderId, String userId, int isLarge) {
        // A userId equal to the local participant's render id means the local camera, so the
        // camera preview is started. Any other id starts that remote user's video.
        if (TextUtils.equals(conference.getConferenceInfo().getSelf().getRenderId(), userId)) {
            JCRenderManager.getInstance().getRenderWidget(renderId).setCanvas(mediaDevice.startCameraVideo(isLarge));
        } else {
            JCRenderManager.getInstance().getRenderWidget(renderId).setCanvas(mediaDevice.startVideo(userId, isLarge));
        }
    }

    public JCMediaDeviceVideoCanvas startCameraVideo(int isLarge) {
        return mediaDevice.startCameraVideo(isLarge);
    }

    public JCMediaDeviceVideoCanvas startVideo(String userId, int isLarge) {
        return mediaDevice.startVideo(userId, isLarge);
    }

    /**
     * Swaps the canvases of two render widgets. Both canvases are read before either widget is
     * cleared, so each reference is still held when it is set on the other widget.
     */
    public void exchangeCanvas(int renderId1, int renderId2) {
        JCMediaDeviceVideoCanvas cv1 = JCRenderManager.getInstance().getRenderWidget(renderId1).getCanvas();
        JCMediaDeviceVideoCanvas cv2 = JCRenderManager.getInstance().getRenderWidget(renderId2).getCanvas();
        JCRenderManager.getInstance().getRenderWidget(renderId1).removeCanvas();
        JCRenderManager.getInstance().getRenderWidget(renderId2).removeCanvas();
        JCRenderManager.getInstance().getRenderWidget(renderId1).setCanvas(cv2);
        JCRenderManager.getInstance().getRenderWidget(renderId2).setCanvas(cv1);
    }

    /**
     * Stops the video feeding the widget's canvas only when both the widget and its canvas exist,
     * so an unknown renderId or an empty widget does nothing. The canvas stays attached to the
     * widget.
     */
    public void stopNativeVideo(int renderId) {
        if (JCRenderManager.getInstance().getRenderWidget(renderId) != null
                && JCRenderManager.getInstance().getRenderWidget(renderId).getCanvas() != null) {
            mediaDevice.stopVideo(JCRenderManager.getInstance().getRenderWidget(renderId).getCanvas());
        }
    }

    public boolean enableScreenShare(boolean enable) {
        return conference.enableScreenShare(enable);
    }

    /**
     * Synchronous send through the conference. The boolean is the SDK's acceptance of the message,
     * not confirmation of delivery.
     */
    public boolean sendMessage(String dataType, String contentMsg, String toUserId) {
        return getInstance().conference.sendMessage(dataType, contentMsg, toUserId);
    }

    public void generateDoodleAction(JCDoodleAction doodleAction) {
        jcDoodle.generateDoodleAction(doodleAction);
    }

    public String stringFromDoodleAction(JCDoodleAction doodleAction) {
        return jcDoodle.stringFromDoodleAction(doodleAction);
    }

    /**
     * Passes the app's foreground or background state straight to the client.
     */
    public void setForeground(boolean foreground) {
        client.setForeground(foreground);
    }

    /**
     * Typical one-shot result handler. The entry is removed before the callback runs, so a
     * callback that starts a new request under the same id can register it without that entry
     * being deleted afterwards. Results with no pending entry are only logged.
     */
    @Override
    public void onRequestAuthCode(int id, boolean success, int error) {
        LogUtil.i(TAG, "onRequestAuthCode: result=" + success + ", reason=" + error);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(success, error, "");
        }
    }

    @Override
    public void onRegister(int id, boolean success, int error) {
        LogUtil.i(TAG, "onRegister: result=" + success + ", reason=" + error);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(success, error, "");
        }
    }

    /**
     * Login results carry no operation id, so they always go to the OP_LOGIN slot. The SDK's
     * success flag and reason are passed through unchanged.
     */
    @Override
    public void onLogin(boolean success, int error) {
        LogUtil.i(TAG, "onLogin: result=" + success + ", reason=" + error);
        Callback callback = sCallbacks.get(OP_LOGIN);
        if (callback != null) {
            sCallbacks.remove(OP_LOGIN);
            callback.mtcCallback(success, error, "");
        }
    }

    /**
     * Error 0 answers a pending logout as success. Any other error is sent to the listener as a
     * JCLogoutEvent, and a pending OP_LOGOUT callback stays stored.
     */
    @Override
    public void onLogout(int error) {
        LogUtil.i(TAG, "onLogout: reason=" + error);
        if (error == 0) {
            Callback callback = sCallbacks.get(OP_LOGOUT);
            if (callback != null) {
                sCallbacks.remove(OP_LOGOUT);
                callback.mtcCallback(true, error, "");
            }
        } else {
            JCLogoutEvent jcEvent = new JCLogoutEvent(error);
            stateChangeListener.onEventTypeChange(jcEvent);
        }
    }

    /**
     * Every client state change goes to the listener with both the new and the previous state, and
     * no pending callback is consulted.
     */
    @Override
    public void onClientStateChange(int state, int oldState) {
        LogUtil.i(TAG, "onClientStateChange: state=" + state + ", oldState=" + oldState);
        JCClientStateChangeEvent jcClientStateChangeEvent = new JCClientStateChangeEvent(state, oldState);
        stateChangeListener.onEventTypeChange(jcClientStateChangeEvent);
    }

    @Override
    public void onFetchPassword(int id, boolean ok, String password, int error) {
        LogUtil.i(TAG, "onFetchPassword: result=" + ok + ", reason=" + error);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(ok, error, password);
        }
    }

    @Override
    public void onResetPassword(int id, boolean ok, int error) {
        LogUtil.i(TAG, "onResetPassword: result=" + ok + ", reason=" + error);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(ok, error, "");
        }
    }

    @Override
    public void onChangePassword(int id, boolean result, int error) {
        LogUtil.i(TAG, "onChangePassword: result=" + result + ", reason=" + error);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(result, error, "");
        }
    }

    @Override
    public void onSetAccountProperty(int id, boolean success, int error) {
        LogUtil.i(TAG, "onSetAccountProperty: result=" + success + ", reason=" + error);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(success, error, "");
        }
    }

    @Override
    public void onGetAccountProperty(int id, boolean success, String property, int error) {
        LogUtil.i(TAG, "onGetAccountProperty: result=" + success + ", reason=" + error);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(success, error, property);
        }
    }

    @Override
    public void onQueryAccount(int id, boolean success, int reason) {
        LogUtil.i(TAG, "onQueryAccount: result=" + success + ", reason=" + reason);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(success, reason, "");
        }
    }


    /**
     * The message argument carries the conference info as JSON. Gson writes a null info as the
     * text "null", so failure results still produce a non-empty string.
     */
    @Override
    public void onQueryGoingConfResult(int id, boolean ok, int errCode, JCConferenceInfo jcConferenceInfo, List<JCConferenceParticipant> jcConferenceParticipants) {
        LogUtil.i(TAG, "onQueryGoingConfResult: operationId=" + id + ", result=" + ok + ", " +
                "reason=" + errCode + ", conferenceInfo=" + jcConferenceInfo + ", list=" + jcConferenceParticipants);
        Callback callback = sCallbacks.get(id);
        if (callback != null) {
            sCallbacks.remove(id);
            callback.mtcCallback(ok, errCode, new Gson().toJson(jcConferenceInfo));
        }
    }


    /**
     * Only logged. Join and leave outcomes are reported by onConferenceJoin and onConferenceLeave
     * instead.
     */
    @Override
    public void onConferenceStateChange(int state, int errCode) {
        LogUtil.i(TAG, "onConferenceStateChange: state=" + state + ", oldState=" + errCode);
    }

    /**
     * Answers whichever createConf or joinConf call is waiting in OP_JOIN, passing the SDK's
     * result and reason straight through.
     */
    @Override
    public void onConferenceJoin(boolean result, int reason) {
        LogUtil.i(TAG, "onConferenceJoin: result=" + result + ", reason=" + reason);
        Callback callback = sCallbacks.get(OP_JOIN);
        if (callback != null) {
            sCallbacks.remove(OP_JOIN);
            callback.mtcCallback(result, reason, "");
        }
    }

    /**
     * Join, update and leave of other participants are forwarded as events carrying the SDK
     * participant objects.
     */
    @Override
    public void onConferenceParticipantJoin(JCConferenceParticipant UserInfo) {
        LogUtil.i(TAG, "onConferenceParticipantJoin: jcConferenceParticipant=" + UserInfo);
        JCPartpJoinEvent partJoinEvent = new JCPartpJoinEvent(UserInfo);
        stateChangeListener.onEventTypeChange(partJoinEvent);
    }

    @Override
    public void onConferenceParticipantUpdate(JCConferenceParticipant participant, JCConferenceParticipant.ChangedParam changedParam) {
        LogUtil.i(TAG, "onConferenceParticipantUpdate: jcConferenceParticipant=" + participant + ", changedParam=" + changedParam);
        JCPartpUpdateEvent partpUpdateEvent = new JCPartpUpdateEvent(participant, changedParam);
        stateChangeListener.onEventTypeChange(partpUpdateEvent);
    }

    /**
     * Empty handler: changes to the candidate lists are neither logged nor forwarded.
     */
    @Override
    public void onConferenceCandidatesChanged(List<String> userIds, List<String> forwardBfcpUserIds) {

    }

    @Override
    public void onConferenceParticipantLeft(JCConferenceParticipant userInfo) {
        LogUtil.i(TAG, "onConferenceParticipantLeft: jcConferenceParticipant=" + userInfo);
        JCPartpLeaveEvent partpLeaveEvent = new JCPartpLeaveEvent(userInfo);
        stateChangeListener.onEventTypeChange(partpLeaveEvent);
    }

    /**
     * A pending leaveConf or stopConf callback is always answered with true, and errCode goes in
     * the reason argument. With no pending callback, the same errCode reaches the listener as a
     * JCLeaveConferenceEvent.
     */
    @Override
    public void onConferenceLeave(int errCode) {
        LogUtil.i(TAG, "onConferenceLeave: reason=" + errCode);
        Callback callback = sCallbacks.get(OP_LEAVE);
        if (callback != null) {
            sCallbacks.remove(OP_LEAVE);
            callback.mtcCallback(true, errCode, "");
        } else {
            JCLeaveConferenceEvent leaveEvent = new JCLeaveConferenceEvent(errCode);
            stateChangeListener.onEventTypeChange(leaveEvent);
        }
    }

    /**
     * Answers the confInvite callback stored under this operation id.
     */
    @Override
    public void onInviteResult(int operationId, boolean ok, int errCode) {
        LogUtil.i(TAG, "onInviteResult: operationId=" + operationId + ", result=" + ok + ", reason=" + errCode);
        Callback callback = sCallbacks.get(operationId);
        if (callback != null) {
            sCallbacks.remove(operationId);
            callback.mtcCallback(ok, errCode, "");
        }
    }

    /**
     * Invitations from others arrive here and are forwarded with the conference, inviter and
     * invite details.
     */
    @Override
    public void onInviteReceived(JCConferenceInfo jcConferenceInfo, JCConferenceParticipant jcConferenceParticipant, JCConferenceInviteInfo jcConferenceInviteInfo) {
        LogUtil.i(TAG, "onInviteReceived: jcConferenceInfo=" + jcConferenceInfo + ", jcConferenceParticipant=" + jcConferenceParticipant + ", jcConferenceInviteInfo=" + jcConferenceInviteInfo);
        JCInviteReceivedEvent receivedEvent = new JCInviteReceivedEvent(jcConferenceInfo, jcConferenceParticipant, jcConferenceInviteInfo);
        stateChangeListener.onEventTypeChange(receivedEvent);
    }

    /**
     * Maps each handled command type to an event built from the matching sub-object. For example,
     * type 4 reads commandChangeChairman, 2 reads commandMute and 12 reads commandHandUp. Types 3,
     * 5, 6 and 7 send plain JCEvents named by string, and any other type is logged and dropped.
     */
    @Override
    public void onCommandReceivedResult(JCConferenceCommandInfo jcConferenceCommandInfo) {
        LogUtil.i(TAG, "onCommandReceivedResult: jcConferenceCommandInfo=" + jcConferenceCommandInfo.type);
        if (jcConferenceCommandInfo.type == 4) {
            stateChangeListener.onEventTypeChange(new JCChangeChairmanEvent(
                    jcConferenceCommandInfo.commandChangeChairman.previousChairmanUserId,
                    jcConferenceCommandInfo.commandChangeChairman.currentChairmanUserId
            ));
        } else if (jcConferenceCommandInfo.type == 2) {
            stateChangeListener.onEventTypeChange(new JCMuteEvent(
                    jcConferenceCommandInfo.commandMute.userId,
                    jcConferenceCommandInfo.commandMute.mute
            ));
        } else if (jcConferenceCommandInfo.type == 3) {
            stateChangeListener.onEventTypeChange(new JCEvent("CONFERENCE_ALLMUTE"));
        } else if (jcConferenceCommandInfo.type == 12) {
            stateChangeListener.onEventTypeChange(new JCHandEvent(
                    jcConferenceCommandInfo.commandHandUp.handUpParticipantUserId,
                    jcConferenceCommandInfo.commandHandUp.cancelHandUpParticipantUserId
            ));
        } else if (jcConferenceCommandInfo.type == 6) {
            stateChangeListener.onEventTypeChange(new JCEvent("SCREEN_SHARE_START"));
        } else if (jcConferenceCommandInfo.type == 7) {
            stateChangeListener.onEventTypeChange(new JCEvent("SCREEN_SHARE_STOP"));
        } else if (jcConferenceCommandInfo.type == 5) {
            stateChangeListener.onEventTypeChange(new JCEvent("COMMANDINFO_CUSTOM_PROPERTY_CHANGED"));
        }
    }

    /**
     * Only the two doodle data types are decoded, through jcDoodle, into a JCDoodleActionEvent.
     * Every other message is logged and then dropped.
     */
    @Override
    public void onMessageReceive(String dataType, String contentMsg, String fromUserId) {
        LogUtil.i(TAG, "onMessageReceive: type=" + dataType + ", content=" + contentMsg + ", fromUserId=" + fromUserId);
        if ("DATA_TYPE_DOODLE".equals(dataType) || "ScreenShareDoodle".equals(dataType)) {
            JCDoodleAction jcDoodleAction = jcDoodle.doodleActionFromString(contentMsg);
            stateChangeListener.onEventTypeChange(new JCDoodleActionEvent(jcDoodleAction));
        }
    }

    /**
     * Every other event type is ignored. For the handled type, the JSON payload is passed to the
     * listener as a string.
     */
    @Override
    public void onEventHandler(int type, JSONObject data) {
        // 27: a video render has started
        if (type == 27) {
            stateChangeListener.onEventTypeChange(new VideoRenderDidStartEvent(data.toString()));
        }
    }

    /**
     * Storage progress and final results are forwarded as separate event types, each carrying the
     * SDK's storage item.
     */
    @Override
    public void onFileUpdate(JCStorageItem item) {
        LogUtil.i(TAG, "onFileUpdate: fileId=" + item.getFileId());
        JCFileUpdateEvent fileUpdateEvent = new JCFileUpdateEvent(item);
        stateChangeListener.onEventTypeChange(fileUpdateEvent);
    }

    /**
     * The empty handlers from here to onDelayResult neither log nor forward their results, and no
     * callback is looked up for them.
     */
    @Override
    public void onImportCandidatesResult(int operationId, boolean success, int reason) {

    }

    @Override
    public void onFileResult(JCStorageItem item) {
        LogUtil.i(TAG, "onFileResult: uri=" + item.getUri());
        JCFileResultEvent fileResultEvent = new JCFileResultEvent(item);
        stateChangeListener.onEventTypeChange(fileResultEvent);
    }

    @Override
    public void onUpdateParticipantExpandInfoResult(int operationId, boolean success, int reason) {

    }

    @Override
    public void onCameraUpdate() {

    }

    @Override
    public void onAudioOutputTypeChange(boolean speaker) {

    }

    @Override
    public void onQueryUserStatusResult(int operationId, boolean result, List<JCAccountItem> accountItems) {

    }

    @Override
    public void onRefreshReservedConfResult(int operationId, boolean success, int reason, long timestamp, List<JCConferenceReserveInfo> addOrModifies, List<JCConferenceReserveInfo> removes, List<String> reserveIds) {

    }

    @Override
    public void onReserveResult(int operationId, boolean success, int reason, JCConferenceReserveInfo reserveInfo) {

    }

    @Override
    public void onEditReserveResult(int operationId, boolean success, int reason) {

    }

    @Override
    public void onQueryReservedConfResult(int operationId, boolean success, int reason, JCConferenceQueryConfResult queryConfResult) {

    }

    @Override
    public void onCancelReserveResult(int operationId, boolean success, int reason) {

    }

    @Override
    public void onQuerySingleConfResult(int operationId, boolean success, int reason, JCConferenceReserveInfo conferenceReserveInfo) {

    }

    @Override
    public void onInviteSipUserResult(int operationId, boolean success, int reason) {

    }

    @Override
    public void onReserveConfStart(JCConferenceReserveInfo conferenceReserveInfo) {

    }

    @Override
    public void onLockResult(int operationId, boolean success, int reason) {

    }

    /**
     * No stored callback is looked up here. changeChairman's command outcome reaches the app as a
     * JCChangeChairmanEvent from onCommandReceivedResult.
     */
    @Override
    public void onChangeChairmanResult(int operationId, boolean success, int errCode) {

    }

    @Override
    public void onDelayResult(int operationId, boolean success, int errCode) {

    }

    /**
     * Sends each locally generated doodle action into the conference as a "DATA_TYPE_DOODLE"
     * message, a type that onMessageReceive decodes. A null recipient id is passed to sendMessage.
     */
    @Override
    public void onDoodleActionGenerated(JCDoodleAction doodleAction) {
        getInstance().conference.sendMessage("DATA_TYPE_DOODLE", jcDoodle.stringFromDoodleAction(doodleAction), null);
    }


    /**
     * Network changes go to the listener with the new and the previous type, and nothing is
     * logged.
     */
    @Override
    public void onNetChange(int type, int preType) {
        JCNetChangeEvent jcNetChangeEvent = new JCNetChangeEvent(type, preType);
        stateChangeListener.onEventTypeChange(jcNetChangeEvent);
    }

    /**
     * A single signature serves every request. Failures detected before the SDK is called arrive
     * as (false, -1, ""). The message argument carries a result payload such as a fetched
     * password, an account property or conference JSON, and is "" otherwise.
     */
    public interface Callback {
        void mtcCallback(boolean result, int reason, String message);
    }
}
