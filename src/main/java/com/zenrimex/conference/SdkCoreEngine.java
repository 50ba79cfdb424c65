/*
 * Wraps the native Mtc client, push, conference and user calls behind methods that take
 * ConfMessages objects and return ApiResult values. It sends each native notification through
 * dispatchNotification to one shared instance. Many request methods take a fresh cookie from
 * cookieCounter before the native call and return that counter, so callers can pair the later
 * notification with their request. onNotification first offers each notification to the pending
 * requests. It then handles login timeouts, automatic account creation, IM acknowledgement and
 * incoming-call alerts itself, and last forwards the resulting notification to every registered
 * listener.
 */
package com.zenrimex.conference;

import android.text.TextUtils;
import android.util.Log;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcImConstants;
import com.cyvabex.cloud.lemon.MtcPush;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.lemon.MtcUserConstants;
import com.cyvabex.cloud.lemon.MtcUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议SDK引擎类，封装底层 Mtc 接口调用并分发通知
 */
class SdkCoreEngine implements MtcCallConstants, MtcCliConstants, MtcConf2Constants, MtcConfConstants, MtcConstants,
        MtcGroupConstants, MtcImConstants, MtcUeConstants, MtcUserConstants {
    static final String TAG = "x";
    protected boolean useAlternateAlert = false;    // 来电提醒类型：true 为 2002，否则 2001
    protected boolean rawIds = false;               // 用户标识是否直接使用原始ID（true则不转换成URI）
    protected boolean logEnabled = false;
    /**
     * Created lazily by addListener; while it is null, onNotification returns at once, so even the
     * login and account handling below is skipped.
     */
    private Set<NotificationListener> listeners;
    /**
     * findPending treats null or empty as having no pending request, so every notification then
     * takes the direct path in onNotification.
     */
    private Set<PendingRequest> pendingRequests;
    /**
     * Cancelled, and interrupted if running, when the server reports a logout.
     */
    private ScheduledFuture pendingFuture;
    /**
     * Package-visible so LoginTimeoutTask can clear it when it fires; cancelled here on login
     * success or final failure.
     */
    ScheduledFuture loginTimeoutFuture;
    private boolean sdkLogEnabled = true;
    /**
     * Also decides in logMessage whether messages go to the native log or to Android Log.
     */
    private boolean cliRunning = false;
    /**
     * When set with recording true, a login failure with status 57604 triggers account creation
     * from its confId and state, followed by one retried login.
     */
    private ConfMessages.ConfStateMsg accountParams;
    private ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * Starts at 0 and is pre-incremented, so the first cookie handed out is 1.
     */
    private int cookieCounter = 0;
    private boolean initialized = true;

    /**
     * Private so the only instance is the one SingletonHolder creates.
     */
    private SdkCoreEngine() {

    }

    /**
     * The holder class is initialised on first use, and JVM class initialisation makes that single
     * creation thread-safe.
     */
    static SdkCoreEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 将底层通知分发给引擎实例
     */
    static int dispatchNotification(String name, int cookie, String info) {
        SdkCoreEngine.getInstance().onNotification(name, cookie, info);
        return 0;
    }

    /**
     * Callers read cookieCounter right after this, so the ApiResult carries the cookie just used,
     * e.g. 5 after the fifth request.
     */
    int nextCookie() {
        return ++cookieCounter;
    }

    /**
     * Only acts while cliRunning is true and then flips it to false, so a second call does
     * nothing.
     */
    void destroyCli() {
        if (cliRunning) {
            MtcCli.Mtc_CliDestroy();
            cliRunning = !cliRunning;
        }
    }

    /**
     * Does not advance the counter, so the cookie reported is the one from the previous request.
     */
    ApiResult updatePush(String appId, String bundleId, String pushId, int service) {
        int code = MtcPush.Mtc_PushUpdate(service, bundleId, pushId, appId);
        return new ApiResult(code == ZOK, cookieCounter, 0);
    }

    /**
     * Consumes a cookie, but the result carries only success.
     */
    ApiResult checkOutPush(String pushId) {
        int code = MtcPush.Mtc_PushCheckOut(++cookieCounter, pushId);
        return new ApiResult(code == ZOK);
    }

    ApiResult setIntegratedPush(ConfMessages.ConfResponse response) {
        int code;
        if (response.ok) code = MtcCli.Mtc_CliSetPublicParam("Notify.IntegratedPush", "1");
        else code = MtcCli.Mtc_CliSetPublicParam("Notify.IntegratedPush", "0");
        return new ApiResult(code == ZOK);
    }

    /**
     * Uses the native log while the client runs or rawIds is set, otherwise Android Log; levels
     * other than 0 and 1 log nothing but still report success.
     */
    ApiResult logMessage(ConfMessages.LogEntry entry) {
        if (entry.level == 0) {
            if (!cliRunning && !rawIds)
                Log.i("JCSDK", entry.message);
            else
                MtcUtil.Mtc_AnyLogInfoStr("JCSDK", entry.message);
        } else if (entry.level == 1) {
            if (!cliRunning && !rawIds)
                Log.e("JCSDK", entry.message);
            else
                MtcUtil.Mtc_AnyLogErrStr("JCSDK", entry.message);
        }
        return new ApiResult(true);
    }

    ApiResult startOrJoinConf(ConfMessages.ConfSettings settings) {
        // The state starts as 11 with audio upload or 3 without, and adds 4 for video, e.g. audio
        // and video gives 15, video only gives 7, neither gives 3.
        int state = settings.partUploadAudio ? 11 : 3;
        state = settings.partUploadVideo ? state + 4 : state;
        try {
            JSONObject object = new JSONObject();
            object.put("MtcConfStateKey", state);
            object.put("MtcConfPasswordKey", settings.password);
            // A role outside 0 to 2 is left out, not rejected.
            if (settings.defaultMemberRole >= 0 &&
                    settings.defaultMemberRole <= 2) {
                object.put("defaultMemberRole", settings.defaultMemberRole);
            }
            if (!TextUtils.isEmpty(settings.uuid))
                object.put("confUuid", settings.uuid);
            if (!TextUtils.isEmpty(settings.partExpand))
                object.put("memberExpand", settings.partExpand);
            if (!TextUtils.isEmpty(settings.confExpand))
                object.put("confExpand", settings.confExpand);
            if (settings.maxSender > 0)
                object.put("MtcConfMaxSenderKey", settings.maxSender);
            object.put("MtcConfVideoSquareKey", settings.videoSquare);
            object.put("MtcConfSmoothModeKey", settings.smoothMode);
            object.put("MtcConfQualityGradeKey", settings.maxResolution);
            object.put("MtcConfCapacityKey", settings.capacity);
            if (!TextUtils.isEmpty(settings.webCastingUri))
                object.put("MtcConfWebCastingUriKey", settings.webCastingUri);
            JSONObject moreInfo;
            // confMoreInfo must hold a JSON object; any other text throws JSONException and the
            // call reports failure.
            if (!TextUtils.isEmpty(settings.confMoreInfo))
                moreInfo = new JSONObject(settings.confMoreInfo);
            else
                moreInfo = new JSONObject();
            // The title is merged into moreInfo, which is sent only when it ends up with at least
            // one key.
            if (!TextUtils.isEmpty(settings.confTitle))
                moreInfo.put("title", settings.confTitle);
            if (moreInfo.length() > 0)
                object.put("confMoreInfo", moreInfo.toString());
            if (settings.confCloseWhenAlone)
                object.put("MtcConfCloseWhenAloneKey", settings.confCloseWhenAlone);
            int ret;
            // A non-zero type joins and always passes true where a start passes audioOnly. Zero
            // starts the conference with settings.audioOnly. Both paths consume a cookie.
            if (settings.type != 0) {
                ret = MtcConf2.Mtc_Conf2Join(settings.type, settings.confId,
                        ++cookieCounter, settings.partDisplayName, true, object.toString());
            } else {
                ret = MtcConf2.Mtc_Conf2Start(settings.type, settings.confId,
                        ++cookieCounter, settings.partDisplayName, settings.audioOnly, object.toString());
            }
            // The raw native return value is handed back with success unless it equals ZMAXUINT or
            // 1000.
            if (ret != ZMAXUINT && ret != 1000)
                return new ApiResult(true, ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a JSON error or either rejected return value.
        return new ApiResult(false);
    }

    /**
     * Type 0 leaves, 1 terminates and 2 uses the second leave call; any other type keeps ZFAILED.
     */
    ApiResult leaveOrTerminateConf(ConfMessages.ConfDurationMsg msg) {
        int code = ZFAILED;
        if (msg.type == 0)
            code = MtcConf2.Mtc_Conf2Leave((int) msg.time);
        else if (msg.type == 1)
            code = MtcConf2.Mtc_Conf2Terminate((int) msg.time, null);
        else if (msg.type == 2)
            code = MtcConf2.Mtc_Conf2Leave2((int) msg.time);
        return new ApiResult(code == ZOK);
    }

    /**
     * Reports the cookie nextCookie just produced by reading cookieCounter back.
     */
    ApiResult lockConf(ConfMessages.ConfTimeMsg msg) {
        int code = MtcConf2.Mtc_Conf2Lock(nextCookie(), (int) msg.time, msg.enabled);
        return new ApiResult(code == ZOK, cookieCounter, 0);
    }

    /**
     * Type 0 invites, 1 kicks, 2 mutes the listed members and 3 mutes with the literal "-1" in
     * place of a list; other types keep ZFAILED.
     */
    ApiResult manageUsers(ConfMessages.ConfListMsg msg) {
        int code = ZFAILED;
        if (msg.type == 0) {
            JSONArray array = new JSONArray();
            // A non-empty members list is sent as plain strings; otherwise items become objects,
            // skipping blank identities and defaulting memberExpand to "".
            if (msg.members != null && msg.members.size() > 0) for (String item : msg.members)
                array.put(item);
            else for (ConfMessages.ConfListMsg.ConfListItem item : msg.items) {
                if (TextUtils.isEmpty(item.identity)) continue;
                String expand = "";
                if (!TextUtils.isEmpty(item.expand))
                    expand = item.expand;
                try {
                    JSONObject object = new JSONObject();
                    object.put("userIdentity", item.identity);
                    if (!TextUtils.isEmpty(item.name))
                        object.put("memberName", item.name);
                    object.put("memberExpand", expand);
                    array.put(object);
                } catch (JSONException e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
            code = MtcConf2.Mtc_Conf2Invite(nextCookie(), (int) msg.startTime, array.toString());
        } else if (msg.type == 1) {
            JSONArray array = new JSONArray();
            for (String item : msg.members)
                array.put(item);
            Logger.info(TAG, "kick uri json:%s", array.toString());
            // Kicking consumes no cookie, so the counter returned is the one from the previous
            // request.
            code = MtcConf2.Mtc_Conf2KickUsers((int) msg.startTime, array.toString());
        } else if (msg.type == 2) {
            JSONArray array = new JSONArray();
            for (String item : msg.members)
                array.put(item);
            code = MtcConf2.Mtc_Conf2MuteUsers(nextCookie(), (int) msg.startTime,
                    msg.hasChairman, array.toString());
        } else if (msg.type == 3) {
            code = MtcConf2.Mtc_Conf2MuteUsers(nextCookie(), (int) msg.startTime,
                    msg.hasChairman, "-1");
        }
        return new ApiResult(code == ZOK, cookieCounter, 0);
    }

    ApiResult changeChairman(ConfMessages.ConfIdMsg msg) {
        int code = MtcConf2.Mtc_Conf2ChangeChairman(nextCookie(), (int) msg.time, msg.confId);
        return new ApiResult(code == ZOK, cookieCounter, 0);
    }

    /**
     * Code 0 reserves with detail, 1 cancels by reason, and 2 edits using reason and detail.
     */
    ApiResult manageReservation(ConfMessages.ConfResultMsg msg) {
        int code = ZFAILED;
        if (msg.code == 0) {
            code = MtcConf2.Mtc_Conf2Reserve(nextCookie(), msg.detail);
        } else if (msg.code == 1) {
            code = MtcConf2.Mtc_Conf2CancelReserve(nextCookie(), msg.reason);
        } else if (msg.code == 2) {
            code = MtcConf2.Mtc_Conf2EditReserve(nextCookie(), msg.reason, msg.detail);
        }
        return new ApiResult(code == ZOK, cookieCounter, 0);
    }

    /**
     * Modes 0, 1 and 2 start or stop sending with stream values 1, 2 and 3 in that order; each
     * other handled mode makes one dedicated native call.
     */
    ApiResult controlMedia(ConfMessages.ConfJoinParam param) {
        int code = ZFALSE;
        if (param.mediaMode == 2) {
            if (param.enabled) {
                code = MtcConf2.Mtc_Conf2StartSend(param.confId, 3);
            } else {
                code = MtcConf2.Mtc_Conf2StopSend(param.confId, 3);
            }
        } else if (param.mediaMode == 0) {
            if (param.enabled) {
                code = MtcConf2.Mtc_Conf2StartSend(param.confId, 1);
            } else {
                code = MtcConf2.Mtc_Conf2StopSend(param.confId, 1);
            }
        } else if (param.mediaMode == 1) {
            if (param.enabled) {
                code = MtcConf2.Mtc_Conf2StartSend(param.confId, 2);
            } else {
                code = MtcConf2.Mtc_Conf2StopSend(param.confId, 2);
            }
        } else if (param.mediaMode == 5) {
            // 开启时取消扬声器静音，关闭时静音
            code = MtcConf2.Mtc_Conf2SetSpkMute(param.confId, !param.enabled);
        } else if (param.mediaMode == 3) {
            // Mode 3 asks for one user's video at the given size and frame rate; a JSON error
            // leaves code at its initial value.
            try {
                JSONObject object = new JSONObject();
                object.put("MtcConfUserUriKey", param.userUri);
                object.put("MtcConfPictureSizeKey", param.pictureSize);
                object.put("MtcConfFrameRateKey", param.frameRate);
                code = MtcConf2.Mtc_Conf2Command(param.confId, "MtcConfCmdRequestVideo", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param.mediaMode == 4) {
            code = MtcConf2.Mtc_Conf2SetVideoCapture(param.confId, param.uri);
        } else if (param.mediaMode == 6) {
            if (param.enabled) {
                code = MtcConf2.Mtc_Conf2StartCdn(param.confId);
            } else {
                code = MtcConf2.Mtc_Conf2StopCdn(param.confId);
            }
        } else if (param.mediaMode == 7) {
            if (param.enabled) {
                code = MtcConf2.Mtc_Conf2Command(param.confId, "MtcConfCmdReplayStartRecord", param.description);
            } else {
                code = MtcConf2.Mtc_Conf2Command(param.confId, "MtcConfCmdReplayStopRecord", param.description);
            }
        } else if (param.mediaMode == 9) {
            if (param.enabled) {
                code = MtcConf2.Mtc_Conf2Command(param.confId, "Mtc_ConfStartMediaRecord", param.description);
            } else {
                code = MtcConf2.Mtc_Conf2Command(param.confId, "Mtc_ConfStopMediaRecord", null);
            }
        } else if (param.mediaMode == 10) {
            code = MtcConf2.Mtc_Conf2SubscribeUserAudio(param.confId, param.userUri, param.enabled);
        } else if (param.mediaMode == 11) {
            // The screen user is set only after the screen capture source was set successfully;
            // disabling just clears the screen user with null.
            if (param.enabled) {
                code = MtcConf2.Mtc_Conf2SetScreenCapture(param.confId, param.uri);
                if (code == ZOK)
                    code = MtcConf2.Mtc_Conf2SetScreenUser(param.confId, param.userUri, "");
            } else {
                code = MtcConf2.Mtc_Conf2SetScreenUser(param.confId, null, "");
            }
        }
        return new ApiResult(code == ZOK);
    }

    /**
     * msg.resultCode is passed where the native call takes the conference. Config, network and
     * transport statistics are gathered with blanks stored as "". Each member with data is then
     * added as an object keyed by getUserId.
     */
    ApiResult getConfStatistics(ConfMessages.ConfMemberListMsg msg) {
        try {
            JSONObject object = new JSONObject();
            String config = MtcConf2.Mtc_Conf2GetStatistics(msg.resultCode, "MtcConfStsConfig", null);
            object.put("Config", TextUtils.isEmpty(config) ? "" : config);
            config = MtcConf2.Mtc_Conf2GetStatistics(msg.resultCode, "MtcConfStsNetwork", null);
            object.put("Network", TextUtils.isEmpty(config) ? "" : config);
            config = MtcConf2.Mtc_Conf2GetStatistics(msg.resultCode, "MtcConfStsTransport", null);
            object.put("Transport", TextUtils.isEmpty(config) ? "" : config);
            JSONArray array = new JSONArray();
            for (String uri : msg.memberUris) {
                String json = MtcConf2.Mtc_Conf2GetStatistics(msg.resultCode,
                        "MtcConfStsParticipant", uri);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject tempObject = new JSONObject();
                    tempObject.put(getUserId(uri), json);
                    array.put(tempObject);
                }
            }
            object.put("Participants", array);
            return new ApiResult(true, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // Even on a JSON error the call reports success, with an empty string in place of the
            // statistics.
            return new ApiResult(true, "");
        }
    }

    /**
     * Code 0 queries ongoing conferences using message, 1 queries by id using detail; other codes
     * keep ZFAILED.
     */
    ApiResult queryConf(ConfMessages.ConfErrorMsg msg) {
        int code = ZFAILED;
        if (msg.code == 0) {
            code = MtcConf2.Mtc_Conf2QueryGoing(nextCookie(), msg.message);
        } else if (msg.code == 1) {
            code = MtcConf2.Mtc_ConfQueryById(nextCookie(), 0, msg.detail);
        }
        return new ApiResult(code == ZOK, cookieCounter, 0);
    }

    ApiResult ackConf(String jsonStr) {
        // Acknowledges with a zero cookie, so no cookie is consumed or reported.
        int code = MtcConf2.Mtc_Conf2Ack(0L, jsonStr);
        return new ApiResult(code == ZOK);
    }

    ApiResult setRole(ConfMessages.ConfUpdateMsg msg) {
        int code = MtcConf2.Mtc_Conf2SetRoleX((int) msg.time, msg.confId, msg.state, msg.duration);
        return new ApiResult(code == Mtc.ZOK);
    }

    /**
     * Status 0 sends an invitation and 1 declines one with msg.value; both consume a cookie.
     */
    ApiResult inviteOrDeclineConf(ConfMessages.ConfMemberMsg msg) {
        int code = ZFAILED;
        if (msg.status == 0) {
            code = MtcConf2.Mtc_Conf2InviteX(nextCookie(), (int) msg.timestamp, msg.name);
        } else if (msg.status == 1) {
            code = MtcConf2.Mtc_ConfDeclineInviteX(nextCookie(), msg.value);
        }
        return new ApiResult(code == ZOK, cookieCounter, 0);
    }

    /**
     * Backed by a HashSet, so adding the same listener twice registers it once.
     */
    void addListener(NotificationListener listener) {
        if (listeners == null)
            listeners = new HashSet<>();
        listeners.add(listener);
    }

    void removeListener(NotificationListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Clearing the field after cancel(true) makes repeated calls harmless.
     */
    private void cancelLoginTimeout() {
        if (loginTimeoutFuture != null) {
            loginTimeoutFuture.cancel(true);
            loginTimeoutFuture = null;
        }
    }

    private void cancelPendingFuture() {
        if (pendingFuture != null) {
            pendingFuture.cancel(true);
            pendingFuture = null;
        }
    }

    void onNotification(String name, int cookie, String info) {
        if (listeners == null)
            return;
        // Volume-change notifications are kept out of the log; all others are logged with a null
        // info printed as "".
        if (!(TextUtils.equals(name, "MtcConfVolumeChangedNotification") ||
                TextUtils.equals(name, "MtcConf2VolumeChangedNotification"))) {
            Logger.info("MtcEngine", "name=%s mCookie:%d info=%s", name, cookie, info == null ? "" : info);
        }
        // A pending request that claims the cookie but has not finished leaves notification null,
        // so nothing is forwarded and the request stays registered.
        PendingRequest pendingRequest = findPending(name, cookie, info);
        MtcNotification notification = null;
        if (pendingRequest != null) {
            if (pendingRequest.matched) {
                notification = pendingRequest.result;
                removePending(pendingRequest);
            }
        } else {
            notification = MtcNotification.create(name, cookie, info);
            if (TextUtils.equals(name, "MtcCliServerLoginOkNotification")) {
                cancelLoginTimeout();
            } else if (TextUtils.equals(name, "MtcCliServerLoginDidFailNotification")) {
                // If account creation starts successfully, the method returns early. Listeners do
                // not see this failure and the timeout keeps running; the MtcUeCreate
                // notifications then continue the flow.
                if (57604 == notification.cliNotification.loginFailInfo.statusCode &&
                        accountParams != null && accountParams.recording) {
                    Logger.info(TAG, "自动创建账号");
                    int ret = MtcUe.Mtc_UeCreate(0, accountParams.confId, accountParams.state);
                    if (ret == ZOK) {
                        return;
                    }
                }
                // Any other login failure, or a failed creation call, stops the timeout and is
                // forwarded as is.
                cancelLoginTimeout();
            } else if (TextUtils.equals(name, "MtcCliServerDidLogoutNotification")) {
                cancelPendingFuture();
            } else if (TextUtils.equals(name, "MtcCliServerLogoutedNotification")) {
                Logger.info(TAG, "账号被强制登出");
            } else if (TextUtils.equals(name, "MtcUeCreateOkNotification")) {
                if (accountParams != null && accountParams.recording) {
                    Logger.info(TAG, "账号创建成功");
                    // Clearing accountParams after the retried login ensures account creation is
                    // attempted only once per stored parameters.
                    MtcCli.Mtc_CliLogin(1, "0.0.0.0");
                    accountParams = null;
                }
            } else if (TextUtils.equals(name, "MtcUeCreateDidFailNotification")) {
                if (accountParams != null && accountParams.recording) {
                    Logger.info(TAG, "账号创建失败");
                    // Listeners get a synthesized login failure with status 57604 instead of the
                    // creation failure, so they only ever see one outcome of the login.
                    notification = MtcNotification.create("MtcCliServerLoginDidFailNotification", cookie,
                            String.format(Locale.getDefault(), "{\"%s\":%d}", "MtcCliStatusCodeKey", 57604));
                    cancelLoginTimeout();
                    accountParams = null;
                }
            } else if (!TextUtils.equals(name, "MtcConfJoinOkNotification") && !TextUtils.equals(name,
                    "MtcConfJoinDidFailNotification")) {
                if (TextUtils.equals(name, "MtcImInfoDidReceiveNotification")) {
                    if (notification != null) {
                        final String imNotifyId = notification.imNotification.receivedInfo.label;
                        final long imNotifyTime = notification.imNotification.receivedInfo.msgId;
                        // The IM notification is acknowledged 200 ms later on the TaskRunner,
                        // using the received label and msgId.
                        TaskRunner.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MtcIm.Mtc_ImNotifyEnd(imNotifyId, imNotifyTime);
                            }
                        }, 200);
                    }
                } else if (TextUtils.equals(name, "MtcCallIncomingNotification")) {
                    // The call is alerted with 2002 when useAlternateAlert is set and with 2001
                    // otherwise.
                    if (useAlternateAlert)
                        MtcCall.Mtc_CallAlert((int) notification.callNotification.incomingInfo.callId, 0, 2002, false);
                    else
                        MtcCall.Mtc_CallAlert((int) notification.callNotification.incomingInfo.callId, 0, 2001, false);
                }
            }
        }
        if (notification != null) {
            // Goes through the singleton, which is this same instance, so each registered listener
            // gets the notification once.
            for (NotificationListener listener : SdkCoreEngine.getInstance().listeners)
                listener.onNotification(notification);
        }
    }

    private void removePending(PendingRequest pendingRequest) {
        if (pendingRequests != null)
            pendingRequests.remove(pendingRequest);
    }

    /**
     * match has side effects, because it advances the group refresh state, so the first request in
     * set order that claims the cookie is the one updated.
     */
    private PendingRequest findPending(String name, int cookie, String info) {
        if (pendingRequests == null || pendingRequests.isEmpty()) return null;
        PendingRequest retVal = null;
        for (PendingRequest pendingRequest : pendingRequests) {
            if (pendingRequest.match(cookie, name, info)) {
                retVal = pendingRequest;
                break;
            }
        }
        return retVal;
    }

    /**
     * With rawIds the value is returned unchanged; otherwise Mtc_UserFormUri is called with type
     * 3, falling back to the input when it returns empty.
     */
    protected String formatUri(String postfix) {
        if (rawIds) {
            return postfix;
        } else {
            String uri = MtcUser.Mtc_UserFormUri(3, postfix);
            if (TextUtils.isEmpty(uri))
                return postfix;
            else
                return uri;
        }
    }

    /**
     * Reverses formatUri: with rawIds the uri is returned as is; otherwise an empty id from
     * Mtc_UserGetId falls back to the uri.
     */
    protected String getUserId(String uri) {
        if (rawIds) {
            return uri;
        } else {
            String id = MtcUser.Mtc_UserGetId(uri);
            if (TextUtils.isEmpty(id))
                return uri;
            else
                return id;
        }
    }

    /**
     * Receives each notification onNotification forwards, including synthesized ones and finished
     * pending-request results.
     */
    interface NotificationListener {
        void onNotification(MtcNotification notification);
    }

    private static final class SingletonHolder {
        private static final SdkCoreEngine INSTANCE = new SdkCoreEngine();
    }
}
