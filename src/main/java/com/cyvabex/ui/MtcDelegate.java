/*
 * Wraps the native Mtc client and keeps a single process-wide client state for the app. init loads
 * the native libraries, prepares storage and log folders, and starts the client library.
 * openAccount or openLast then select a user, and login runs startClient before Mtc_CliLogin.
 * Server results come back as local broadcasts, which registerReceivers turns into setState calls,
 * and setState passes each change to the registered StateListeners and to RxBus. A main-looper
 * handler re-checks the network after a short delay and retries login with a growing delay, and a
 * preference-backed log limits requests to five per 65 minutes.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.net.ConnectivityManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.holder.CodeHolder;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.login.account.LoginStateEvent;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.settings.EnvironmentActivity;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.avatar.ZpandDevice;
import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliDb;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcImDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProvDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.zmf.Zmf;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static. There is one state value, one listener list, one handler and one set of
 * receivers for the whole process, and any caller on any thread changes the same fields.
 */
public class MtcDelegate {

    /**
     * Each receiver is kept in a static field so it is built and registered only once. init and
     * registerReceivers skip registration when the field is already set.
     */
    private static BroadcastReceiver netChangeReceiver;
    private static BroadcastReceiver loginOkReceiver;
    private static BroadcastReceiver loginFailReceiver;
    private static BroadcastReceiver logoutReceiver;
    private static BroadcastReceiver logoutedReceiver;

    /**
     * getLogDir fills this cache, and init assigns it from getLogDir, so the path is worked out
     * once for each process.
     */
    private static String logDir;
    private static String appName;

    /**
     * STATE_BASE means init has not run yet. It is the only state from which init goes ahead.
     */
    private static final int STATE_BASE = 0;

    private static final int STATE_INITIALIZED = 1;

    /**
     * Login states 14 to 19 are all above STATE_INITIALIZED, so isInitialized stays true through
     * login, logout and their error states.
     */
    private static final int STATE_LOGINNING = 14;
    private static final int STATE_USER_LOGIN_ERROR = 15;
    private static final int STATE_LOGINED = 16;
    private static final int STATE_LOGOUTING = 17;
    private static final int STATE_USER_LOGOUTED_PASSIVE = 18;
    private static final int STATE_USER_LOGOUTED_TOKEN_ERROR = 19;

    /**
     * init leaves one of these negative states behind when it fails. After that, init refuses to
     * run again and isInitialized returns false.
     */
    private static final int STATE_ERROR_INIT_CLI = -2;
    private static final int STATE_ERROR_FAIL_INIT = -3;
    private static final int STATE_ERROR_FAIL_LOAD_LIB = -4;
    /**
     * startClient returns this value as a result code. It is never stored in state in this class.
     */
    private static final int STATE_USER_START_ERROR = -8;

    /**
     * A copy-on-write list lets a listener add or remove listeners while dispatchState or
     * notifyListeners is looping over them, without a ConcurrentModificationException.
     */
    private static List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static int state = STATE_BASE;
    /**
     * The retry delay in milliseconds. Zero means no backoff has started, so the next
     * scheduleRelogin begins at 2 seconds.
     */
    private static long reloginDelay = 0;
    /**
     * The handler is bound to the main looper, so delayed network re-checks and relogins run on
     * the main thread whichever thread queued them.
     */
    public static Handler handler = new StateHandler();

    private static class StateHandler extends Handler {

        StateHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Only MESSAGE_NET_CHANGE and MESSAGE_RELONGIN are acted on. Any other message code is
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            // The context comes from App, not from the message, because both queued messages are
            // empty.
            Context context = App.getContext();
            switch (msg.what) {
                case MESSAGE_NET_CHANGE:
                    onNetChanged(context);
                    break;
                case MESSAGE_RELONGIN:
                    relogin(context);
                    break;
            }
        }
    }

    /**
     * onStateChanged receives one of the STATE_ values and its status code. onNetChanged receives
     * encoded network values, where -2 means no network and a connected type is shifted left by 8
     * bits.
     */
    public interface StateListener {
        void onStateChanged(int state, int statCode);
        void onNetChanged(int newNet, int oldNet);
    }

    /**
     * Adding a listener that is already registered does nothing, so it is called once per change
     * and not twice.
     */
    public static void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(StateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are called synchronously on the calling thread. After that, the same pair is
     * posted as a LoginStateEvent so RxBus subscribers also see it.
     */
    private static void dispatchState(int newState, int statCode) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(newState, statCode);
        }
        RxBus.getInstance().post(new LoginStateEvent(newState, statCode));
    }

    /**
     * Network changes go only to StateListeners. Unlike state changes, nothing is posted on RxBus.
     */
    private static void notifyListeners(int newNet, int oldNet) {
        for (StateListener listener : listeners) {
            listener.onNetChanged(newNet, oldNet);
        }
    }

    public static int getState() {
        return state;
    }

    public static boolean isInitialized() {
        return state >= STATE_INITIALIZED;
    }

    /**
     * Must be called with one of the STATE_ values. Each real change reaches the listeners once.
     */
    public static void setState(int newState, int statCode) {
        log("setState:" + newState + " statCode:" + statCode + " sState:" + state);
        // A repeated state is dropped together with its status code. For example, two login
        // failures in a row both map to state 15, so the second code reaches listeners only
        // through onLoginFailed's CodeHolder post.
        if (state == newState) {
            return;
        }
        state = newState;

        dispatchState(newState, statCode);
    }

    public static boolean isLoggedIn() {
        return state == STATE_LOGINED;
    }

    public static void setLoginedUser(Context context, String user) {
        log("setLoginedUser:" + user);
        AppPrefs.setLoginedUser(context, user);
    }

    /**
     * Only codes from -1 to -1000 ask the native layer for its last error text. For -1001, 57612,
     * or any code whose error text is empty, the number itself is returned, for example "-1001".
     */
    public static String getErrorMessage(int error) {
        String msg = "";
        if (error < 0 && error > -1001) {
            msg = MtcUtil.Mtc_GetLastError();
        }
        if (TextUtils.isEmpty(msg)) {
            msg = String.valueOf(error);
        }
        return msg;
    }

    /**
     * Runs only from STATE_BASE. A second call after success, or any call after a failed attempt,
     * returns false without doing anything, so a failed init is not retried within the process.
     */
    public static boolean init(Context context, String tag) {
        if (state > STATE_BASE) {
            return false;
        } else if (state < STATE_BASE) {
            return false;
        }

        try {
            // zmf is loaded before mtc. If either load fails, the state becomes
            // STATE_ERROR_FAIL_LOAD_LIB and nothing else is set up.
            System.loadLibrary("zmf");
            System.loadLibrary("mtc");
        } catch (UnsatisfiedLinkError e) {
            state = STATE_ERROR_FAIL_LOAD_LIB;
            return false;
        }

        // getBaseDir returns null when UiUtils reports no storage directory. That case fails init
        // with STATE_ERROR_FAIL_INIT.
        String baseDir = getBaseDir(context);
        if (baseDir == null) {
            state = STATE_ERROR_FAIL_INIT;
            return false;
        }

        File baseDirFile = new File(baseDir);
        // The .nomedia marker keeps media scanners out of the base folder. Errors while creating
        // it are only printed and do not stop init.
        try {
            if (!baseDirFile.exists()) {
                baseDirFile.mkdirs();
            }
            File nomedia = new File(baseDir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The profiles folder under the base directory is the database folder handed to
        // Mtc_CliInit below.
        String provDbDir = baseDir + "/profiles";
        File provDbDirFile = new File(provDbDir);
        if (!provDbDirFile.exists()) {
            provDbDirFile.mkdirs();
        }

        // Only the crash subfolder is created here. getLogDir has already created the log folder
        // itself.
        logDir = getLogDir(context);
        File logDirFile = new File(getCrashDir(context));
        if (!logDirFile.exists()) {
            logDirFile.mkdirs();
        }

        // init Mtc-settable
        MtcCliCfg.Mtc_CliCfgSetLogDir(logDir);
        // The log folder and the context are set on the client configuration before Mtc_CliInit,
        // which comes later in this method.
        MtcCliCfg.Mtc_CliCfgSetContext(context);

        // init ZPAND
        {
            // The timer is named with the same resolved app name that getBaseDir and getLogDir
            // use.
            ZpandTimer.init(context, resolveAppName(context));
            ZpandTimer.setWakeup(false);
        }

        // init Mtc-useful before Mtc_CliInit
        {
            MtcCliCfg.Mtc_CliCfgSetLogAsyncInit(true);
            if (!AndroidVersion.isSdkLollipop()) {
                MtcCliCfg.Mtc_CliCfgSetLogTaskSupt(true);
                MtcCliCfg.Mtc_CliCfgSetLogBufSize(1024 * 100);
                MtcCliCfg.Mtc_CliCfgSetLogTaskCycleTimeLen(1000 * 10);
                MtcCliCfg.Mtc_CliCfgSetLogTaskAlertTimeLen(150);
                MtcCliCfg.Mtc_CliCfgSetLogAlertSize(4096);
            }
        }

        // On failure the state becomes STATE_ERROR_INIT_CLI and a non-fatal report records the
        // storage state of the profiles path. The temp directory and network receiver are then
        // never set up.
        if (MtcCli.Mtc_CliInit(provDbDir, null) != Mtc.ZOK) {
            state = STATE_ERROR_INIT_CLI;
            Logger.reportNonFatal("Mtc_CliInit failed, the \"Version expired\" problem, " +
                    androidx.core.os.EnvironmentCompat.getStorageState(new File(provDbDir)) + ", " + provDbDir);
            return false;
        }

        // The state becomes initialized before the temp folder and receiver are set, so
        // isInitialized already returns true while the rest of init runs.
        state = STATE_INITIALIZED;

        MtcProvDb.Mtc_ProvDbSetTempDir(UiUtils.getTempDir(context));

        // The receiver is created once per process, keyed on the static field. It is registered on
        // the context passed to the first successful init.
        if (netChangeReceiver == null) {
            netChangeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                    // Encodes the network so it can be compared cheaply. For example TYPE_MOBILE
                    // (0) becomes 0 and TYPE_WIFI (1) becomes 256, while -2 means not connected.
                    int net = -2; // means no net
                    if (networkInfo != null && networkInfo.isConnected()) {
                        net = networkInfo.getType() << 8;
                    }
                    logMessage("netChange onReceive sNet:" + sNetType +
                            " net:" + net +
                            " state:" + getState());

                    // While sNetType is still -1, nothing has been recorded yet. The first
                    // broadcast only stores the value and triggers no engine or listener work.
                    if (sNetType == -1) {
                        sNetType = net;
                        return;
                    }

                    // Any queued re-check is removed first, so a burst of broadcasts leaves at
                    // most one pending MESSAGE_NET_CHANGE.
                    handler.removeMessages(MESSAGE_NET_CHANGE);

                    // A lost or unchanged network is not acted on at once. A re-check runs 3
                    // seconds later through onNetChanged, which reads the network again and
                    // decides then.
                    if (net == -2 || sNetType == net) {
                        handler.sendEmptyMessageDelayed(MESSAGE_NET_CHANGE, 3000);
                        return;
                    }

                    // The old value is saved before sNetType is overwritten, so listeners get both
                    // the new and the previous network.
                    final int fOldNet = sNetType;

                    sNetType = net;
                    // Traffic mode follows whether the new active network is metered.
                    TrafficModeActivity.applyTrafficMode(context, ConnectivityManagerCompat.isActiveNetworkMetered(connManager));

                    // A new network clears any pending relogin and its backoff before the engine
                    // is told about the change.
                    cancelRelogin();

                    MtcCli.Mtc_CliNetworkChanged(sNetType);

                    notifyNetChanged(net, fOldNet);
                }
            };
            context.registerReceiver(netChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        log("init from " + tag);

        return true;
    }

    /**
     * Configure database settings before the client is started.
     */
    private static void configureDatabases(Context context) {
        // Must run before Mtc_CliStart; startClient calls it just before starting. Incoming IM is
        // set to auto-receive and conferences use uids.
        MtcImDb.Mtc_ImDbSetAutoRecv(true);
        MtcConfDb.Mtc_ConfDbSetUseUid(true);

        // One config flag switches statistics on or off for the client, login, call and conference
        // databases together. The upload type is fixed at 1.
        boolean enableStatsV3 = ConfigManager.getInstance().isDbSetStsRateV3();
        MtcCliDb.Mtc_CliDbSetStsEnable(enableStatsV3);
        MtcCliDb.Mtc_CliDbSetStsUploadType(1);
        MtcCliDb.Mtc_CliDbSetStsLoginEnable(enableStatsV3);
        MtcCallDb.Mtc_CallDbSetStsEnable(enableStatsV3);
        MtcConfDb.Mtc_ConfDbSetStsEnable(enableStatsV3);

        // When the config asks for it, the DER root certificate asset is Base64-encoded without
        // line wraps and registered under the name "root". Any failure is ignored, and the client
        // starts without it.
        if (ConfigManager.getInstance().isTrustCert()) {
            try {
                AssetFileDescriptor assetFd = context.getAssets().openFd("Root.crt.der");
                AssetFileDescriptor.AutoCloseInputStream inputStream = new AssetFileDescriptor.AutoCloseInputStream(assetFd);
                byte[] datas = new byte[inputStream.available()];
                inputStream.read(datas);
                String data = Base64.encodeToString(datas, Base64.NO_WRAP);
                MtcCliDb.Mtc_CliDbSetTrustCert("root", data);
            } catch (Throwable ignored) {
            }
        }

        // Crash reports are tagged with the account's id type and id, joined by a colon.
        CrashReport.setUserId(ProfileManager.getInstance(context).getIdTypeX() + ":" + ProfileManager.getInstance(context).getId());
    }

    public static boolean isH265EncoderRegistered() {
        // Checks only whether the built-in H265 encoder class exists in zmf. It does not check
        // whether the encoder is currently registered under "H265.encoder".
        return Zmf.codecGetClass("zmf.builtin.H265.encoder") != null;
    }

    public static boolean isH265Preferred() {
        // H265 counts as preferred only when it holds priority slot 0 in the call database's video
        // codec order.
        String firstCodec = MtcCallDb.Mtc_CallDbGetVideoCodecByPriority((short) 0);
        return "H265".equals(firstCodec);
    }

    /**
     * Enabling registers the built-in encoder and moves H265 to priority 0. Disabling unregisters
     * it and moves H265 to priority 2. Either way the provisioning is saved, so startClient sees
     * the choice through isH265Preferred on the next start.
     */
    public static void setH265Enabled(boolean enabled) {
        if (enabled) {
            Zmf.codecRegister("H265.encoder", Zmf.codecGetClass("zmf.builtin.H265.encoder"));
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("H265", (short) 0);
        } else {
            Zmf.codecRegister("H265.encoder", null);
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("H265", (short) 2);
        }
        MtcProf.Mtc_ProfSaveProvision();
    }

    /**
     * Reopens the user stored in AppPrefs. Returns true only when the open succeeds and the opened
     * profile has an id and a usable credential.
     */
    public static boolean openLast(Context context) {
        String user = AppPrefs.getLoginedUser(context);
        log("openLast:" + user);
        // No stored user means there is nothing to reopen. The method returns false without
        // touching the client.
        if (TextUtils.isEmpty(user)) {
            return false;
        }
        // Every failure path below clears the stored user, so a broken account is not tried again
        // on the next launch.
        if (MtcCli.Mtc_CliOpen(user) != Mtc.ZOK) {
            log("openLast failed, Mtc_CliOpen failed");
            AppPrefs.setLoginedUser(context, null);
            return false;
        }

        // The profile is migrated only after Mtc_CliOpen has succeeded, so it acts on the opened
        // account.
        ProfileManager.getInstance(context).migrateAndSyncAccount();

        String id = MtcUeDb.Mtc_UeDbGetId();
        if (TextUtils.isEmpty(id)) {
            log("openLast failed, empty UeDbId");
            AppPrefs.setLoginedUser(context, null);
            return false;
        }
        int type = MtcUeDb.Mtc_UeDbGetIdType();
        String pass = MtcUeDb.Mtc_UeDbGetPassword();
        // An empty password is accepted only for id types 5, 13 and 17. openAccount stores types 5
        // and 13 as Facebook and Google ids, and type 17 carries an idTypeX.
        if (TextUtils.isEmpty(pass)
                && type != 5
                && type != 13
                && type != 17) {
            log("openLast failed, empty UeDbPassword for id type " + type);
            AppPrefs.setLoginedUser(context, null);
            return false;
        }

        return true;
    }

    /**
     * Builds the client user key, opens it, resets provisioning and copies the id into
     * ProfileManager. Returns the key, or null when the client is not initialized or the open
     * fails.
     */
    public static String openAccount(Context context, int idType, String idTypeX, String idValue) {
        String user;
        // Key format: an empty value gives "", type 1 uses the value as is, and other types prefix
        // it. For example type 3 with "alice" gives "3)alice".
        if (TextUtils.isEmpty(idValue)) {
            user = "";
        } else if (idType == 1) {
            user = idValue;
        } else {
            user = idType + ")" + idValue;
        }

        // isInitialized is checked first, so Mtc_CliOpen is never called before init has
        // succeeded.
        if (!isInitialized() || MtcCli.Mtc_CliOpen(user) != Mtc.ZOK) {
            return null;
        }

        // Provisioning is reset right after opening, so the profile setters below write into a
        // fresh provision.
        MtcProf.Mtc_ProfResetProvision();

        // Only type 17 stores the extra idTypeX string. Other types store just the number.
        if (idType == 17) {
            ProfileManager.getInstance(context).setIdTypeAndX(idType, idTypeX);
        } else {
            ProfileManager.getInstance(context).setIdType(idType);
        }
        // Types 1, 5, 3 and 13 also store the value in the matching profile field. Any other type
        // stores only the id type.
        if (idType == 1) {
            ProfileManager.getInstance(context).setPhoneNumber(idValue);
        } else if (idType == 5) {
            ProfileManager.getInstance(context).setFacebook(idValue);
        } else if (idType == 3) {
            ProfileManager.getInstance(context).setUserName(idValue);
        } else if (idType == 13) {
            ProfileManager.getInstance(context).setGoogle(idValue);
        }
        // The app version code is stored as a string. startClient later reads it back as the
        // client version.
        ProfileManager.getInstance(context).setAppVersion(String.valueOf(UiUtils.getVersionCode(context)));

        return user;
    }

    /**
     * Uses the router network chosen in the environment settings, then starts the client with it.
     */
    public static int connectWithDefaults(Context context) {
        String network = EnvironmentActivity.EnvironmentSettingsFragment.getRouter(context);
        return startClient(context, network);
    }

    /**
     * Pushes app key, network, entry, device id, device info and call settings into the client
     * databases, then starts it. Returns ZOK, STATE_USER_START_ERROR (-8) when start fails, or
     * UserIdUtils' failure code when init has not succeeded.
     */
    public static int startClient(Context context, String network) {
        if (!isInitialized()) {
            return UserIdUtils.getFailedCode();
        }

        MtcUeDb.Mtc_UeDbSetAppKey(EnvironmentActivity.EnvironmentSettingsFragment.getAppKey(context));

        EventTracker.trackBundle(context,
                new String[]{
                        "router", ""
                });

        // An empty access entry from settings is written as "" so the entry field is always set.
        MtcUeDb.Mtc_UeDbSetNetwork(network);
        String accessEntry = EnvironmentActivity.EnvironmentSettingsFragment.getAccessEntry(context);
        MtcUeDb.Mtc_UeDbSetEntry(TextUtils.isEmpty(accessEntry) ? "" : accessEntry);
        // getDeviceId may create and save a new id here if none is stored yet.
        MtcCli.Mtc_CliApplyDevId(getDeviceId(context));
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.LANG", Locale.getDefault().toString());
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_SW_VERSION", Build.VERSION.RELEASE);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_MODEL", Build.MODEL);
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.TERMINAL_VENDOR", Build.MANUFACTURER);
        String appVer = ProfileManager.getInstance(context).getAppVersion();
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", appVer);
        MtcCliCfg.Mtc_CliCfgSetAppVer(appVer);

        // The build's UMENG_CHANNEL meta-data value is reported as the client vendor.
        final String currentFlavor = UiUtils.getMetaData(context, "UMENG_CHANNEL");
        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VENDOR", currentFlavor);

        MtcCliDb.Mtc_CliDbSetFirstConnType(ConfigManager.getInstance().getFirstConnType());
        MtcCliDb.Mtc_CliDbSetAsyncDns(ConfigManager.getInstance().isAsyncDns());
        MtcCliDb.Mtc_CliDbSetPathAlgoType(ConfigManager.getInstance().getPathAlgoType());

        // Direct connect is turned off, the video MTU is set to 1236, and VDC is turned on in both
        // directions before start.
        MtcCallDb.Mtc_CallDbSetDirectConnectEnable(false);
        MtcCallDb.Mtc_CallDbSetVideoMtuSize(1236);
        MtcCallDb.Mtc_CallDbSetVdcSend(true);
        MtcCallDb.Mtc_CallDbSetVdcRecv(true);
        // If H265 already holds priority 0, its encoder is registered. Otherwise H265 is enabled
        // but kept at priority 2, behind the codecs ranked above it.
        if (isH265Preferred()) {
            Zmf.codecRegister("H265.encoder", Zmf.codecGetClass("zmf.builtin.H265.encoder"));
        } else {
            MtcCallDb.Mtc_CallDbSetVideoCodecEnable("H265", true);
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("H265", (short) 2);
        }

        configureDatabases(context);

        // Any non-ZOK start result is collapsed to STATE_USER_START_ERROR, so the native code is
        // not passed on.
        int result = MtcCli.Mtc_CliStart();
        if (result != Mtc.ZOK) {
            result = STATE_USER_START_ERROR;
        }

        return result;
    }

    /**
     * Starts the client and sends a login. The state moves to STATE_LOGINNING, and the result
     * arrives later through the login broadcasts or the posted failure.
     */
    public static void login(Context context, int loginType) {
        log("login:" + loginType);

        // Records which kinds of id the profile holds, as true or false flags, before connecting.
        EventTracker.trackBundle(context,
                new String[]{
                        "idType", ProfileManager.getInstance(context).getIdTypeX(),
                        "hasPhone", String.valueOf(!TextUtils.isEmpty(ProfileManager.getInstance(context).getPhoneNumber())),
                        "hasCyvaBexId", String.valueOf(!TextUtils.isEmpty(ProfileManager.getInstance(context).getUserName())),
                        "hasFacebook", String.valueOf(!TextUtils.isEmpty(ProfileManager.getInstance(context).getFacebook())),
                        "hasGoogle", String.valueOf(!TextUtils.isEmpty(ProfileManager.getInstance(context).getGoogle())),
                });

        // Mtc_CliLogin is attempted only if startClient succeeded. A failed login call is reported
        // as -1.
        int result = connectWithDefaults(context);
        if (result == Mtc.ZOK) {
            result = MtcCli.Mtc_CliLogin(loginType, "0.0.0.0");
            if (result != Mtc.ZOK) {
                result = -1;
            }
        }
        if (result != Mtc.ZOK) {
            final int errorCode = result;
            // The failure is posted to the main-thread handler. When login runs on the main
            // thread, onLoginFailed therefore runs after the STATE_LOGINNING change below, and
            // listeners see logging-in and then the error.
            handler.post(() -> reportLoginFailed(errorCode));
        }
        setState(STATE_LOGINNING, 0);
    }

    /**
     * Runs on the main thread through the handler post in login.
     */
    private static void reportLoginFailed(int errorCode) {
        onLoginFailed(errorCode);
    }

    /**
     * Passes the request straight to the native client, with no state change here.
     */
    public static void refresh() {
        MtcCli.Mtc_CliRefresh();
    }

    /**
     * Asks the client to log out and sets STATE_LOGOUTING. Completion arrives as a logout
     * broadcast or, if the call fails, through the posted forceLogout.
     */
    public static void logout() {
        log("logout");
        // CallManager is told to retry its calls before the logout request is sent.
        CallManager.getInstance().retryCalls();
        if (MtcCli.Mtc_CliLogout() != Mtc.ZOK) {
            // As in login, the post makes the forced logout run after the STATE_LOGOUTING change
            // when logout is called on the main thread.
            handler.post(() -> forceLogout());
        }
        setState(STATE_LOGOUTING, 0);
    }

    /**
     * Treated as an active logout: the state returns to STATE_INITIALIZED and the stored user is
     * cleared.
     */
    private static void forceLogout() {
        handleLogout(App.getContext(), true, null, 0);
    }

    /**
     * Connects native client events to this class. Each receiver is registered at most once with
     * LocalBroadcastManager, keyed on its static field, so repeated calls only re-set the JNI
     * notify target.
     */
    public static void registerReceivers(Context context) {
        // JNI expects the class name with slashes, e.g. com/cyvabex/ui/MtcNotify.
        MtcCli.Mtc_CliSetJavaNotify(MtcNotify.class.getName().replace('.', '/'), "notified");

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        if (loginOkReceiver == null) {
            loginOkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLoginOk();
                }
            };
            // Login success from the server leads to handleLoginOk, which cancels any pending
            // relogin and sets STATE_LOGINED.
            broadcastManager.registerReceiver(loginOkReceiver, new IntentFilter("MtcCliServerLoginOkNotification"));
        }
        if (loginFailReceiver == null) {
            loginFailReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // -1001 is used when the info extra is missing or cannot be parsed. If the
                    // JSON lacks the status key, optInt gives 0.
                    int statusCode = -1001;
                    String info = null;
                    try {
                        info = intent.getStringExtra("info");
                        JSONTokener jsonParser = new JSONTokener(info);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onLoginFailed(statusCode);
                }
            };
            broadcastManager.registerReceiver(loginFailReceiver, new IntentFilter("MtcCliServerLoginDidFailNotification"));
        }
        if (logoutReceiver == null) {
            logoutReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A server logout broadcast counts as active, so the saved user is cleared
                    // just as after forceLogout.
                    handleLogout(context, true, null, 0);
                }
            };
            broadcastManager.registerReceiver(logoutReceiver, new IntentFilter("MtcCliServerDidLogoutNotification"));
        }
        if (logoutedReceiver == null) {
            logoutedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Starts as true and is cleared for reasons that should not send feedback.
                    // Feedback goes out when it is still true after parsing, including when
                    // parsing threw.
                    boolean isServerKickOff = true;
                    // reason sent with the feedback, set only for same device or session logins
                    String feedbackReason = null;
                    String reason = null;
                    int statusCode = -1001;
                    String info = null;
                    try {
                        info = intent.getStringExtra("info");
                        JSONTokener jsonParser = new JSONTokener(info);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        statusCode = jsonObject.optInt("MtcCliStatusCodeKey");
                        reason = jsonObject.optString("MtcCliReasonKey");
                        // For same-device logins, this device's id, brand, model and OS release
                        // are added to the info sent with the feedback.
                        if (reason.contains("ReasonSameDeviceLogin")) {
                            jsonObject.put("deviceId", ZpandDevice.getId());
                            jsonObject.put("vendor", android.os.Build.BRAND);
                            jsonObject.put("modal", android.os.Build.MODEL);
                            jsonObject.put("os", android.os.Build.VERSION.RELEASE);
                            info = jsonObject.toString();
                            feedbackReason = "ReasonSameDeviceLogin";
                        } else if (reason.contains("ReasonSameSessionLogin")) {
                            // A same-session logout sends feedback only when the reason text
                            // contains this device's id. The id comes from getDeviceId, which may
                            // create and save one.
                            if (!reason.contains(MtcDelegate.getDeviceId(context))) {
                                isServerKickOff = false;
                            } else {
                                jsonObject.put("deviceId", ZpandDevice.getId());
                                jsonObject.put("vendor", android.os.Build.BRAND);
                                jsonObject.put("modal", android.os.Build.MODEL);
                                jsonObject.put("os", android.os.Build.VERSION.RELEASE);
                                info = jsonObject.toString();
                                feedbackReason = "ReasonSameSessionLogin";
                            }
                        } else if (reason.contains("ReasonAnotherDeviceLogined") || reason.equals("ReasonServerKickOff:user_deleted")) {
                            isServerKickOff = false;
                        }
                    } catch (Exception e) {
                        // The stack trace is logged and appended to the info string, so the
                        // feedback still carries what failed to parse.
                        StringWriter sw = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(sw);
                        e.printStackTrace(printWriter);
                        String stackTrace = sw.toString();
                        logMessage(stackTrace);
                        info += stackTrace;
                    }
                    if (isServerKickOff) {
                        MtcDiagnostics.sendFeedback(0, false, "logouted:" + info, feedbackReason);
                    }
                    // Every logouted broadcast ends as a passive logout, with the parsed reason
                    // and status code, whether or not feedback was sent.
                    handleLogout(context, false, reason, statusCode);
                }
            };
            broadcastManager.registerReceiver(logoutedReceiver, new IntentFilter("MtcCliServerLogoutedNotification"));
        }
    }

    /**
     * Backoff is cancelled before the state change, so a queued relogin cannot fire after the
     * login has already succeeded.
     */
    private static void handleLoginOk() {
        log("loginOk");
        cancelRelogin();
        setState(STATE_LOGINED, 0);

        // Sent after setState, so RxBus subscribers see LoginSuccessEvent after the
        // LoginStateEvent for STATE_LOGINED.
        RxBus.getInstance().post(new LoginSuccessEvent());
    }

    public static void onLoginFailed(int statusCode) {
        log("loginFailed:" + statusCode);
        // Status codes 57612, 57603 and 57604 map to the token error state, and every other code
        // maps to STATE_USER_LOGIN_ERROR. relogin retries only the latter.
        int loginErrorState = (statusCode == 57612
                || statusCode == 57603
                || statusCode == 57604) ?
                STATE_USER_LOGOUTED_TOKEN_ERROR :
                STATE_USER_LOGIN_ERROR;
        setState(loginErrorState, statusCode);

        // The raw status code is always posted, even when setState dropped a repeated state.
        RxBus.getInstance().post(new CodeHolder(statusCode));
    }

    /**
     * An active logout, requested by this app or the server's logout notice, goes back to
     * STATE_INITIALIZED and forgets the user. A passive one keeps the stored user, so openLast can
     * reopen it.
     */
    private static void handleLogout(Context context, boolean isActive, String reason, int statusCode) {
        if (isActive) {
            log("logouted active");
            setState(STATE_INITIALIZED, 0);
            setLoginedUser(context, null);
        } else {
            log("logouted passive:" + statusCode);
            EventTracker.trackEventPairs(context,
                    "logouted",
                    new String[]{"reason", reason, "error", String.valueOf(statusCode)});
            // The same three status codes as in onLoginFailed select the token error state. Other
            // codes give STATE_USER_LOGOUTED_PASSIVE.
            int logoutErrorState = (statusCode == 57612 ||
                    statusCode == 57603 ||
                    statusCode == 57604) ?
                            STATE_USER_LOGOUTED_TOKEN_ERROR :
                            STATE_USER_LOGOUTED_PASSIVE;
            setState(logoutErrorState, statusCode);
        }
    }

    /**
     * Runs from the handler when a MESSAGE_RELONGIN delay expires.
     */
    private static void relogin(Context context) {
        log("relogin");
        // If a delayed network re-check is still queued, the relogin is skipped and the network
        // check decides first.
        if (!hasPendingRelogin()) {
            int currentState = getState();
            // Only a plain login error or a passive logout is retried. Token errors and the other
            // states are left alone.
            if (currentState == MtcDelegate.STATE_USER_LOGIN_ERROR ||
                    currentState == MtcDelegate.STATE_USER_LOGOUTED_PASSIVE) {
                login(context, 0);
            }
        }
    }

    /**
     * Queues a relogin with exponential backoff: 2 s on the first call, then 4, 8, 16, 32, 64 and
     * 128 s. Once the delay reaches 128 s it is no longer below 128 s, so it stays at 128 s on
     * later calls.
     */
    public static void scheduleRelogin() {
        long initDelay = 2 * 1000;
        if (reloginDelay == 0) {
            reloginDelay = initDelay;
        } else if (reloginDelay < 128 * 1000) {
            // the delay doubles up to at most 256 seconds
            reloginDelay = reloginDelay << 1;
        }
        log("sReloginTimeoutMilliseconds:" + reloginDelay);
        // Queuing does not remove an earlier MESSAGE_RELONGIN, so calling this twice leaves two
        // queued relogins.
        handler.sendEmptyMessageDelayed(MESSAGE_RELONGIN, reloginDelay);
    }

    /**
     * The delay is reset to zero only when a relogin is still queued. After a queued relogin has
     * already fired, reloginDelay keeps its value and the next scheduleRelogin continues from it.
     */
    private static void cancelRelogin() {
        if (handler.hasMessages(MESSAGE_RELONGIN)) {
            log("cancelRelogin:" + reloginDelay);
            handler.removeMessages(MESSAGE_RELONGIN);
            reloginDelay = 0;
        }
    }

    /**
     * -1 means no network has been recorded yet. Otherwise it holds the same encoding as the
     * receiver: -2 for no network, or the connection type shifted left by 8.
     */
    private static int sNetType = -1;

    public static int getNetType() {
        return sNetType;
    }

    /**
     * Reads the active network, stores it in sNetType and returns whether one is connected. It
     * notifies no listeners and does not tell the engine.
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            // A failure while reading network info is treated the same as no network, so net stays
            // -2.
            networkInfo = connManager.getActiveNetworkInfo();
        } catch (Exception e) {
            // do nothing
        }
        int net = -2; // means no net
        if (networkInfo != null && networkInfo.isConnected()) {
            net = networkInfo.getType() << 8;
        }

        if (sNetType != net) {
            sNetType = net;
            // Traffic mode is applied only when the network actually changed to a connected one
            // and init has succeeded.
            if (sNetType != -2 && isInitialized()) {
                TrafficModeActivity.applyTrafficMode(context, ConnectivityManagerCompat.isActiveNetworkMetered(connManager));
            }
        }
        log("checkNet:" + net);

        return net != -2;
    }

    /**
     * Reads connectivity fresh, without reading or updating sNetType.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkMetered(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return ConnectivityManagerCompat.isActiveNetworkMetered(connManager);
    }

    /**
     * Handler message codes. Their values only need to differ from each other within StateHandler.
     */
    private static final int MESSAGE_NET_CHANGE = 8; // delayed re-check of the network
    private static final int MESSAGE_RELONGIN = 12;

    /**
     * Despite the name, this reports whether a delayed network re-check is queued. relogin uses it
     * to hold off while one is pending.
     */
    private static boolean hasPendingRelogin() {
        return handler.hasMessages(MESSAGE_NET_CHANGE);
    }

    /**
     * @return whether the net type changed
     */
    private static boolean onNetChanged(Context context) {
        // Saves the previous value, then lets checkNet refresh sNetType.
        int oldNet = sNetType;
        checkNet(context);
        log("netChanged previousNet:" + oldNet + " sNet:" + sNetType + " state:" + getState());
        // Nothing is done when the network is connected, unchanged and the user is logged in. A
        // lost network, a new one, or any state other than logged-in makes the engine and
        // listeners hear about it, even with equal old and new values.
        if (sNetType != -2 &&
                sNetType == oldNet && isLoggedIn()) {
            // ignore
        } else {
            cancelRelogin();
            MtcCli.Mtc_CliNetworkChanged(sNetType);
            notifyListeners(sNetType, oldNet);
        }

        // The handler ignores this return value. It is true only when checkNet recorded a
        // different network.
        return sNetType != oldNet;
    }

    /**
     * A request is allowed while fewer than five timestamps fall inside the last 65 minutes.
     */
    public static boolean canRequest(Context context) {
        return loadRequestTimes(context).size() < 5;
    }

    /**
     * Minutes left until the oldest recorded request leaves the 65-minute window, never less than
     * 1. For example, a first request 20 minutes ago gives (65 − 20) = 45 minutes.
     */
    public static int getRequestWaitMinutes(Context context) {
        List<Long> times = loadRequestTimes(context);
        int waitMinutes = 1;
        if (times.size() > 0) {
            Long firstTime = times.get(0);
            waitMinutes = (int) ((65 * 60_000 - (System.currentTimeMillis() - firstTime)) / 1000 / 60);
            waitMinutes = Math.max(waitMinutes, 1);
        }
        return waitMinutes;
    }

    public static int requestCount = 0;

    /**
     * Zeroes both public counters together. Nothing else in this class reads or changes them.
     */
    public static void resetCounters() {
        requestCount = 0;
        retryCount = 0;
    }

    public static int retryCount = 0;

    /**
     * Package-level hooks so that other classes in this package can reach private behavior without
     * widening it.
     */
    static void logMessage(String msg) {
        log(msg);
    }

    static void notifyNetChanged(int net, int oldNet) {
        notifyListeners(net, oldNet);
    }

    static void onLoginOk() {
        handleLoginOk();
    }

    /**
     * Reloads the pruned list, appends the current time and rewrites the whole preference. Stale
     * and future entries are therefore dropped every time a request is recorded.
     */
    public static void recordRequest(Context context) {
        List<Long> requests = loadRequestTimes(context);
        requests.add(System.currentTimeMillis());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder sb = new StringBuilder();
        for (Long request : requests) {
            sb.append(request);
            sb.append(";");
        }
        // Timestamps are stored as milliseconds, each followed by a semicolon. For example, two
        // requests give "1000;2000;".
        sp.edit().putString("key_request", sb.toString()).apply();
    }

    private static List<Long> loadRequestTimes(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String requestStr = sp.getString("key_request", "");
        // Splitting the trailing semicolon, or an empty preference, yields empty pieces, which the
        // loop skips.
        String[] times = requestStr.split(";");
        List<Long> list = new ArrayList<>();
        Long currentTime = System.currentTimeMillis();
        for (String time : times) {
            if (TextUtils.isEmpty(time)) {
                continue;
            }
            // Each remaining piece must be a plain decimal number; anything else makes
            // Long.valueOf throw NumberFormatException out of this method.
            Long tLong = Long.valueOf(time);
            // Timestamps later than now are skipped, and so are ones older than 65 minutes.
            if (tLong > currentTime) {
                continue;
            }

            long diff = currentTime - tLong;
            if (diff > 65 * 60_000) {
                continue;
            }
            list.add(tLong);
        }
        // Sorted ascending, so index 0 is the oldest timestamp still in the window.
        // getRequestWaitMinutes depends on that.
        Collections.sort(list);
        return list;
    }

    /**
     * Base top directory.
     */
    public static String getBaseDir(Context context) {
        // The base folder is the app name under UiUtils' storage directory. Null is passed through
        // when no storage directory is available.
        String baseTopStr = UiUtils.getStorageDir(context);
        if (baseTopStr == null) {
            return null;
        }
        return baseTopStr + File.separatorChar + resolveAppName(context);
    }

    /**
     * Built from the app's private files directory, so it works even when getBaseDir has no
     * storage. The result is cached in logDir after the first call.
     */
    public static String getLogDir(Context context) {
        if (logDir == null) {
            logDir = context.getFilesDir().getAbsolutePath() + File.separatorChar + resolveAppName(context);
            logDir  += "/log";
            // The folder and its .nomedia marker are created on first use. Errors are only
            // printed, and the path is returned even then.
            try {
                File logDirFile = new File(logDir);
                if (!logDirFile.exists()) {
                    logDirFile.mkdirs();
                }
                File nomedia = new File(logDirFile, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logDir;
    }

    /**
     * Only builds the path. The folder itself is created by init.
     */
    public static String getCrashDir(Context context) {
        String path = getLogDir(context);
        path += "/crash";
        return path;
    }

    /**
     * Only builds the path. Nothing in this class creates the folder.
     */
    public static String getScreenshotDir(Context context) {
        String path = getLogDir(context);
        path += "/screenshot";
        return path;
    }

    /**
     * Reads the resource on every call and has no package-name fallback, unlike resolveAppName.
     */
    public static String getAppName() {
        Context context = App.getContext();
        return context.getString(R.string.app_name);
    }

    private static final String PREF_KEY_DEVICE_ID = "device_id";

    /**
     * Returns the saved device id, creating and saving one when none is usable. The value is the
     * native device id, an underscore and a random UUID.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = sp.getString(PREF_KEY_DEVICE_ID, null);
        // A saved id with one of these prefixes is replaced only while no user is stored. Once
        // someone is logged in, the existing id is kept as is.
        if (!TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(AppPrefs.getLoginedUser(context))) {
            if (deviceId.startsWith("IMEI") || deviceId.startsWith("PRODUCT") || deviceId.startsWith("MAC") || deviceId.startsWith("ANDROIDID")) {
                deviceId = null;
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            String uuid = UUID.randomUUID().toString();
            // Saved with apply(), so later calls in the same process read the same id back from
            // preferences.
            deviceId = MtcCli.Mtc_CliGetDevIdX() + "_" + uuid;
            sp.edit().putString(PREF_KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * Cached in a static field after the first lookup. If the app_name resource is empty, the
     * package name is used instead.
     */
    public static String resolveAppName(Context context) {
        if (TextUtils.isEmpty(appName)) {
            appName = context.getString(R.string.app_name);
            if (TextUtils.isEmpty(appName)) {
                appName = context.getPackageName();
            }
        }
        return appName;
    }

    /**
     * Every log line from this class goes through Logger under the tag MtcDelegate.
     */
    private static void log(String line) {
        Logger.info("MtcDelegate", line);
    }
}
