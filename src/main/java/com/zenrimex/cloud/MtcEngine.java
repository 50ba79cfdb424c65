/*
 * Wraps a native communication client as a single shared engine that covers accounts, push,
 * messaging, files, calls, groups, two conference APIs and a call centre. Each public request
 * turns a JCParam object into one or more native calls. It returns a JCResult holding a success
 * flag and, for most requests, the cookie value that later notifications carry. The native layer
 * reports events through the static notified callback, which hands them to dealNotify. dealNotify
 * first offers each event to pending wrapped operations. Otherwise it builds a JCNotify, updates
 * the login and logout timers and the auto-create flow, and passes the notify to every registered
 * listener. initialize must succeed before the native calls are usable, and login and logout each
 * arm a timeout that a matching notification cancels.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallConstants;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcCc;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliConstants;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfConstants;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcFs;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcImConstants;
import com.cyvabex.cloud.lemon.MtcImDb;
import com.cyvabex.cloud.lemon.MtcPush;
import com.cyvabex.cloud.lemon.MtcSgw;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeConstants;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.lemon.MtcUserConstants;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.lemon.MtcVer;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the library's constant interfaces makes ZOK, ZFAILED, ZFALSE, ZINVALIDID and
 * ZMAXUINT usable without qualification throughout the class.
 */
class MtcEngine implements MtcConstants, MtcCliConstants, MtcCallConstants,
        MtcConfConstants, MtcUserConstants, MtcImConstants, MtcUeConstants,
        MtcGroupConstants, MtcConf2Constants {
    /**
     * Log tag used by log() for both the native logger and android.util.Log, so SDK user messages
     * share one tag.
     */
    static final String JCSDK = "JCSDK";
    static final String TAG = MtcEngine.class.getSimpleName();
    protected String server;
    protected String appkey;
    /**
     * Read by dealActive, which keeps the client awake while calls exist, and by the incoming-call
     * branch of dealNotify to pick the alert code.
     */
    protected boolean hasCalls = false;
    /**
     * When true, user ids are passed to the native layer unchanged, log() writes through the
     * native logger even before initialize, and conf2 screen sharing identifies the user by uid
     * instead of URI.
     */
    protected boolean mProxyMode = false;
    /**
     * Read only by dealActive, where it has the same effect as hasCalls: a live media channel
     * stops the client from being put to sleep.
     */
    protected boolean hasMediaChannel = false;
    /**
     * Together with mHasNet this decides in dealActive whether the client is woken. It starts
     * true, so the engine assumes it is active until told otherwise.
     */
    private boolean mForeground = true;
    /**
     * Set only after Mtc_CliInit succeeds and notify registration is done. It guards uninitialize
     * and selects the native logger in log().
     */
    private boolean mHasInit = false;
    /**
     * Shared request counter. genCookie and the inline ++mCookie calls both advance it, and many
     * methods return mCookie after the call so the caller can match the notification that echoes
     * the same value.
     */
    private int mCookie = 0;
    /**
     * Set false only when netChange reports network type -2. Any other reported type counts as
     * having a network.
     */
    private boolean mHasNet = true;
    private Context mContext;
    /**
     * Created lazily by addMtcNotifyListener. While it is null, dealNotify drops every event
     * before any other handling.
     */
    private Set<MtcNotifyListener> mMtcNotifyListeners;
    /**
     * Pending multi-step operations, currently registered only by fetchGroup. dealNotify offers
     * each event to these before normal dispatch.
     */
    private Set<MtcWrapOperation> mWrapOperations;
    /**
     * Kept from login so dealNotify can retry with account creation when autoCreate is set. It is
     * cleared once the create attempt succeeds or fails.
     */
    private JCParam.Login mLoginParam;
    /**
     * Single worker thread used only to time login and logout. Its tasks post their real work to
     * the client thread, so the engine state is not changed from this worker.
     */
    private ScheduledExecutorService mScheduledExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Non-null while a login timeout is pending. It is cancelled by stopLoginTimer on login
     * success, login failure, logout, or a new login.
     */
    private ScheduledFuture mLoginScheduled;
    private ScheduledFuture mLogoutScheduled;

    /**
     * Private so the holder's INSTANCE is the only instance.
     */
    private MtcEngine() {
    }

    /**
     * The holder class is loaded on the first call, so the engine is created lazily, and the JVM's
     * class initialization makes that creation happen once.
     */
    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }

    /**
     * Entry point for native events. initialize registers this class and the method name
     * "notified" with the library, so renaming or moving either breaks event delivery. forceLogout
     * and the login timeout also call it directly to produce events the library did not send.
     */
    private static int notified(String name, int cookie, String info) {
        // Routes through the singleton because native code calls this static method without an
        // instance.
        MtcEngine.getInstance().dealNotify(name, cookie, info);
        // The return value goes back to the native caller and does not depend on how dealNotify
        // handled the event.
        return 0;
    }

    /**
     * Pre-increments the shared counter and returns the new value. If the counter is 0, the first
     * call returns 1 and leaves mCookie at 1, so callers can return either value.
     */
    int genCookie() {
        mCookie++;
        return mCookie;
    }

    /**
     * Sets up the native client in a fixed order: ABI check, library loading, log and timer
     * config, profile directory, client init, then callback registration. Any failure returns
     * false and leaves mHasInit false.
     */
    JCResult initialize(JCParam.Init init) {
        // Stored before the support check because every later step and dealActive's callers rely
        // on this context.
        mContext = init.context;
        // Only armeabi-v7a and x86 devices pass; see isSupport.
        if (!isSupport()) {
            JCLog.error(TAG, "不支持");
            return new JCResult(false);
        }
        // Callers that already loaded the native libraries set needLoadLibrary false. Otherwise
        // zmf is loaded before mtc, and a link failure is reported as a false result instead of
        // crashing.
        if (init.needLoadLibrary) {
            try {
                System.loadLibrary("zmf");
                System.loadLibrary("mtc");
            } catch (java.lang.UnsatisfiedLinkError e) {
                JCLog.error(TAG, "链接错误");
                return new JCResult(false);
            }
        }
        // When no directory is given, the default comes from JCUtils and is written back into the
        // caller's Init object.
        if (TextUtils.isEmpty(init.sdkInfoDir)) {
            init.sdkInfoDir = JCUtils.getSdkInfoDir(mContext);
        }
        String packageName = mContext.getPackageName();
        MtcCliCfg.Mtc_CliCfgSetLogLevel(3);
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        // Logs go to "<sdkInfoDir>/log". The directory is created before it is handed to the
        // library, and mkdirs does nothing if it already exists.
        String logFileName = init.sdkInfoDir + "/log";
        File logPath = new File(logFileName);
        logPath.mkdirs();
        MtcCliCfg.Mtc_CliCfgSetLogDir(logFileName);
        MtcCliCfg.Mtc_CliCfgSetAppVer(JCUtils.getAppVersion(mContext));
        MtcCliCfg.Mtc_CliCfgSetContext(mContext);
        // Gives the native timer the context and package name before the client is initialized.
        ZpandTimer.init(mContext, packageName);
        // Account profiles live under "<sdkInfoDir>/profiles". Mtc_CliInit is pointed at this
        // directory, which is created first.
        String profiles = init.sdkInfoDir + "/profiles";
        (new File(profiles)).mkdirs();
        // Client init must follow all the MtcCliCfg settings above. If it fails, no callback is
        // registered and mHasInit stays false.
        if (MtcCli.Mtc_CliInit(profiles, null) != ZOK) {
            JCLog.error(TAG, "初始化错误");
            return new JCResult(false);
        }
        // JNI expects slash-separated class names, so "com.zenrimex.cloud.MtcEngine" becomes
        // "com/zenrimex/cloud/MtcEngine". The method name must match the static notified method.
        MtcCli.Mtc_CliSetJavaNotify(MtcEngine.class.getName().replace('.', '/'), "notified");
        mHasInit = true;
        return new JCResult(true);
    }

    /**
     * Destroys the client only if initialize succeeded and clears the flag, so a second call does
     * nothing.
     */
    void uninitialize() {
        if (mHasInit) {
            MtcCli.Mtc_CliDestroy();
            mHasInit = !mHasInit;
        }
    }

    /**
     * Only events with type 0 are handled. The new network type is forwarded to the client, then
     * dealActive re-evaluates wakeup. For example, newNetType -2 sets mHasNet false, and with no
     * calls or media channel the client is put to sleep.
     */
    void netChange(JCParam.Net param) {
        if (param.type != 0) {
            return;
        }
        MtcCli.Mtc_CliNetworkChanged(param.newNetType);
        mHasNet = param.newNetType != -2;
        MtcCli.Mtc_CliGetState();
        dealActive();
    }

    /**
     * Records the app's foreground state and immediately re-applies the wakeup policy in
     * dealActive.
     */
    void setForeground(boolean foreground) {
        mForeground = foreground;
        dealActive();
    }

    String getDeviceId() {
        return MtcCli.Mtc_CliGetDevId();
    }

    /**
     * Opens the account profile, applies the caller's database config between a client stop and
     * start, sets device info, and issues the login. A true result means only that the request was
     * accepted. The outcome arrives later as a login-ok or login-failed notification, and the
     * timer bounds the wait.
     */
    JCResult login(JCParam.Login login) {
        // Kept even when the account fails to open, so a later create notification can still see
        // autoCreate.
        mLoginParam = login;
        if (MtcCli.Mtc_CliOpen(login.account) == ZOK) {
            MtcCli.Mtc_CliStop();
            // Configuration is written while the client is stopped and takes effect on the
            // following start.
            login.setMtcDbConfig();
            MtcCli.Mtc_CliStart();
            MtcImDb.Mtc_ImDbSetAutoRecv(true);
            // Device details from android.os.Build, the library version and the default locale are
            // reported to the server before the login request.
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_sw_version", android.os.Build.VERSION.RELEASE);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_model", android.os.Build.MODEL);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.terminal_vendor", android.os.Build.MANUFACTURER);
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.client_version", MtcVer.Mtc_GetLemonVersion());
            MtcCli.Mtc_CliSetDevInfo("DeviceInfo.lang", Locale.getDefault().toString());
            MtcCallDb.Mtc_CallDbSetTtoRecv(false);
            MtcCallDb.Mtc_CallDbSetTtoSend(false);
            // The timer starts only when the login request is accepted. It fires after
            // login.timeout seconds unless dealNotify stops it first.
            if (ZOK == MtcCli.Mtc_CliLogin(1, null)) {
                startLoginTimer(login.timeout);
                return new JCResult(true);
            } else {
                JCLog.error(TAG, "调用登录接口失败");
            }
        } else {
            JCLog.error(TAG, "账号打开失败");
        }
        return new JCResult(false);
    }

    /**
     * Returns true on both paths. If the library refuses the logout request, forceLogout closes
     * the client and emits a logout notification straight away. Otherwise a timer forces the same
     * result if the server does not confirm in time.
     */
    JCResult logout(JCParam.Logout logout) {
        // Cancels any pending login timeout first, so a login timeout cannot fire after the user
        // has asked to log out.
        stopLoginTimer();
        if (MtcCli.Mtc_CliLogout() != ZOK) {
            forceLogout();
        } else {
            startLogoutTimer(logout.timeout);
        }
        return new JCResult(true);
    }

    /**
     * Builds a JSON array of lowercase user URIs and sends one status query. Empty ids are skipped
     * and invalid URIs are logged and dropped. For example, ids ["a", "", "b"] give at most two
     * entries, and if all are dropped "[]" is still sent.
     */
    JCResult queryUserStatus(JCParam.queryUserStatus parms) {
        mCookie++;
        boolean result;
        JSONArray uriJsonArray = new JSONArray();
        for (String userId : parms.userIdList) {
            if (!TextUtils.isEmpty(userId)) {
                String userUri = userIdToUserUri(userId);
                if (MtcUser.Mtc_UserIsValidUri(userUri))
                    uriJsonArray.put(userUri.toLowerCase());
                else
                    JCLog.error(TAG, "invalid user id:" + userId);
            }
        }
        // The cookie was advanced at the start of the method, so the returned value is the one the
        // status notification will carry.
        result = MtcBuddy.Mtc_BuddyQueryUsersStatus(mCookie, uriJsonArray.toString(), null) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Opens the account profile, points it at this engine's server and appkey, and starts the
     * client before the query. This lets it work without a prior login. The cookie is returned so
     * the caller can match the query's notification.
     */
    JCResult queryAccountX(JCParam.AuthCode parms) {
        if (MtcCli.Mtc_CliOpen(parms.account) == ZOK) {
            MtcUeDb.Mtc_UeDbSetNetwork(server);
            MtcUeDb.Mtc_UeDbSetAppKey(appkey);
            MtcCli.Mtc_CliStart();
            int cookie = genCookie();
            boolean ok = MtcUe.Mtc_UeQueryAccountX(cookie, parms.accountTypeS,
                    parms.account) == ZOK;
            return new JCResult(ok, cookie, 0);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * Follows the same open, configure and start sequence as queryAccountX. The delivery channel
     * is fixed to "sms", and the caller's expiry, retry count and templates are passed through.
     */
    JCResult requestAuthCodeX(JCParam.AuthCode parms) {
        if (MtcCli.Mtc_CliOpen(parms.account) == ZOK) {
            MtcUeDb.Mtc_UeDbSetNetwork(server);
            MtcUeDb.Mtc_UeDbSetAppKey(appkey);
            MtcCli.Mtc_CliStart();
            int cookie = genCookie();
            boolean ok = MtcUe.Mtc_UeRequestAuthCodeX(parms.type, cookie,
                    parms.accountTypeS, parms.account, parms.expireTime, parms.retryCount,
                    "sms", parms.templates) == ZOK;
            return new JCResult(ok, cookie, 0);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * Creates the account with a previously requested auth code. It opens and configures the
     * profile the same way as requestAuthCodeX.
     */
    JCResult registerAccountX(JCParam.Register parms) {
        if (MtcCli.Mtc_CliOpen(parms.account) == ZOK) {
            MtcUeDb.Mtc_UeDbSetNetwork(server);
            MtcUeDb.Mtc_UeDbSetAppKey(appkey);
            MtcCli.Mtc_CliStart();
            int cookie = genCookie();
            boolean ok = MtcUe.Mtc_UeCreateWithAuthCodeX(cookie, parms.authCode,
                    parms.accountTypeS, parms.account, parms.password) == ZOK;
            return new JCResult(ok, cookie, 0);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * Unlike the X-variant queries it does not open a profile or start the client, so it acts on
     * whatever client state is current.
     */
    JCResult resetPasswordX(JCParam.ResetPassword parms) {
        int cookie = genCookie();
        boolean ok = MtcUe.Mtc_UeResetPasswordX(cookie, parms.authCode,
                parms.password, parms.accountTypeS, parms.account) == ZOK;
        return new JCResult(ok, cookie, 0);
    }

    /**
     * Acts on the client's current account; only the old and new passwords are passed.
     */
    JCResult changePasswrod(JCParam.changePassword parms) {
        int cookie = genCookie();
        boolean ok = MtcUe.Mtc_UeChangePassword(cookie, parms.oldPassword,
                parms.rnewPassword) == ZOK;
        return new JCResult(ok, cookie, 0);
    }

    /**
     * Opens, configures and starts the profile like queryAccountX, then asks for the password
     * using the auth code.
     */
    JCResult fetchPasswordX(JCParam.FetchPassword parms) {
        if (MtcCli.Mtc_CliOpen(parms.account) == ZOK) {
            MtcUeDb.Mtc_UeDbSetNetwork(server);
            MtcUeDb.Mtc_UeDbSetAppKey(appkey);
            MtcCli.Mtc_CliStart();
            int cookie = genCookie();
            boolean ok = MtcUe.Mtc_UeFetchPasswordX(cookie, parms.authCode,
                    parms.accountTypeS, parms.account) == ZOK;
            return new JCResult(ok, cookie, 0);
        } else {
            return new JCResult(false);
        }
    }

    /**
     * Sends the key and value under a fresh cookie. The stored outcome arrives as a notification
     * with that cookie.
     */
    JCResult setAccountProperty(JCParam.AccountProperty parms) {
        int cookie = genCookie();
        boolean ok = MtcUe.Mtc_UeSetProperty(cookie,
                parms.key, parms.value) == ZOK;
        return new JCResult(ok, cookie, 0);
    }

    /**
     * The property value comes back in a notification, not in this result, so callers keep the
     * returned cookie to match it.
     */
    JCResult getAccountProperty(JCParam.AccountProperty parms) {
        int cookie = genCookie();
        boolean ok = MtcUe.Mtc_UeGetProperty(cookie, parms.key) == ZOK;
        return new JCResult(ok, cookie, 0);
    }

    /**
     * Passes the caller's push data string to the client as-is. No cookie is involved.
     */
    JCResult addPushInfo(JCParam.Push parms) {
        boolean ok = MtcCli.Mtc_CliSetPushParm(parms.data) == ZOK;
        return new JCResult(ok);
    }

    /**
     * Does not advance the counter, so the returned cookie is just its current value.
     */
    JCResult updatePushInfo(String token, String cert, String key, int platform) {
        boolean ok = MtcPush.Mtc_PushUpdate(platform, cert, key, token) == ZOK;
        return new JCResult(ok, mCookie, 0);
    }

    /**
     * Pre-increments the counter inside the call, so the native request gets a fresh cookie. The
     * result does not report it.
     */
    JCResult checkin(String uids) {
        boolean ok = MtcPush.Mtc_PushCheckIn(++mCookie, uids) == ZOK;
        return new JCResult(ok);
    }

    JCResult checkout(String uids) {
        boolean ok = MtcPush.Mtc_PushCheckOut(++mCookie, uids) == ZOK;
        return new JCResult(ok);
    }

    /**
     * Turns integrated push on or off by setting the public parameter to "1" or "0".
     */
    JCResult openNewPush(JCParam.Push parms) {
        int result;
        if (parms.enable) {
            result = MtcCli.Mtc_CliSetPublicParam("Notify.IntegratedPush", "1");
        } else {
            result = MtcCli.Mtc_CliSetPublicParam("Notify.IntegratedPush", "0");
        }
        return new JCResult(result == ZOK);
    }

    /**
     * Sends an IM to a group or a single user and returns the cookie used. A non-empty groupId
     * wins and is sent as given. Otherwise userId is converted to a URI. If building the extra
     * JSON throws, result stays ZFAILED and the result is false.
     */
    JCResult sendMessage(JCParam.Message message) {
        int result = ZFAILED;
        String userUri;
        if (!TextUtils.isEmpty(message.groupId)) {
            userUri = message.groupId;
        } else {
            userUri = userIdToUserUri(message.userId);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcImDisplayNameKey", message.displayName);
            jsonObject.put("MtcImUserDataKey", message.messageInfo);
            result = MtcIm.Mtc_ImSendInfo(++mCookie, userUri, message.messageType,
                    message.messageContent, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * Asks the IM module for a full refresh, with null and -1 as arguments. Fetched messages
     * arrive as notifications carrying the returned cookie.
     */
    JCResult fetchMessage(JCParam.MessageFetch message) {
        boolean ok = MtcIm.Mtc_ImRefresh(++mCookie, null, -1) == ZOK;
        return new JCResult(ok, mCookie, 0);
    }

    /**
     * Type 0 uploads and type 1 downloads. Both return a session id, and success means that id is
     * not ZINVALIDID; the id is placed in the result so a later cancel can pass it as sessId. Type
     * 2 cancels by session id and is checked against ZOK.
     */
    JCResult dealFile(JCParam.FileDeal param) {
        int result = ZFALSE;
        if (param.type == 0) {
            result = MtcFs2.Mtc_Fs2Upload(++mCookie, "file", param.path, param.expireTime);
            return new JCResult(result != ZINVALIDID, mCookie, result);
        } else if (param.type == 1) {
            result = MtcFs2.Mtc_Fs2Download(++mCookie, param.uri, param.path, 0);
            return new JCResult(result != ZINVALIDID, mCookie, result);
        } else if (param.type == 2) {
            result = MtcFs.Mtc_FsCancel(param.sessId);
        }
        return new JCResult(result == ZOK);
    }

    /**
     * Places an outgoing call with video flag, display name and user data packed as JSON.
     * Mtc_CallJ returns the call id, with ZMAXUINT meaning failure. On success the result carries
     * the id and the call name looked up from it.
     */
    JCResult call(JCParam.Call call) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MtcCallInfoHasVideoKey", call.video);
            jsonObject.put("MtcCallInfoDisplayNameKey", call.displayName);
            jsonObject.put("MtcCallInfoUserDataKey", call.extraParam);
            int callId = MtcCall.Mtc_CallJ(userIdToUserUri(call.userId),
                    0, jsonObject.toString());
            if (callId != ZMAXUINT) {
                return new JCResult(true, callId, MtcCall.Mtc_CallGetName(callId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Call ids and reasons are held as longs in the params but narrowed to int for the native API.
     */
    JCResult term(JCParam.Term term) {
        if (MtcCall.Mtc_CallTerm((int) term.callId, (int) term.reason, term.desc) == ZOK) {
            return new JCResult(true);
        }
        return new JCResult(false);
    }

    /**
     * The call is answered with the fixed arguments 0 and true, and the caller's video flag.
     */
    JCResult answer(JCParam.Answer answer) {
        if (MtcCall.Mtc_CallAnswer((int) answer.callId, 0, true, answer.video) == ZOK) {
            return new JCResult(true);
        }
        return new JCResult(false);
    }

    /**
     * Chooses a media action by type: 0 camera attach or detach, 1 microphone mute, 2 speaker
     * mute, 3 mixed voice, 4 video send direction, 5 call recording, 6 video recording. Any other
     * type leaves result at ZFAILED, so the result is false.
     */
    JCResult callMedia(JCParam.CallMedia param) {
        int result = ZFAILED;
        if (param.type == 0) {
            if (param.enable) {
                result = MtcCall.Mtc_CallCameraAttach((int) param.callId, param.optionalValue);
            } else {
                result = MtcCall.Mtc_CallCameraDetach((int) param.callId);
            }
        } else if (param.type == 1) {
            result = MtcCall.Mtc_CallSetMicMute((int) param.callId, param.enable);
        } else if (param.type == 3) {
            result = MtcCall.Mtc_CallSetMixVoice((int) param.callId, param.enable);
        } else if (param.type == 2) {
            result = MtcCall.Mtc_CallSetSpkMute((int) param.callId, param.enable);
        } else if (param.type == 4) {
            // video send direction: on / off
            result = MtcCall.Mtc_CallVideoSetSend((int) param.callId,
                    param.enable ? 1852992876 : 1668245094);
        } else if (param.type == 5) {
            // Recording uses optionalValue as its file argument. Stopping needs only the call id.
            if (param.enable)
                result = MtcCall.Mtc_CallRecCallStart((int) param.callId, param.optionalValue, (short) 2);
            else
                result = MtcCall.Mtc_CallRecCallStop((int) param.callId);
        } else if (param.type == 6) {
            // Both video recording directions share these file, quality, fill and frame-rate
            // settings. Only the record option differs: 3 for received video and 2 for sent video.
            try {
                JSONObject listaddjson = new JSONObject();
                listaddjson.put("MtcMediaFileTypeKey", 12);
                listaddjson.put("MtcMediaVideoQualityKey", 2);
                listaddjson.put("MtcMediaVideoFillModeKey", 0);
                listaddjson.put("MtcMediaVideoFrameRateKey", 30);
                if (param.remote) {
                    listaddjson.put("MtcMediaVideoRecordOptionKey", 3);
                    if (param.enable)
                        result = MtcCall.Mtc_CallRecRecvVideoStart((int) param.callId,
                                param.optionalValue, param.videoRecordWidth,
                                param.videoRecordHeight, listaddjson.toString());
                    else
                        result = MtcCall.Mtc_CallRecRecvVideoStop((int) param.callId);
                } else {
                    listaddjson.put("MtcMediaVideoRecordOptionKey", 2);
                    if (param.enable)
                        result = MtcCall.Mtc_CallRecSendVideoStart((int) param.callId,
                                param.optionalValue, param.videoRecordWidth,
                                param.videoRecordHeight, listaddjson.toString());
                    else
                        result = MtcCall.Mtc_CallRecSendVideoStop((int) param.callId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JCResult(result == ZOK);
    }

    /**
     * Sends stream data on the call with the caller's message type and content. The true argument
     * is fixed.
     */
    JCResult callStreamData(JCParam.CallMessage param) {
        boolean result = MtcCall.Mtc_CallSendStreamData((int) param.callId, true,
                param.messageType, param.content) == ZOK;
        return new JCResult(result);
    }

    /**
     * Sends the content as call info on the given call.
     */
    JCResult callMessage(JCParam.CallMessage param) {
        boolean result = MtcCall.Mtc_CallInfo((int) param.callId, param.content) == ZOK;
        return new JCResult(result);
    }

    /**
     * The param is not read. This only asks the call extension module for missed calls, which
     * arrive as notifications.
     */
    JCResult fetchCalls(JCParam.CallFetch param) {
        boolean result = MtcCallExt.Mtc_CallQueryMissed() == ZOK;
        return new JCResult(result);
    }

    /**
     * Collects audio, video and MPT statistics into one JSON object. A null or empty value becomes
     * "", so all three keys are present. The result is true even when building fails, with "" as
     * the payload.
     */
    JCResult callStatistics(JCParam.CallStatistics param) {
        try {
            JSONObject json = new JSONObject();
            String audioStatistics = MtcCall.Mtc_CallGetAudioStat((int) param.callId);
            json.put("Audio", TextUtils.isEmpty(audioStatistics) ? "" : audioStatistics);
            String videoStatistics = MtcCall.Mtc_CallGetVideoStat((int) param.callId);
            json.put("Video", TextUtils.isEmpty(videoStatistics) ? "" : videoStatistics);
            String mpt = MtcCall.Mtc_CallGetMptStat((int) param.callId);
            json.put("Mtp", TextUtils.isEmpty(mpt) ? "" : mpt);
            return new JCResult(true, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JCResult(true, "");
    }

    /**
     * Refreshes groups changed since updateTime. When a specific group is requested and accepted,
     * a wrap operation keyed by this cookie is registered. dealNotify then feeds it matching
     * events and delivers only its final notify once it reports finish.
     */
    JCResult fetchGroup(JCParam.GroupFetch groupFetchParms) {
        int result = MtcGroup.Mtc_GroupRefresh(++mCookie, groupFetchParms.groupId,
                groupFetchParms.updateTime);
        if (!TextUtils.isEmpty(groupFetchParms.groupId)
                && result == ZOK) {
            MtcWrapOperation wrapParms = new MtcWrapOperation();
            wrapParms.groupFetchParms = groupFetchParms;
            wrapParms.cookie = mCookie;
            wrapParms.type = 0;
            addWrapOperation(wrapParms);
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * Creates a group with PropertyControl 2 and one relation object per member, holding URI,
     * relation type, display name and tag. An empty member list sends "[]". A JSON error leaves
     * result at ZFAILED but the advanced cookie is still returned.
     */
    JCResult createGroup(JCParam.GroupCreate groupCreateParms) {
        int result = ZFAILED;
        mCookie++;
        JSONObject propertyinfo = new JSONObject();
        try {
            propertyinfo.put("PropertyControl", 2);
            JSONArray relationArray = new JSONArray();
            for (JCParam.GroupCreateMember groupMember : groupCreateParms.members) {
                JSONObject relationinfo = new JSONObject();
                relationinfo.put("UserUri", (userIdToUserUri(groupMember.userId)));
                relationinfo.put("RelationType", groupMember.memberType);
                relationinfo.put("DisplayName", groupMember.displayName);
                relationinfo.put("Tag", groupMember.tag);
                relationArray.put(relationinfo);
            }
            result = MtcGroup.Mtc_GroupCreate(mCookie, 0, groupCreateParms.groupName,
                    propertyinfo.toString(), relationArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * Sends the new name with PropertyControl 2 as the group's property JSON under a fresh cookie.
     */
    JCResult updateGroup(JCParam.GroupUpdate groupUpdateParms) {
        int result = ZFAILED;
        mCookie++;
        JSONObject propertyinfo = new JSONObject();
        try {
            propertyinfo.put("Name", groupUpdateParms.groupName);
            propertyinfo.put("PropertyControl", 2);
            result = MtcGroup.Mtc_GroupSetProperties(mCookie, groupUpdateParms.groupId,
                    propertyinfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * Removes the whole group. The result carries the cookie so the caller can match the removal
     * notification.
     */
    JCResult dissolveGroup(JCParam.GroupDissolve groupDissolveParms) {
        boolean result = MtcGroup.Mtc_GroupRemove(++mCookie,
                groupDissolveParms.groupId) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Removes one member relation, with userId converted to a URI first, so passing the current
     * user's id leaves the group.
     */
    JCResult leaveGroup(JCParam.GroupLeave parms) {
        String userUri = userIdToUserUri(parms.userId);
        boolean result = MtcGroup.Mtc_GroupRemoveRelation(++mCookie,
                parms.groupId, userUri) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Updates the caller's relation entry: member type, display name and tag, keyed by the
     * converted user URI.
     */
    JCResult updateSelf(JCParam.GroupUpdateSelf parms) {
        String userUri = userIdToUserUri(parms.userId);

        boolean result = MtcGroup.Mtc_GroupUpdateRelation(++mCookie,
                parms.groupId, parms.memberType, userUri, parms.displayName,
                parms.tag) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Sorts the member changes into three lists sent in one request. dealType 1 removes and needs
     * only a URI, dealType 0 adds, and any other value updates. For example, add A, remove B and
     * type 2 on C produce ListToAdd [A object], ListToRemove [B uri] and ListToUpdate [C object].
     */
    JCResult dealGroupMembers(JCParam.GroupDealMembers parms) {
        int result = ZFAILED;
        ++mCookie;
        try {
            JSONArray addRelationArray = new JSONArray();
            JSONArray updateRelationArray = new JSONArray();
            JSONArray removeRelationArray = new JSONArray();
            for (JCParam.GroupDealMember member : parms.dealMembers) {
                if (member.dealType == 1) {
                    removeRelationArray.put(userIdToUserUri(member.userId));
                } else {
                    JSONObject relationinfo = new JSONObject();
                    relationinfo.put("UserUri", userIdToUserUri(member.userId));
                    relationinfo.put("RelationType", member.memberType);
                    relationinfo.put("DisplayName", member.displayName);
                    relationinfo.put("Tag", member.tag);
                    if (member.dealType == 0) {
                        addRelationArray.put(relationinfo);
                    } else {
                        updateRelationArray.put(relationinfo);
                    }
                }
            }
            JSONObject relationsObject = new JSONObject();
            relationsObject.put("ListToAdd", addRelationArray);
            relationsObject.put("ListToRemove", removeRelationArray);
            relationsObject.put("ListToUpdate", updateRelationArray);
            result = MtcGroup.Mtc_GroupSetRelations(mCookie, parms.groupId,
                    relationsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * Type 0 logs at info level and type 1 at error level. Other types log nothing but still
     * return true.
     */
    JCResult log(JCParam.Log parms) {
        if (parms.type == 0) {
            // The native logger is used once the library is initialized or in proxy mode. Before
            // that, messages go to android.util.Log.
            if (mHasInit || mProxyMode) {
                MtcUtil.Mtc_AnyLogInfoStr(JCSDK, parms.log);
            } else {
                Log.i(JCSDK, parms.log);
            }
        } else if (parms.type == 1) {
            if (mHasInit || mProxyMode) {
                MtcUtil.Mtc_AnyLogErrStr(JCSDK, parms.log);
            } else {
                Log.e(JCSDK, parms.log);
            }
        }
        return new JCResult(true);
    }

    /**
     * Asks for the room details of channelId. The room info returns in a notification carrying the
     * returned cookie.
     */
    JCResult queryConf(JCParam.ConfQuery confQueryParams) {
        boolean result = MtcConf.Mtc_ConfQueryRoom(
                0, confQueryParams.channelId, ++mCookie) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * The state starts at 3, with 8 added for local audio and 4 for local video. For example,
     * audio only gives 11 and audio with video gives 15. The returned value is the conference id,
     * and ZMAXUINT means failure.
     */
    JCResult joinConf(JCParam.ConfJoin confJoinParms) {
        int conf_state = 3;
        if (confJoinParms.localAudio)
            conf_state |= 8;
        if (confJoinParms.localVideo)
            conf_state |= 4;
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("MtcConfStateKey", conf_state);

            int result;
            // URI mode joins an existing conference by URI, passing the password and flags 7 as
            // positional arguments. The room path sends capacity, resolution and the optional
            // settings inside the JSON instead.
            if (confJoinParms.joinUriMode) {
                jsonobject.put("MtcConfDisplayNameKey", confJoinParms.displayName);
                result = MtcConf.Mtc_ConfJoin(confJoinParms.channelId, genCookie(),
                        confJoinParms.password,
                        7, jsonobject.toString());
            } else {
                jsonobject.put("MtcConfCapacityKey", confJoinParms.capacity);
                // Webcasting URI and password are added only when non-empty, and smooth mode only
                // when true, so absent options are omitted rather than sent as empty.
                if (!TextUtils.isEmpty(confJoinParms.webCastingUri)) {
                    jsonobject.put("MtcConfWebCastingUriKey", confJoinParms.webCastingUri);
                }
                if (!TextUtils.isEmpty(confJoinParms.password)) {
                    jsonobject.put("MtcConfPasswordKey", confJoinParms.password);
                }

                jsonobject.put("MtcConfQualityGradeKey", confJoinParms.maxResolution);
                if (confJoinParms.smoothMode) {
                    jsonobject.put("MtcConfSmoothModeKey", true);
                }
                result = MtcConf.Mtc_ConfJoinRoom(confJoinParms.regionId,
                        confJoinParms.channelId,
                        ++mCookie,
                        confJoinParms.displayName,
                        true,
                        jsonobject.toString());
            }
            if (result != ZMAXUINT)
                return new JCResult(true, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Joins by conference URI with flags 7 combined with the caller's role bits, for example role
     * 8 gives 15. The conference id is returned unless it is ZMAXUINT.
     */
    JCResult joinConfEx(JCParam.ConfJoinEx param) {
        int result = MtcConf.Mtc_ConfJoinEx(param.confUri, ++mCookie, param.displayName,
                7 | param.role, "");
        if (result != ZMAXUINT)
            return new JCResult(true, result);
        return new JCResult(false);
    }

    /**
     * Type 0 leaves the conference and type 1 cancels a reservation for it. Other types return
     * false.
     */
    JCResult leaveConf(JCParam.ConfLeave param) {
        int result = ZFAILED;
        if (param.type == 0) {
            result = MtcConf.Mtc_ConfLeave(param.confId);
        } else if (param.type == 1) {
            result = MtcConf.Mtc_ConfCancelReservation(0, param.confId);
        }
        return new JCResult(result == ZOK);
    }

    /**
     * A message with a target user is sent as text when type contains the quoted word "text",
     * otherwise as typed data, and is never sent as bypass data. A broadcast whose content is
     * longer than 4096 characters is sent as bypass data whatever its type. For example, a
     * 5000-character broadcast text goes as bypass data.
     */
    JCResult sendConfMessage(JCParam.ConfMessage param) {
        int result = ZFAILED;
        if (!TextUtils.isEmpty(param.toUserID)) {
            String userUri = userIdToUserUri(param.toUserID);
            if (param.type.contains("\"text\"")) {
                result = MtcConf.Mtc_ConfSendText(param.confId, userUri, param.content);
            } else {
                result = MtcConf.Mtc_ConfSendData(param.confId, userUri, param.type,
                        param.content);
            }
        } else {
            if (param.content.length() > 4096) {
                result = MtcConf.Mtc_ConfSendBypassData(param.confId, param.type, param.content);
            } else {
                if (param.type.contains("\"text\"")) {
                    result = MtcConf.Mtc_ConfSendText(param.confId, null, param.content);
                } else {
                    result = MtcConf.Mtc_ConfSendData(param.confId, null, param.type,
                            param.content);
                }
            }
        }
        return new JCResult(result == ZOK);
    }

    /**
     * The command name is prefixed, so name "Foo" is sent as "MtcConfCmdFoo" with the caller's
     * parameter string.
     */
    JCResult confSendCmd(JCParam.ConfCommand param) {
        int result = ZFAILED;
        result = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmd" + param.name,
                param.param);
        return new JCResult(result == ZOK);
    }

    /**
     * Chooses by type: 0, 1 and 2 start or stop sending with stream values 1, 2 and 3; 3 requests
     * a user's video; 4 sets the capture device; 5 subscribes to audio; 6 toggles CDN; 7 toggles
     * replay recording; 8 toggles screen sharing. Unknown types leave ZFALSE, which does not match
     * ZOK.
     */
    JCResult confMedia(JCParam.ConfMedia param) {
        int result = ZFALSE;
        if (param.type == 2) {
            if (param.on) {
                result = MtcConf.Mtc_ConfStartSend(param.confId, 3);
            } else {
                result = MtcConf.Mtc_ConfStopSend(param.confId, 3);
            }
        } else if (param.type == 0) {
            if (param.on) {
                result = MtcConf.Mtc_ConfStartSend(param.confId, 1);
            } else {
                result = MtcConf.Mtc_ConfStopSend(param.confId, 1);
            }
        } else if (param.type == 1) {
            if (param.on) {
                result = MtcConf.Mtc_ConfStartSend(param.confId, 2);
            } else {
                result = MtcConf.Mtc_ConfStopSend(param.confId, 2);
            }
        } else if (param.type == 5) {
            result = MtcConf.Mtc_ConfSubscribeAudio(param.confId, param.on);
        } else if (param.type == 3) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcConfUserUriKey", param.uri);
                jsonObject.put("MtcConfPictureSizeKey", param.pictureSize);
                jsonObject.put("MtcConfFrameRateKey", param.frameRate);
                result = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdRequestVideo", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param.type == 4) {
            result = MtcConf.Mtc_ConfSetVideoCapture(param.confId, param.camera);
        } else if (param.type == 6) {
            if (param.on) {
                result = MtcConf.Mtc_ConfStartCdn(param.confId);
            } else {
                result = MtcConf.Mtc_ConfStopCdn(param.confId);
            }
        } else if (param.type == 7) {
            if (param.on) {
                result = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdReplayStartRecord", param.recordParam);
            } else {
                result = MtcConf.Mtc_ConfCommand(param.confId, "MtcConfCmdReplayStopRecord", param.recordParam);
            }
        } else if (param.type == 8) {
            // Screen sharing claims the screen user with the local URI only after the capture is
            // set successfully. Turning it off clears the screen user with null.
            if (param.on) {
                result = MtcConf.Mtc_ConfSetScreenCapture(param.confId, param.camera);
                if (result == ZOK) {
                    result = MtcConf.Mtc_ConfSetScreenUser(param.confId, MtcUe.Mtc_UeGetUri(), "");
                }
            } else {
                result = MtcConf.Mtc_ConfSetScreenUser(param.confId, null, "");
            }
        }
        return new JCResult(result == ZOK);
    }

    /**
     * Gathers config, network and transport statistics, plus one entry per participant keyed by
     * the user id as given. Participants with empty statistics are left out of the array.
     */
    JCResult confStatistics(JCParam.ConfStatistics param) {
        try {
            JSONObject jsonObject = new JSONObject();
            String config = MtcConf.Mtc_ConfGetStatistics(param.confId,
                    "MtcConfStsConfig", null);
            jsonObject.put("Config", TextUtils.isEmpty(config) ? "" : config);
            String network = MtcConf.Mtc_ConfGetStatistics(param.confId,
                    "MtcConfStsNetwork", null);
            jsonObject.put("Network", TextUtils.isEmpty(network) ? "" : network);
            String transport = MtcConf.Mtc_ConfGetStatistics(param.confId,
                    "MtcConfStsTransport", null);
            jsonObject.put("Transport", TextUtils.isEmpty(transport) ? "" : transport);
            JSONArray participants = new JSONArray();
            for (String userId : param.parts) {
                String part = MtcConf.Mtc_ConfGetStatistics(param.confId,
                        "MtcConfStsParticipant", userIdToUserUri(userId));
                if (!TextUtils.isEmpty(part)) {
                    JSONObject jsonPart = new JSONObject();
                    jsonPart.put(userId, part);
                    participants.put(jsonPart);
                }
            }
            jsonObject.put("Participants", participants);
            return new JCResult(true, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(true, "");
    }

    /**
     * Copies each map entry into one JSON object stored under MtcConfDataKey. An entry that fails
     * to insert is skipped and the rest are still sent. The result carries cookie 0 because this
     * call uses none.
     */
    JCResult confUpdateCustomProperty(JCParam.ConfCustomProperty confCustomProperty) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : confCustomProperty.mapCustomProperty.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        boolean result = MtcConf.Mtc_ConfSetProp(confCustomProperty.confId, "MtcConfDataKey",
                jsonObject.toString()) == ZOK;
        return new JCResult(result, 0, 0);
    }

    /**
     * Invites a SIP user into the channel, with the channel number converted to a string. Empty
     * optional fields are sent as null rather than as empty strings.
     */
    JCResult confInviteSipUser(JCParam.ConfInviteSipUser confInviteSipUser) {
        boolean result = false;
        ++mCookie;
        result = MtcSgw.Mtc_SgwDeliSipInviteX(mCookie, String.valueOf(confInviteSipUser.channelNumber),
                confInviteSipUser.password, confInviteSipUser.userId,
                TextUtils.isEmpty(confInviteSipUser.callerNum) ?
                        null : confInviteSipUser.callerNum,
                TextUtils.isEmpty(confInviteSipUser.coreNetId) ?
                        null : confInviteSipUser.coreNetId,
                TextUtils.isEmpty(confInviteSipUser.param) ?
                        null : confInviteSipUser.param) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Creates a call-centre session with a fixed capacity of 16 and view mode 1. If the JSON
     * cannot be built, the request still goes out with whatever fields were added.
     */
    JCResult callCenterCreate(JCParam.CallCenterCreate param) {
        boolean result = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcConfCapacityKey", 16);
            jsonObject.put("MtcConfViewModeKey", 1);
            jsonObject.put("MtcConfQualityGradeKey", param.maxResolution);
            jsonObject.put("MtcConfDisplayNameKey", param.displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ++mCookie;
        result = MtcCc.Mtc_CcCreate(mCookie, param.callNumber, true,
                param.serialNumber, jsonObject.toString()) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Queries the waiting count with empty arguments. The count arrives by notification, not in
     * this result.
     */
    JCResult callCenterQueryWaitCount() {
        return new JCResult(MtcCc.Mtc_CcGetWaitCount("", "") == ZOK);
    }

    /**
     * Advances the counter but does not return it, so the caller cannot match the check-in
     * notification by cookie.
     */
    JCResult callCenterCheckIn(JCParam.CallCenterCheckIn param) {
        boolean result = false;
        result = MtcCc.Mtc_CcCheckIn(++mCookie, "",
                param.groupId, 0) == ZOK;
        return new JCResult(result);
    }

    /**
     * Unlike check-in, this returns the advanced cookie.
     */
    JCResult callCenterCheckOut() {
        return new JCResult(MtcCc.Mtc_CcCheckOut(++mCookie) == ZOK, mCookie, 0);
    }

    /**
     * Sends a keep-alive under a fresh cookie with empty and zero arguments. Only acceptance is
     * reported.
     */
    JCResult callCenterKeepAlive() {
        return new JCResult(MtcCc.Mtc_CcKeepAlive(++mCookie, "", "",
                0, 0) == ZOK);
    }

    /**
     * Uses the caller's cookie instead of the shared counter, so the reply can be tied to an
     * earlier call-centre event.
     */
    JCResult callCenterApply(JCParam.CallCenterApply param) {
        return new JCResult(MtcCc.Mtc_CcApply(param.cookie, param.type) == ZOK);
    }

    /**
     * Builds the same state bits as joinConf, then adds options only when set. The role is skipped
     * when -1, maxSender only when positive, and the string fields only when non-empty. Type 0
     * starts a new conference and any other type joins. The returned conference id is checked
     * against ZMAXUINT.
     */
    JCResult conf2Join(JCParam.Conf2Join confJoinParms) {
        int conf_state = 3;
        if (confJoinParms.localAudio)
            conf_state |= 8;
        if (confJoinParms.localVideo)
            conf_state |= 4;
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("MtcConfStateKey", conf_state);
            jsonobject.put("MtcConfPasswordKey", confJoinParms.password);
            if (confJoinParms.role != -1) {
                jsonobject.put("MtcConfRoleKey", confJoinParms.role);
            }
            if (!TextUtils.isEmpty(confJoinParms.confUuid)) {
                jsonobject.put("confUuid", confJoinParms.confUuid);
            }
            if (!TextUtils.isEmpty(confJoinParms.partExpand)) {
                jsonobject.put("memberExpand", confJoinParms.partExpand);
            }
            if (!TextUtils.isEmpty(confJoinParms.confExpand)) {
                jsonobject.put("confExpand", confJoinParms.confExpand);
            }
            if (confJoinParms.maxSender > 0) {
                jsonobject.put("MtcConfMaxSenderKey", confJoinParms.maxSender);
            }
            jsonobject.put("MtcConfVideoSquareKey", confJoinParms.videoSquare);
            jsonobject.put("MtcConfSmoothModeKey", confJoinParms.smoothMode);
            jsonobject.put("MtcConfQualityGradeKey", confJoinParms.maxResolution);
            jsonobject.put("MtcConfCapacityKey", confJoinParms.capacity);
            if (!TextUtils.isEmpty(confJoinParms.webCastingUri)) {
                jsonobject.put("MtcConfWebCastingUriKey", confJoinParms.webCastingUri);
            }
            JSONObject confMoreInfoObj = null;

            // confMoreInfo must be a JSON object string. Invalid text throws JSONException and the
            // whole join returns false. A non-empty title is merged into it, and the object is
            // sent only if it ends up with at least one key.
            if (!TextUtils.isEmpty(confJoinParms.confMoreInfo)) {
                confMoreInfoObj = new JSONObject(confJoinParms.confMoreInfo);
            } else {
                confMoreInfoObj = new JSONObject();
            }
            if (!TextUtils.isEmpty(confJoinParms.title)) {
                confMoreInfoObj.put("title", confJoinParms.title);
            }
            if (confMoreInfoObj.length() > 0)
                jsonobject.put("confMoreInfo", confMoreInfoObj.toString());
            if (confJoinParms.confCloseWhenAlone) {
                jsonobject.put("MtcConfCloseWhenAloneKey", confJoinParms.confCloseWhenAlone);
            }
            int result;
            if (confJoinParms.type == 0) {
                result = MtcConf2.Mtc_Conf2Start(confJoinParms.regionId,
                        confJoinParms.confNumber, ++mCookie, confJoinParms.displayName,
                        confJoinParms.video, jsonobject.toString());
            } else {
                result = MtcConf2.Mtc_Conf2Join(confJoinParms.regionId,
                        confJoinParms.confNumber,
                        ++mCookie,
                        confJoinParms.displayName,
                        true,
                        jsonobject.toString());
            }
            if (result != ZMAXUINT)
                return new JCResult(true, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(false);
    }

    /**
     * Type 0 leaves only this client and type 1 terminates the conference for everyone. Other
     * types return false.
     */
    JCResult conf2Leave(JCParam.Conf2Leave param) {
        int result = ZFAILED;
        if (param.type == 0) {
            result = MtcConf2.Mtc_Conf2Leave((int) param.confId);
        } else if (param.type == 1) {
            result = MtcConf2.Mtc_Conf2Terminate((int) param.confId, null);
        }
        return new JCResult(result == ZOK);
    }

    /**
     * genCookie sets mCookie, so the cookie returned after the call is the one sent with the lock
     * request.
     */
    JCResult conf2Lock(JCParam.Conf2Lock conf2Lock) {
        boolean result = MtcConf2.Mtc_Conf2Lock(genCookie(),
                (int) conf2Lock.confId, conf2Lock.lock) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Extends the conference by the given time under a fresh cookie. The result carries that
     * cookie.
     */
    JCResult conf2Delay(JCParam.Conf2Delay conf2Delay) {
        boolean result = MtcConf2.Mtc_Conf2Delay(genCookie(),
                (int) conf2Delay.confId, conf2Delay.time) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Type 0 invites, 1 kicks, 2 mutes the listed URIs and 3 mutes all members. For invites, a
     * non-empty uris list is sent as plain strings. Otherwise each userInfo entry with a URI
     * becomes an object whose expand defaults to "" and whose name is included only when present.
     */
    JCResult conf2UserDeal(JCParam.Conf2UserDeal param) {
        int result = ZFAILED;
        if (param.type == 0) {
            JSONArray uris = new JSONArray();
            if (param.uris != null && param.uris.size() > 0) {
                for (String uri : param.uris) {
                    uris.put(uri);
                }
            } else {
                for (JCParam.Conf2UserDeal.Invite invite : param.userInfo) {
                    if (TextUtils.isEmpty(invite.uri)) {
                        continue;
                    }
                    String expand = "";
                    if (!TextUtils.isEmpty(invite.expand)) {
                        expand = invite.expand;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userIdentity", invite.uri);
                        if (!TextUtils.isEmpty(invite.displayName)) {
                            jsonObject.put("memberName", invite.displayName);
                        }
                        jsonObject.put("memberExpand", expand);
                        uris.put(jsonObject);
                    } catch (JSONException e) {
                        JCLog.error(TAG, e.getMessage());
                    }
                }
            }
            result = MtcConf2.Mtc_Conf2Invite(genCookie(), (int) param.confId,
                    uris.toString());
        } else if (param.type == 1) {
            JSONArray uris = new JSONArray();
            for (String uri : param.uris) {
                uris.put(uri);
            }
            JCLog.info(TAG, "kick uri json:%s", uris.toString());
            result = MtcConf2.Mtc_Conf2KickUsers((int) param.confId, uris.toString());
        } else if (param.type == 2) {
            JSONArray uris = new JSONArray();
            for (String uri : param.uris) {
                uris.put(uri);
            }
            result = MtcConf2.Mtc_Conf2MuteUsers(genCookie(), (int) param.confId, param.mute,
                    uris.toString());
        } else if (param.type == 3) {
            // "-1" addresses all members
            result = MtcConf2.Mtc_Conf2MuteUsers(genCookie(), (int) param.confId, param.mute, "-1");
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * Hands the chairman role to userUri under a fresh cookie.
     */
    JCResult conf2ChangeChairman(JCParam.Conf2ChangeChairman chairman) {
        boolean result = MtcConf2.Mtc_Conf2ChangeChairman(genCookie(),
                (int) chairman.confId, chairman.userUri) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Each map entry becomes an object pairing the user identity with its extra config. Entries
     * that fail to build are skipped, and an empty map sends "[]".
     */
    JCResult conf2SetMemberExtra(JCParam.Conf2UpdateMemberExtra extra) {
        JSONArray extras = new JSONArray();
        for (Map.Entry<String, String> entry : extra.extra.entrySet()) {
            try {
                JSONObject json = new JSONObject();
                json.put("userIdentity", entry.getKey());
                json.put("MtcConfUserExCfgKey", entry.getValue());
                extras.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        boolean result = MtcConf2.Mtc_Conf2SetExCfg(genCookie(),
                (int) extra.confId, extras.toString()) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * The property string is sent as given under MtcConfDataKey, and no cookie is used.
     */
    JCResult conf2SetProperty(JCParam.Conf2CustomProperty confCustomProperty) {
        boolean result = MtcConf2.Mtc_Conf2SetProp(confCustomProperty.confId,
                "MtcConfDataKey",
                confCustomProperty.property) == ZOK;
        return new JCResult(result, 0, 0);
    }

    /**
     * A single URI is sent as the bare string, while several are wrapped in a JSON array. For
     * example, ["a"] becomes "a" and ["a","b"] becomes ["a","b"]. A null or empty list returns
     * false without any native call.
     */
    JCResult conf2SetMemberProperty(JCParam.Conf2SetMemberProperty param) {
        if (param.userUriList != null && param.userUriList.size() != 0) {
            String userUris;
            if (param.userUriList.size() == 1) {
                userUris = param.userUriList.get(0);
            } else {
                JSONArray array = new JSONArray();
                for (String uri : param.userUriList) {
                    array.put(uri);
                }
                userUris = array.toString();
            }
            int cookie = genCookie();
            boolean result = MtcConf2.Mtc_Conf2SetMemberProperty(
                    cookie, param.confId, userUris,
                    param.type, param.enable) == ZOK;
            return new JCResult(result, cookie, 0);
        } else {
            return new JCResult(false, 0, 0);
        }
    }

    /**
     * Type 0 creates a reservation from value, type 1 cancels by confUuid, and type 2 edits by
     * confUuid with value. Other types return false with the current cookie.
     */
    JCResult conf2Reserve(JCParam.Conf2Reserve reserve) {
        int result = ZFAILED;
        if (reserve.type == 0) {
            result = MtcConf2.Mtc_Conf2Reserve(genCookie(), reserve.value);
        } else if (reserve.type == 1) {
            result = MtcConf2.Mtc_Conf2CancelReserve(genCookie(), reserve.confUuid);
        } else if (reserve.type == 2) {
            result = MtcConf2.Mtc_Conf2EditReserve(genCookie(), reserve.confUuid, reserve.value);
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * Asks for conference changes since lastUpdateTime. The changes arrive as notifications
     * carrying the returned cookie.
     */
    JCResult conf2Refresh(JCParam.Conf2Refresh refresh) {
        boolean result = MtcConf2.Mtc_Conf2Refresh(genCookie(), refresh.lastUpdateTime) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Uses the same type mapping as confMedia for 0 to 4, 6 and 7. Here type 5 sets speaker mute
     * to the opposite of on, type 9 toggles media recording, and type 10 subscribes to a single
     * user's audio.
     */
    JCResult conf2Media(JCParam.Conf2Media param) {
        int result = ZFALSE;
        if (param.type == 2) {
            if (param.on) {
                result = MtcConf2.Mtc_Conf2StartSend(param.confId, 3);
            } else {
                result = MtcConf2.Mtc_Conf2StopSend(param.confId, 3);
            }
        } else if (param.type == 0) {
            if (param.on) {
                result = MtcConf2.Mtc_Conf2StartSend(param.confId, 1);
            } else {
                result = MtcConf2.Mtc_Conf2StopSend(param.confId, 1);
            }
        } else if (param.type == 1) {
            if (param.on) {
                result = MtcConf2.Mtc_Conf2StartSend(param.confId, 2);
            } else {
                result = MtcConf2.Mtc_Conf2StopSend(param.confId, 2);
            }
        } else if (param.type == 5) {
            result = MtcConf2.Mtc_Conf2SetSpkMute(param.confId, !param.on);
        } else if (param.type == 3) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcConfUserUriKey", param.uri);
                jsonObject.put("MtcConfPictureSizeKey", param.pictureSize);
                jsonObject.put("MtcConfFrameRateKey", param.frameRate);
                result = MtcConf2.Mtc_Conf2Command(param.confId,
                        "MtcConfCmdRequestVideo", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (param.type == 4) {
            result = MtcConf2.Mtc_Conf2SetVideoCapture(param.confId, param.camera);
        } else if (param.type == 6) {
            if (param.on) {
                result = MtcConf2.Mtc_Conf2StartCdn(param.confId);
            } else {
                result = MtcConf2.Mtc_Conf2StopCdn(param.confId);
            }
        } else if (param.type == 7) {
            if (param.on) {
                result = MtcConf2.Mtc_Conf2Command(param.confId,
                        "MtcConfCmdReplayStartRecord", param.recordParam);
            } else {
                result = MtcConf2.Mtc_Conf2Command(param.confId,
                        "MtcConfCmdReplayStopRecord", param.recordParam);
            }
        } else if (param.type == 9) {
            if (param.on) {
                result = MtcConf2.Mtc_Conf2Command(param.confId, "Mtc_ConfStartMediaRecord", param.recordParam);
            } else {
                // Stopping the media recording sends null instead of recordParam.
                result = MtcConf2.Mtc_Conf2Command(param.confId, "Mtc_ConfStopMediaRecord", null);
            }
        } else if (param.type == 10) {
            result = MtcConf2.Mtc_Conf2SubscribeUserAudio(param.confId, param.uri, param.on);
        } else if (param.type == 11) {
            // Screen sharing claims the screen user only after capture succeeds. The uid is used
            // in proxy mode and the URI otherwise, matching how user identities are formed there.
            if (param.on) {
                result = MtcConf2.Mtc_Conf2SetScreenCapture(param.confId,
                        param.camera);
                if (result == ZOK) {
                    result = MtcConf2.Mtc_Conf2SetScreenUser(param.confId,
                            mProxyMode ? MtcUe.Mtc_UeGetUid() : MtcUe.Mtc_UeGetUri(), "");
                }
            } else {
                result = MtcConf2.Mtc_Conf2SetScreenUser(param.confId, null, "");
            }
        }
        return new JCResult(result == ZOK);
    }

    /**
     * Works like confStatistics, but participants are given as URIs and keyed back by user id
     * through userUriToUserId. In proxy mode the key stays the URI.
     */
    JCResult conf2Statistics(JCParam.Conf2Statistics param) {
        try {
            JSONObject jsonObject = new JSONObject();
            String config = MtcConf2.Mtc_Conf2GetStatistics(param.confId,
                    "MtcConfStsConfig", null);
            jsonObject.put("Config", TextUtils.isEmpty(config) ? "" : config);
            String network = MtcConf2.Mtc_Conf2GetStatistics(param.confId, "MtcConfStsNetwork", null);
            jsonObject.put("Network", TextUtils.isEmpty(network) ? "" : network);
            String transport = MtcConf2.Mtc_Conf2GetStatistics(param.confId, "MtcConfStsTransport", null);
            jsonObject.put("Transport", TextUtils.isEmpty(transport) ? "" : transport);
            JSONArray participants = new JSONArray();
            for (String userUri : param.uris) {
                String part = MtcConf2.Mtc_Conf2GetStatistics(param.confId,
                        "MtcConfStsParticipant", userUri);
                if (!TextUtils.isEmpty(part)) {
                    JSONObject jsonPart = new JSONObject();
                    jsonPart.put(userUriToUserId(userUri), part);
                    participants.put(jsonPart);
                }
            }
            jsonObject.put("Participants", participants);
            return new JCResult(true, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(true, "");
    }

    /**
     * Unlike confInviteSipUser, the conference number is already a string. The optional config is
     * sent as null when empty.
     */
    JCResult conf2InviteSipUser(JCParam.Conf2InviteSipUser param) {
        int cookie = genCookie();
        boolean result = false;
        result = MtcSgw.Mtc_SgwDeliSipInviteX(cookie, param.confNumber,
                param.password, param.userId,
                TextUtils.isEmpty(param.callerNum) ?
                        null : param.callerNum,
                TextUtils.isEmpty(param.coreNetId) ?
                        null : param.coreNetId,
                TextUtils.isEmpty(param.config) ?
                        null : param.config) == ZOK;
        return new JCResult(result, cookie, 0);
    }

    /**
     * Has the same routing as sendConfMessage, with the target given directly as a URI. Only
     * untargeted content longer than 4096 characters goes as bypass data.
     */
    JCResult conf2SendMessage(JCParam.Conf2Message param) {
        int result = ZFAILED;
        if (TextUtils.isEmpty(param.toUserUri)) {
            if (param.content.length() > 4096) {
                result = MtcConf2.Mtc_Conf2SendBypassData(param.confId,
                        param.type, param.content);
            } else {
                if (param.type.contains("\"text\"")) {
                    result = MtcConf2.Mtc_Conf2SendText(param.confId,
                            null, param.content);
                } else {
                    result = MtcConf2.Mtc_Conf2SendData(param.confId,
                            null, param.type, param.content);
                }
            }
        } else {
            if (param.type.contains("\"text\"")) {
                result = MtcConf2.Mtc_Conf2SendText(param.confId, param.toUserUri, param.content);
            } else {
                result = MtcConf2.Mtc_Conf2SendData(param.confId,
                        param.toUserUri, param.type, param.content);
            }
        }
        return new JCResult(result == ZOK);
    }

    /**
     * Adds the same "MtcConfCmd" prefix as confSendCmd before sending to the conference.
     */
    JCResult conf2SendCmd(JCParam.Conf2Command param) {
        boolean result = MtcConf2.Mtc_Conf2Command(param.confId,
                "MtcConfCmd" + param.name, param.param) == ZOK;
        return new JCResult(result);
    }

    /**
     * Pages through conferences in the given state. Results arrive as notifications carrying the
     * returned cookie.
     */
    JCResult conf2Search(JCParam.Conf2Search search) {
        boolean result = MtcConf2.Mtc_Conf2Query(
                genCookie(), search.state, search.page, search.count) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Queries one reservation by its conference UUID under a fresh cookie.
     */
    JCResult conf2SearchSingle(JCParam.Conf2SearchSingle single) {
        boolean result = MtcConf2.Mtc_Conf2QueryReserve(genCookie(), single.confUuid) == ZOK;
        return new JCResult(result, mCookie, 0);
    }

    /**
     * Type 0 looks up an ongoing conference by number and type 1 by group id. Other types return
     * false.
     */
    JCResult conf2QueryGoing(JCParam.Conf2QueryGoing param) {
        int result = ZFAILED;
        if (param.type == 0) {
            result = MtcConf2.Mtc_Conf2QueryGoing(genCookie(), param.confNumber);
        } else if (param.type == 1) {
            result = MtcConf2.Mtc_ConfQueryById(genCookie(), 0, param.groupId);
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * The caller's string is passed straight to the native acknowledgement with a fixed 0.
     */
    JCResult conf2Ack(String cookie) {
        boolean result = MtcConf2.Mtc_Conf2Ack(0, cookie) == ZOK;
        return new JCResult(result);
    }

    /**
     * Updates the role bits selected by mask to value for one member. No cookie is involved.
     */
    JCResult conf2SetRole(JCParam.Conf2SetRole conf2SetRole) {
        boolean result = MtcConf2.Mtc_Conf2SetRoleX((int)conf2SetRole.confId, conf2SetRole.userUri, conf2SetRole.mask, conf2SetRole.value) == Mtc.ZOK;
        return new JCResult(result);
    }
    /**
     * Type 0 sends an extended invite with the caller's content, and type 1 declines an invite by
     * conference number.
     */
    JCResult conf2DealCandidates(JCParam.Conf2CandidateDeal param) {
        int result = ZFAILED;
        if (param.type == 0) {
            result = MtcConf2.Mtc_Conf2InviteX(genCookie(),
                    (int) param.confId, param.content);
        } else if (param.type == 1) {
            result = MtcConf2.Mtc_ConfDeclineInviteX(genCookie(), param.confNumber);
        }
        return new JCResult(result == ZOK, mCookie, 0);
    }

    /**
     * The set is created on first use. Adding the same listener twice keeps one entry, so it is
     * notified once per event.
     */
    void addMtcNotifyListener(MtcNotifyListener l) {
        if (mMtcNotifyListeners == null)
            mMtcNotifyListeners = new HashSet<>();
        mMtcNotifyListeners.add(l);
    }

    void removeMtcNotifyListener(MtcNotifyListener l) {
        if (mMtcNotifyListeners != null)
            mMtcNotifyListeners.remove(l);
    }

    /**
     * The annotation covers Build.CPU_ABI and CPU_ABI2, which are read only before API 21.
     */
    @SuppressWarnings("deprecation")
    private boolean isSupport() {
        // From API 21 every supported ABI is checked. Before that only the primary and secondary
        // ABIs are checked. A device listing only arm64-v8a fails both checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (TextUtils.equals(abi, "armeabi-v7a")
                        || TextUtils.equals(abi, "x86")) {
                    return true;
                }
            }
        } else {
            if (TextUtils.equals(Build.CPU_ABI, "armeabi-v7a")
                    || TextUtils.equals(Build.CPU_ABI2, "armeabi-v7a")
                    || TextUtils.equals(Build.CPU_ABI, "x86")
                    || TextUtils.equals(Build.CPU_ABI2, "x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tears down the client without waiting for the server, then emits a logout notification with
     * status code 57600 through notified. Listeners and stopLogoutTimer then react as they would
     * to a server logout.
     */
    private void forceLogout() {
        MtcCli.Mtc_CliStop();
        MtcCli.Mtc_CliClose();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcCliStatusCodeKey", 57600);
            MtcEngine.notified("MtcCliServerDidLogoutNotification", 0, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wakes the client when the app is in the foreground and has a network. In that case it
     * refreshes, and when the client state is 2 it also refreshes IM and queries missed calls. In
     * the background or offline, the client is put to sleep only if there are no calls and no
     * media channel; with either present nothing changes.
     */
    private void dealActive() {
        if (!mForeground || !mHasNet) {
            if (!hasCalls && !hasMediaChannel) {
                JCLog.info(TAG, "非活跃");
                MtcCli.Mtc_CliWakeup(false);
            } else {
                JCLog.info(TAG, "不处理活跃");
            }
        } else {
            JCLog.info(TAG, "活跃");
            MtcCli.Mtc_CliWakeup(true);
            MtcCli.Mtc_CliRefresh();
            if (MtcCli.Mtc_CliGetState() == 2) {
                MtcIm.Mtc_ImRefresh(0, null, -1);
                MtcCallExt.Mtc_CallQueryMissed();
            }
        }
    }

    /**
     * Replaces any earlier login timer. When it fires, the work is posted to the client thread,
     * where the client is stopped and closed and a login-failed notification with status 57605 is
     * sent, formatted as {"MtcCliStatusCodeKey":57605}.
     */
    private void startLoginTimer(int timeout) {
        stopLoginTimer();
        mLoginScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "登陆超时");
                        MtcCli.Mtc_CliStop();
                        MtcCli.Mtc_CliClose();
                        mLoginScheduled = null;
                        MtcEngine.notified("MtcCliServerLoginDidFailNotification", 0,
                                String.format(Locale.getDefault(), "{\"%s\":%d}",
                                        "MtcCliStatusCodeKey", 57605));
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    /**
     * cancel(true) also interrupts the scheduler thread if the task is already running, and the
     * field is cleared so the next start does not cancel an old future.
     */
    private void stopLoginTimer() {
        if (mLoginScheduled != null) {
            mLoginScheduled.cancel(true);
            mLoginScheduled = null;
        }
    }

    /**
     * Mirrors startLoginTimer. On expiry the client-thread task runs forceLogout, and the
     * resulting logout notification stops this timer through dealNotify.
     */
    private void startLogoutTimer(int timeout) {
        stopLogoutTimer();
        mLogoutScheduled = mScheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                JCClientThreadImpl.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        JCLog.error(TAG, "登出超时");
                        forceLogout();
                        mLogoutScheduled = null;
                    }
                });
            }
        }, timeout, TimeUnit.SECONDS);
    }

    private void stopLogoutTimer() {
        if (mLogoutScheduled != null) {
            mLogoutScheduled.cancel(true);
            mLogoutScheduled = null;
        }
    }

    /**
     * Turns a native event into a JCNotify and sends it to all listeners. When no listener has
     * ever been added, it returns before any work, so wrap operations, login timers and the
     * auto-create flow are not updated either.
     */
    void dealNotify(String name, int cookie, String info) {
        if (mMtcNotifyListeners == null)
            return;

        // Volume-change events are not logged. All other events are logged with their name, cookie
        // and info.
        if (!TextUtils.equals(name, "MtcConfVolumeChangedNotification")
                && !TextUtils.equals(name, "MtcConf2VolumeChangedNotification")
                ) {
            JCLog.info(TAG, "name=%s mCookie:%d info=%s",
                    name, cookie, info == null ? "" : info);
        }


        // A wrap operation that claims the event takes it over. Until the operation reports
        // finish, nothing is delivered; once it does, only its own notify goes out and it is
        // removed.
        MtcWrapOperation wrapParms = dealWrapOperation(name, cookie, info);
        JCNotify jSInfo = null;
        if (wrapParms != null) {
            if (wrapParms.finish) {
                jSInfo = wrapParms.notify;
                removeWrapOperation(wrapParms);
            }
        } else {
            jSInfo = JCNotify.create(name, cookie, info);
            if (TextUtils.equals(name, "MtcCliServerLoginOkNotification")) {
                stopLoginTimer();
            } else if (TextUtils.equals(name, "MtcCliServerLoginDidFailNotification")) {
                // A login failure with status 57604 while autoCreate is set starts account
                // creation. If that request is accepted, the method returns without telling
                // listeners and the login timer keeps running while creation is pending.
                if (jSInfo.cliNotify.loginFail.statusCode == 57604 && mLoginParam != null && mLoginParam.autoCreate) {
                    JCLog.info(TAG, "自动创建账号");
                    int result = MtcUe.Mtc_UeCreate(0, mLoginParam.account, mLoginParam.password);
                    if (result == ZOK) {
                        return;
                    }
                }
                stopLoginTimer();
            } else if (TextUtils.equals(name, "MtcCliServerDidLogoutNotification")) {
                stopLogoutTimer();
            } else if (TextUtils.equals(name, "MtcCliServerLogoutedNotification")) {
                JCLog.info(TAG, "账号被强制登出");
            } else if (TextUtils.equals(name, "MtcUeCreateOkNotification")) {
                // After a successful auto-create, the login is retried and mLoginParam is cleared,
                // so a second failure will not try to create the account again.
                if (mLoginParam != null && mLoginParam.autoCreate) {
                    JCLog.info(TAG, "账号创建成功");
                    MtcCli.Mtc_CliLogin(1, "0.0.0.0");
                    mLoginParam = null;
                }
            } else if (TextUtils.equals(name, "MtcUeCreateDidFailNotification")) {
                // A failed auto-create is reported to listeners as a login failure with status
                // 57604, replacing the create-failed event, and the login timer is stopped.
                if (mLoginParam != null && mLoginParam.autoCreate) {
                    JCLog.info(TAG, "账号创建失败");
                    jSInfo = JCNotify.create("MtcCliServerLoginDidFailNotification",
                            cookie, String.format(Locale.getDefault(), "{\"%s\":%d}",
                                    "MtcCliStatusCodeKey", 57604));
                    stopLoginTimer();
                    mLoginParam = null;
                }
            } else if (TextUtils.equals(name, "MtcConfJoinOkNotification")) {
            } else if (TextUtils.equals(name, "MtcConfJoinDidFailNotification")) {
            } else if (TextUtils.equals(name, "MtcImInfoDidReceiveNotification")) {
                // The IM notify-end call for the received message's label and id is posted 200 ms
                // later on the client thread, after listeners have been notified below.
                if (jSInfo != null) {
                    final String label = jSInfo.messageNotify.recvMessage.messageLabel;
                    final long id = jSInfo.messageNotify.recvMessage.messageId;
                    JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MtcIm.Mtc_ImNotifyEnd(label, id);
                        }
                    }, 200);
                }
            } else if (TextUtils.equals(name, "MtcCallIncomingNotification")) {
                // The alert code depends on whether other calls are active: 2002 when hasCalls is
                // set, 2001 otherwise.
                if (hasCalls) {
                    MtcCall.Mtc_CallAlert((int) jSInfo.callNotify.incoming.callId,
                            0, 2002, false);
                } else {
                    MtcCall.Mtc_CallAlert((int) jSInfo.callNotify.incoming.callId,
                            0, 2001, false);
                }
            }
        }
        if (jSInfo == null)
            return;
        // getInstance returns this same object, so this iterates the engine's own listener set.
        for (MtcNotifyListener l : MtcEngine.getInstance().mMtcNotifyListeners) {
            l.onNotify(jSInfo);
        }

    }

    /**
     * The set is created on first use and holds each operation by its identity unless
     * MtcWrapOperation defines equality.
     */
    private void addWrapOperation(MtcWrapOperation wrapParms) {
        if (mWrapOperations == null) {
            mWrapOperations = new HashSet<>();
        }
        mWrapOperations.add(wrapParms);
    }

    private void removeWrapOperation(MtcWrapOperation wrapParms) {
        if (mWrapOperations != null) {
            mWrapOperations.remove(wrapParms);
        }
    }

    /**
     * Returns the first pending operation whose deal accepts the cookie, name and info. HashSet
     * order is unspecified, so two operations accepting the same event may be chosen in any order.
     */
    private MtcWrapOperation dealWrapOperation(String name, int cookie, String info) {
        if (mWrapOperations == null || mWrapOperations.isEmpty()) {
            return null;
        }
        for (MtcWrapOperation wrapParm : mWrapOperations) {
            if (wrapParm.deal(cookie, name, info)) {
                return wrapParm;
            }
        }
        return null;
    }

    /**
     * In proxy mode ids already are URIs and pass through. Otherwise a URI is formed with type 3,
     * and if the library returns an empty string the id is used unchanged.
     */
    protected String userIdToUserUri(String name) {
        if (mProxyMode) {
            return name;
        }
        String userUri = MtcUser.Mtc_UserFormUri(3, name);
        if (TextUtils.isEmpty(userUri)) {
            return name;
        }
        return userUri;
    }

    /**
     * Inverse of userIdToUserUri. In proxy mode, or when the library cannot extract an id, the URI
     * itself is returned.
     */
    protected String userUriToUserId(String uri) {
        if (mProxyMode) {
            return uri;
        }
        String userId = MtcUser.Mtc_UserGetId(uri);
        if (TextUtils.isEmpty(userId)) {
            return uri;
        }
        return userId;
    }

    /**
     * Implemented by the client layer to receive every JCNotify that dealNotify delivers.
     */
    interface MtcNotifyListener {
        void onNotify(JCNotify notify);
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first touches this
     * class.
     */
    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }
}
