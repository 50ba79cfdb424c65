/*
 * Sets up the application: it reads the channel mode from the APP_CHANNEL manifest entry and, in
 * the main process only, starts crash reporting, analytics, locale, notification channels, a
 * cached Flutter engine, emoji support and the MtcDelegate client. It then follows the client's
 * state and network callbacks to log in, log in again or log out, with the stored token deciding
 * whether any of that applies. As the activity lifecycle observer it counts started activities to
 * detect foreground and background, and it defers the background report through a main-looper
 * MessageHandler so that a quick return cancels it. Kids channels ask for a passcode when certain
 * screens come to the foreground. Purchase restoration runs once after login outside kids
 * channels.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.jcmanager.fluttermethod.JCChannelRegistrar;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.zenrimex.cyvabex.ads.AdProvider;
import com.zenrimex.cyvabex.advert.AdComponent;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.analytics.TrackListener;
import com.zenrimex.cyvabex.base.GifDataSource;
import com.zenrimex.cyvabex.base.LocationService;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.config.FirebaseConfig;
import com.zenrimex.cyvabex.dialog.LoadingDialog;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactSyncObserver;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.crash.CrashGuard;
import com.zenrimex.cyvabex.crash.CrashHandler;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.FacebookLoginHelper;
import com.zenrimex.cyvabex.facebook.SnsHandler;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.googlelogin.GoogleLoginHelper;
import com.zenrimex.cyvabex.hmspush.HmsPushManager;
import com.zenrimex.cyvabex.holder.ForegroundEvent;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.im.gif.GiphyGifSource;
import com.zenrimex.cyvabex.login.LoginActivity;
import com.zenrimex.cyvabex.login.SignupActivity;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdLoginActivity;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.CallSessionChecker;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.model.VersionChecker;
import com.zenrimex.cyvabex.notification.NotificationDispatcher;
import com.zenrimex.cyvabex.passcode.PasscodeManager;
import com.zenrimex.cyvabex.plus.PlusManager;
import com.zenrimex.cyvabex.plus.PremiumManager;
import com.zenrimex.cyvabex.status.OnlineStatusReporter;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.purchase.PurchasePlatform;
import com.zenrimex.cyvabex.purchase.UnsupportedPurchasePlatform;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.settings.GeneralActivity;
import com.zenrimex.cyvabex.settings.TrafficModeActivity;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.ui.tabsearch.TabSearchActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.ChannelUtils;
import com.zenrimex.cyvabex.utils.DayNightUtils;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.NativeCrashUtils;
import com.zenrimex.cyvabex.utils.RecentCallShortcuts;
import com.zenrimex.cyvabex.utils.StorageSpaceUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.FileUtil;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.NotificationChannels;
import com.cyvabex.ui.UiUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;

import java.io.File;
import java.net.Inet6Address;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class App extends Application implements Application.ActivityLifecycleCallbacks, MtcDelegate.StateListener {

    /**
     * 30000 ms between the last activity stopping and MSG_DID_ENTER_BACKGROUND firing;
     * onEnterForeground removes the pending message, so a return within that time reports nothing.
     */
    private static final long backgroundDelayMillis = TimeUnit.SECONDS.toMillis(30);

    /**
     * Bound to the main looper when the class loads, so every message below is handled on the UI
     * thread whichever thread posts it.
     */
    private static MessageHandler handler = new MessageHandler();
    /**
     * Set by init() or onCreate and read by the static helpers and MessageHandler; null until one
     * of those has run.
     */
    private static App mInstance;
    /**
     * Not assigned, so it is 0. An unrecognised or missing APP_CHANNEL leaves channelMode at 0,
     * which counts as CyvaBex mode but not paid mode.
     */
    private static int MODE_NONE;
    /**
     * Assigned once in onCreate, and every is...Mode check compares against it. Example: channel
     * "CyvaBexKids" gives 2, so isKidsMode is true and isPaidMode false.
     */
    private static int channelMode = MODE_NONE;
    private static int MODE_KIDS = 2;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Counts successful MtcDelegate.init calls in this process; the value reported is read before
     * the increment, so the first event carries "0".
     */
    private static int initCount = 0;
    /**
     * Activities created but not yet destroyed.
     */
    private static AtomicInteger createdActivityCount = new AtomicInteger();
    /**
     * Activities between onStart and onStop; going from 0 to 1 means foreground, and from 1 to 0
     * means background.
     */
    private static AtomicInteger startedActivityCount = new AtomicInteger();
    /**
     * Live activities in creation order, kept by the lifecycle callbacks and handed out only as a
     * copy through getActivities.
     */
    private static List<Activity> activities = com.google.common.collect.Lists.newArrayList();

    protected LocationService mAppComponent;
    /**
     * The location service that a flavour creates on first use; see Appc.getAppComponent.
     */
    protected LocationService baseComponent;
    /**
     * Each of these is built by its getter on the first call and reused afterwards.
     */
    protected GifDataSource mGifComponent;
    protected SnsHandler mJComponent;
    protected AdComponent mYComponent;
    protected TrackListener mDefaultComponent;

    /**
     * Built once by initPurchase; stays null in kids channels.
     */
    private PurchaseManager purchaseManager;
    private FirebaseConfig firebaseConfig;

    /**
     * Pixel default until initDimensions replaces it with 56dp converted by DensityUtils.
     */
    public static int toolbarHeightPx = 162;

    public GifDataSource getGifComponent() {
        if (mGifComponent == null) {
            mGifComponent = new GiphyGifSource();
        }
        return mGifComponent;
    }

    public SnsHandler getJComponent() {
        if (mJComponent == null) {
            mJComponent = new SnsHandler();
        }
        return mJComponent;
    }

    public AdComponent getYComponent() {
        if (mYComponent == null) {
            mYComponent = new AdComponent();
        }
        return mYComponent;
    }

    public TrackListener getDefaultComponent() {
        if (mDefaultComponent == null) {
            mDefaultComponent = new TrackListener();
        }
        return mDefaultComponent;
    }

    /**
     * The base set holds only an UnsupportedPurchasePlatform; being public and non-final, it can
     * be overridden to supply other platforms.
     */
    public PurchasePlatform[] createPlugins() {
        return new PurchasePlatform[] {
                new UnsupportedPurchasePlatform()
        };
    }

    public FacebookLoginHelper getFacebookLoginHelper() {
        return FacebookLoginHelper.getInstance();
    }

    public AdProvider getDatabase() {
        return AdProvider.getInstance();
    }

    /**
     * Created on first use; ConfigManager reads the remote config values through it.
     */
    public FirebaseConfig getFirebaseConfig() {
        if (firebaseConfig == null) {
            firebaseConfig = new FirebaseConfig();
        }
        return firebaseConfig;
    }

    public GoogleLoginHelper getGoogleLoginHelper() {
        return GoogleLoginHelper.getInstance();
    }

    private static int MODE_CYVABEX = 1;

    private static int MODE_KIDS_ALT = 3;

    private static int MODE_MEETING = 4;

    /**
     * Strips one leading plus and stores the rest as the country code, so "+44" is kept as "44";
     * null or empty input leaves the stored value alone.
     */
    public static void setPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }
        ProfileManager.getInstance().setCountryCode(phone);
    }

    /**
     * Returns the saved country code only while a phone number is on file. Otherwise it takes the
     * profile's country, or the saved locale's country when that is empty, and returns the dial
     * code CountryManager finds for it.
     */
    public static String getCountryName(Context context) {
        if (!TextUtils.isEmpty(ProfileManager.getInstance(context).getPhoneNumber())) {
            String saveCountry = ProfileManager.getInstance(context).getCountryCode();
            if (!TextUtils.isEmpty(saveCountry)) {
                return saveCountry;
            }
        }

        String country = ProfileManager.getInstance(context).getCountry();
        if (TextUtils.isEmpty(country)) {
            country = LanguageUtil.getSavedLocale(context).getCountry();
        }
        return CountryManager.getDialCodeByCountry(context, country);
    }

    /**
     * Logs the client in again through MtcDelegate.login with 0; used by reconnectIfNeeded,
     * onNetChanged and MSG_RESTART_SERVICE.
     */
    private static void restartMtcService(Context context) {
        MtcDelegate.login(context, 0);
    }

    /**
     * Does nothing without a token. States 15 and 18 restart the service. For state 16,
     * syncAfterConnect runs only when the client is not reconnecting. Other states are left alone.
     */
    public static void reconnectIfNeeded(Context context) {
        if (TextUtils.isEmpty(AppPrefs.getToken(context))) {
            return;
        }
        switch (MtcDelegate.getState()) {
            case 15:
            case 18:
                restartMtcService(context);
                break;
            case 16:
                MtcDelegate.refresh();
                if (!MtcCli.Mtc_CliIsReconning()) {
                    syncAfterConnect(context);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // An unmatched channel string leaves channelMode at its prior value, which is MODE_NONE at
        // process start. This runs first because the Realm failure branch below reads isPaidMode.
        String channel = UiUtils.getMetaData(this, "APP_CHANNEL");
        if ("justalc".equals(channel)) {
            channelMode = MODE_CYVABEX;
        } else if ("CyvaBexKids".equals(channel)) {
            channelMode = MODE_KIDS;
        } else if ("JusTalcKids".equals(channel)) {
            channelMode = MODE_KIDS_ALT;
        } else if ("JusMeeting".equals(channel)) {
            channelMode = MODE_MEETING;
        }

        // Set before Realm and the rest of startup, so anything they call can reach getInstance.
        mInstance = this;
        try {
            Realm.init(this);
        } catch (Throwable e) {
            // In a non-paid channel a Realm failure sets state -5 and skips the rest of startup;
            // paid channels continue.
            if (!isPaidMode()) {
                MtcDelegate.setState(-5, 0);
                return;
            }
        }
        String processName = UiUtils.getProcessName(this);
        // Any process whose name differs from the package skips initApplication, so the client,
        // Flutter engine and lifecycle tracking start only in the main process.
        if (!TextUtils.equals(processName, getPackageName())) {
            if (AndroidVersion.isApi28OrLater()) {
                try {
                    // From API 28 a WebView data directory cannot be shared between processes, so
                    // each secondary process gets its own suffix.
                    WebView.setDataDirectorySuffix(processName);
                } catch (Throwable e) {
                    Logger.errorWithException("App", "WebView set data directory suffix fail", e);
                }
            }
            return;
        }
        initApplication();
    }

    /**
     * Called by initializer.AppInitializer from the startup provider, which runs before onCreate.
     * It makes this instance reachable through getInstance() that early; onCreate does the rest.
     */
    public App init() {
        mInstance = this;
        return this;
    }

    public void initApplication() {
        // When storage is short, state -6 is set and nothing else is initialised.
        if (!StorageSpaceUtils.hasEnoughSpace(this)) {
            MtcDelegate.setState(-6, 0);
            return;
        }
        initCrashReporting();

        AnalyticsHelper.initAnalytics(this);

        // Registered before any activity starts, so the created and started counters see every
        // activity.
        registerActivityLifecycleCallbacks(this);
        LanguageUtil.applySavedLocale(this);

        createNotificationChannels();
        // The Flutter module's engine, kept for its screens, with the app's channels open on it.
        FlutterEngine flutterEngine = new FlutterEngine(this);
        JCChannelRegistrar.register(flutterEngine.getDartExecutor(), this);
        FlutterEngineCache.getInstance().put("jcmanager", flutterEngine);

        DayNightUtils.applyDayNight(this);

        initDimensions();
        initEmojiCompat(this);

        // initForSource may already have run from another source, so it is called here only while
        // MtcDelegate is uninitialised.
        if (!MtcDelegate.isInitialized()) {
            initForSource("Application");
        }
        // A stored token means a user was logged in before, so the session manager is prepared
        // without waiting for the login callback.
        if (!TextUtils.isEmpty(AppPrefs.getToken(this))) {
            UserSessionManager.onUserInitialized(this);
        }

        // The version check is posted to the main looper 2000 ms after startup.
        handler.sendEmptyMessageDelayed(MessageHandler.MSG_CHECK_VERSION_IN_BACKGROUND, 2000);
    }

    /**
     * EmojiCompat.get throws IllegalStateException before init; that becomes null here, so callers
     * can test for it.
     */
    public static EmojiCompat getEmojiCompat() {
        try {
            return EmojiCompat.get();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public static void initEmojiCompat(Context context) {
        EmojiCompat emojiCompat = getEmojiCompat();
        // Initialises when EmojiCompat was never set up or its font load has not succeeded, using
        // the downloadable emoji font named in the request. setReplaceAll(true) makes it draw
        // every emoji with that font, not just the ones the system lacks.
        if (emojiCompat == null || emojiCompat.getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            final FontRequest fontRequest = new FontRequest(
                    "com.google.android.gms.fonts",
                    "com.google.android.gms",
                    "Noto Color Emoji Compat",
                    R.array.com_google_android_gms_fonts_certs);
            EmojiCompat.init(
                    new FontRequestEmojiCompatConfig(context, fontRequest)
                            .setReplaceAll(true));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can load on devices
        // without native multidex.
        MultiDex.install(this);
    }

    /**
     * Does all its work only when MtcDelegate.init returns true. If an update is required, it
     * shows the forced-update notice (never on first launch) and does not reopen the last account.
     * Otherwise, on a version change after reopening, it records activation and stores both
     * versions. Example: stored "120", current 121 gives update_ok, key_last_version 120 and app
     * version "121"; with nothing stored, only the new version is saved.
     */
    public void initForSource(String source) {
        if(MtcDelegate.init(this, source)) {
            AnalyticsHelper.onEvent(this, "app_init_count", String.valueOf(initCount++));
            CallLauncher.startListening();
            MtcDelegate.registerReceivers(this);
            MtcDelegate.addListener(this);
            if (VersionChecker.isUpdateRequired(this)) {
                if (!UiUtils.isFirstLaunch(this)) {
                    VersionChecker.showForceUpdateNotification(this);
                }
            } else {
                if (MtcDelegate.openLast(this)) {
                    final String versionCode = String.valueOf(UiUtils.getVersionCode(this));
                    final String localVersion =
                            ProfileManager.getInstance(this).getAppVersion();
                    if (!TextUtils.isEmpty(versionCode) && !versionCode.equals(localVersion)) {
                        StatisticsRecorder.markRecorded(
                                this, "user_activate");

                        AnalyticsHelper.onEvent(this, "update_ok", null);
                        if (!TextUtils.isEmpty(localVersion)) {
                            saveLastVersion(Integer.parseInt(localVersion));
                        }
                        ProfileManager.getInstance(this).setAppVersion(versionCode);
                    }
                    // The 1 ms delay moves the restart onto the next main-looper pass instead of
                    // running it inline.
                    handler.sendEmptyMessageDelayed(MessageHandler.MSG_RESTART_SERVICE, 1);
                }
            }
        }
    }

    /**
     * State 1 posts a logout even without a token. With a token, state 16 runs onLogin. States 15
     * and 18 schedule a relogin when the network check passes, unless errCode is 57603, 57604 or
     * 57612. Those error codes and state 19 retry calls and log out with the token cleared.
     * Example: state 18 with errCode 57604 ends in logoutAndClear; state 15 with errCode 0 only
     * schedules a relogin.
     */
    @Override
    public void onStateChanged(int state, int errCode) {
        // Runs before any early return, so the service notification follows every state change.
        if (MtcService.instance != null) {
            MtcService.instance.updateNotification();
        }
        if (state == 1) {
            // Posted through the handler, so onLogout runs on the main looper whatever thread
            // delivers this callback.
            handler.sendEmptyMessage(MessageHandler.MSG_LOGOUT);
            return;
        }
        if (TextUtils.isEmpty(AppPrefs.getToken(this))) {
            return;
        }
        if (state == 16) {
            onLogin();
            return;
        }
        if (state != 15
                && state != 18
                && state != 19) {
            return;
        }
        if (state == 19) {
            AnalyticsHelper.onEvent(this, "logouted_server",String.valueOf(ProfileManager.getInstance(this).getIdType()));
        }

        if (state != 19
                && errCode != 57603
                && errCode != 57604
                && errCode != 57612) {
            if (MtcDelegate.checkNet(this)) {
                MtcDelegate.scheduleRelogin();
            }
            return;
        }

        CallManager.getInstance().retryCalls();
        logoutAndClear();
    }

    /**
     * Ignored without a token or when type is -2. States 15, 18 and 1 restart the client. In state
     * 16, missed calls are queried only while the client is reconnecting.
     */
    @Override
    public void onNetChanged(int type, int errCode) {
        if (TextUtils.isEmpty(AppPrefs.getToken(this))) {
            return;
        }
        if (type == -2) {
            return;
        }
        switch (MtcDelegate.getState()) {
            case 15:
            case 18:
            case 1:
                restartMtcService(this);
                break;
            case 16:
                if (MtcCli.Mtc_CliIsReconning()) {
                    CallLauncher.queryMissedCallsIfIdle();
                }
                break;
        }
    }

    /**
     * A lighter refresh than onLogin: missed calls, messages and pushing local buddy changes.
     */
    public static void syncAfterConnect(Context context) {
        CallLauncher.queryMissedCallsIfIdle();
        MessageManager.refreshOnLaunch(context);
        BuddyRelationSync.pushLocalChanges();
    }

    /**
     * Called from onStateChanged for state 16 with a token. It refreshes profile, push, messages,
     * buddies, family and online status, then may report the background state and sets traffic
     * mode from whether the network is metered. initPurchase builds its manager only once, so
     * later logins don't restart restoration.
     */
    public void onLogin() {
        updateUserProfile();
        CallLauncher.queryMissedCallsIfIdle();
        initPush();
        MessageManager.refreshOnLaunch(this);

        BuddyRelationSync.refresh();
        FamilyApi.syncOrgInfo(this);
        OnlineStatusReporter.reportOnlineStatus();
        UserSessionManager.initIfReady(this);
        maybeReportBackground(this);
        onBootDone();
        TrafficModeActivity.applyTrafficMode(this, MtcDelegate.isNetworkMetered(this));
        initPurchase();
        NativeCrashUtils.reportNativeCrash(this);
    }

    /**
     * The token is left in place here; logoutAndClear also clears it, while the MSG_LOGOUT path
     * keeps it.
     */
    public void onLogout() {
        stopPush();
        AppPrefs.setAutoLogin(this, false);
        NotificationDispatcher.cancelAll(this);

        MtcCli.Mtc_CliSetDevInfo("DeviceInfo.CLIENT_VERSION", "");
        MtcProf.Mtc_ProfSaveProvision();
        MtcCli.Mtc_CliStop();
        UserSessionManager.onLogout(this);
        ThemeManager.getInstance().reset();
        MessageStorage.clearPending();
    }

    /**
     * The user is cleared first and the token last. Once the token is gone, onStateChanged (past
     * state 1), onNetChanged and reconnectIfNeeded all return early.
     */
    public void logoutAndClear() {
        MtcDelegate.setLoginedUser(this, null);
        onLogout();
        AppPrefs.setToken(this, null);
    }

    /**
     * Written to the default shared preferences under key_last_version.
     */
    public void saveLastVersion(int version) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("key_last_version", version).apply();
    }

    private void initPush() {
        final boolean huawei = HmsPushManager.startPush(this);
        final boolean gms = isPushSupported();
        final boolean stop = !huawei && !gms;
        if (stop) {
            onPushStart();
        } else {
            onPushStop();
        }
    }

    /**
     * Returns false in this class; a subclass can override it.
     */
    protected boolean isPushSupported() {
        return false;
    }

    private void stopPush() {
        onPushStop();
        HmsPushManager.stopPush(this);
    }

    /**
     * Empty hooks in this class for subclasses to fill.
     */
    public void onPushStart() {
    }

    public void onPushStop() {
    }

    /**
     * True for the store channels ChannelUtils checks, or for a mode that is both kids and paid,
     * which among the modes here is only MODE_KIDS_ALT (3).
     */
    public static boolean isForegroundSafe(Context context) {
        return ChannelUtils.isGooglePlay(context) || ChannelUtils.isAmazon(context) || (isKidsMode() && isPaidMode());
    }

    /**
     * Runs when the first activity starts. Removing the pending background message means a return
     * within 30 s leaves the background state unreported. The client steps after the early return
     * need both an initialised client and a token.
     */
    private static void onEnterForeground(Context context) {
        Logger.info("App", "enterForeground");

        final RxBus rxBus = RxBus.getInstance();
        rxBus.post(new ForegroundEvent());

        handler.removeMessages(MessageHandler.MSG_DID_ENTER_BACKGROUND);

        VersionChecker.cancelUpdateNotification(context);

        // Pairs with the wakeUp(false, configured wait) call in reportDidEnterBackground.
        UserIdUtils.wakeUp(true, 0, "enterForeground");
        NativeCrashUtils.initNativeCrash(context);

        if (!MtcDelegate.isInitialized() || TextUtils.isEmpty(AppPrefs.getToken(context))) {
            return;
        }
        reconnectIfNeeded(context);
        if (MtcDelegate.isLoggedIn() && MtcCli.Mtc_CliIsReconning()) {
            CallLauncher.queryMissedCallsIfIdle();
        }

        ContactSyncObserver.getInstance().registerObserver(context);
        // ContactManager.startSync runs only when initIfReady returns false.
        if (!UserSessionManager.initIfReady(context)) {
            ContactManager.startSync(context);
        }
        OnlineStatusReporter.reportOnlineStatus();
    }

    private static void onEnterBackground(Context context) {
        Logger.info("App", "enterBackground");

        // Any earlier pending message is removed before a fresh one is posted, so at most one is
        // queued; without a token none is posted.
        handler.removeMessages(MessageHandler.MSG_DID_ENTER_BACKGROUND);
        if (TextUtils.isEmpty(AppPrefs.getToken(context))) {
            return;
        }
        handler.sendEmptyMessageDelayed(
                MessageHandler.MSG_DID_ENTER_BACKGROUND, backgroundDelayMillis);
    }

    /**
     * Skipped while UiUtils reports locked, GlobalManager has an active session or a call session
     * is active. Otherwise wakeUp is called with false and the wait from ConfigManager.
     */
    private static void reportDidEnterBackground() {
        if (UiUtils.isLocked()) {
            return;
        }
        if (GlobalManager.getInstance().hasActiveSession()) {
            return;
        }
        if (CallSessionChecker.getInstance().isActive()) {
            return;
        }
        UserIdUtils.wakeUp(
                false, ConfigManager.getInstance().getWaitMsBeforeSuspend(),
                "didEnterBackground");
    }

    /**
     * Called from onLogin. It reports at once unless the idle screen is shown, there is no token,
     * or the delayed background message is already queued; in that last case the handler reports
     * when the message fires.
     */
    public static void maybeReportBackground(Context context) {
        if (UiUtils.isIdleScreen() || TextUtils.isEmpty(AppPrefs.getToken(context))) {
            return;
        }
        if (handler.hasMessages(MessageHandler.MSG_DID_ENTER_BACKGROUND)) {
            return;
        }
        reportDidEnterBackground();
    }

    private void updateUserProfile() {
        // A catch-all, so a failure is logged and onLogin carries on with its next steps.
        try {
            ProfileManager.getInstance(this).syncToServer();
            // Example: saved language "auto" with profile lang "en" gives "auto.en"; any other
            // saved language gives just "en".
            String lang = "auto".equals(LanguageUtil.getSavedLanguage(this)) ? "auto." : "";
            lang += ProfileManager.getInstance(this).getLang();

            // "1" when the local address is IPv6, else "0".
            String ipv6 = UiUtils.getLocalAddress() instanceof Inet6Address ? "1" : "0";

            String channel = UiUtils.getMetaData(this, "UMENG_CHANNEL");
            String installerPackage = UiUtils.getInstallerPackage(this);
            if (TextUtils.isEmpty(installerPackage)) {
                installerPackage = "Unknown";
            }
            EventTracker.trackBundle(this, new String[]{
                    "language", lang, "ipv6", ipv6,
                    "channel", channel, "installer", installerPackage});
        } catch (Throwable e) {
            Logger.errorWithException("App", "update profile fail", e);
        }
    }

    private void onBootDone() {
    }

    private void initDimensions() {
        toolbarHeightPx = DensityUtils.dpToPx(this, 56.0F);
    }

    private void initCrashReporting() {
        boolean isAdvanced = AdvancedSettingsActivity.isTestModeEnabled(this);
        // Only channel mode 0 qualifies, the one CyvaBex mode that is not paid, and only with test
        // mode off.
        if (isCyvaBexMode() && !isPaidMode() && !isAdvanced) {
            // Installed only under the condition above; its callbacks log each kind of error
            // CrashGuard reports.
            CrashGuard.install(this, new CrashHandler() {
                @Override
                protected void onUncaught(Thread thread, Throwable e) {
                    Logger.errorWithException("CrashGuard", "onUncaughtExceptionHappened", e);
                    String m = "onUncaughtExceptionHappened:" + e.getMessage();
                    Logger.reportNonFatal(m);
                }

                @Override
                protected void onError(Throwable e) {
                    Logger.errorWithException("CrashGuard", "onBandageExceptionHappened", e);
                }

                @Override
                protected void onStart() {
                    Logger.info("CrashGuard", "onEnterSafeMode");
                }

                @Override
                protected void onWarning(Throwable e) {
                    Logger.errorWithException("CrashGuard", "onMayBeBlackScreen", e);
                    // Hands a made-up "black screen" RuntimeException, attributed to the main
                    // thread, to whatever default uncaught-exception handler is installed, so that
                    // handler records the event.
                    Thread.UncaughtExceptionHandler handler =
                            Thread.getDefaultUncaughtExceptionHandler();
                    if (handler != null) {
                        handler.uncaughtException(Looper.getMainLooper().getThread(),
                                new RuntimeException("black screen"));
                    }
                }
            });
        }

        // Every crash report is tagged with the version code and the UMENG_CHANNEL meta-data
        // value.
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppVersion(String.valueOf(UiUtils.getVersionCode(this))); // App的版本

        final String umengChannel = UiUtils.getMetaData(this, "UMENG_CHANNEL");
        strategy.setAppChannel(umengChannel);

        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                    String errorMessage, String errorStack) {
                final String filePath = getCrashFilePath();
                // The stack is also written to the crash directory before the report is built.
                FileUtil.writeStringToFile(filePath, errorStack);

                final Map<String, String> map = new HashMap<>();
                try {
                    // Out-of-memory crashes add the app's memory class in MB; if that lookup
                    // throws, the error is printed and the map, possibly empty, is still returned.
                    if ("java.lang.OutOfMemoryError".equals(errorType)) {
                        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        map.put("MemoryClass", String.valueOf(activityManager.getMemoryClass()));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                    String errorMessage, String errorStack) {
                // No extra binary data is attached.
                return null;
            }

            private String getCrashFilePath() {
                // Locale.ENGLISH keeps the file-name digits ASCII whatever the device locale;
                // names look like yyyy_MM_dd_HH_mm_ss_<version>_crash.txt.
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
                String data = format.format(new Date());
                return MtcDelegate.getCrashDir(App.this) + File.separator + data +
                        "_" + UiUtils.getVersionCode(App.this) + "_crash.txt";
            }
        });
        // The false argument turns off the crash reporter's debug mode.
        CrashReport.initCrashReport(this, getString(R.string.bugly_ID), false, strategy);

        // With test mode on, no handler is set, so undeliverable RxJava errors go to the thread's
        // uncaught-exception handler, as RxJava does by default.
        if (!isAdvanced) {
            RxJavaPlugins.setErrorHandler(App::handleRxError);
        }
    }

    /**
     * Logs and reports the error as non-fatal instead of rethrowing it.
     */
    private static void handleRxError(Throwable e) throws Exception {
        String m = "RxJavaPlugins error handler:" + e.getMessage();
        Logger.error("CrashGuard", m);
        Logger.reportNonFatal(m);
    }

    private void createNotificationChannels() {
        NotificationChannels.createChannels(this);
    }

    /**
     * Visible means at least one activity is between onStart and onStop.
     */
    public static boolean isAppVisible() {
        return startedActivityCount.get() > 0;
    }

    public static int getCreatedActivityCount() {
        return createdActivityCount.get();
    }

    public static void finishAllActivities() {
        // Iterates a copy, so removals by onActivityDestroyed do not disturb the loop.
        List<Activity> activitiesTemp = App.getActivities();
        for (int i = 0; i < activitiesTemp.size(); i++) {
            Activity activity = activitiesTemp.get(i);
            activity.finish();
        }
    }

    public static void finishOtherActivities(Activity thisActivity) {
        List<Activity> activitiesTemp = App.getActivities();
        for (int i = 0; i < activitiesTemp.size(); i++) {
            // Compares by hashCode, so every tracked activity whose hash differs from
            // thisActivity's is finished.
            if (activitiesTemp.get(i).hashCode() != thisActivity.hashCode()) {
                activitiesTemp.get(i).finish();
            }
        }
    }

    /**
     * Returns a fresh list each call; changing it does not affect the tracked activities.
     */
    public static List<Activity> getActivities() {
        List<Activity> activityList = com.google.common.collect.Lists.newArrayList();
        activityList.addAll(activities);
        return activityList;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle(activity, "onActivityCreated");
        GlobalManager.getInstance().registerActivity(activity);
        createdActivityCount.incrementAndGet();
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logLifecycle(activity, "onActivityStarted");
        // Only the 0-to-1 transition counts as entering the foreground; further starts while
        // visible do nothing here.
        if (startedActivityCount.incrementAndGet() == 1) {
            onEnterForeground(this);

            // In kids mode, the passcode is demanded only when one of these screens is the first
            // to become visible.
            if (isKidsMode() && (activity instanceof AddFriendsActivity
                    || activity instanceof LoginActivity
                    || activity instanceof SignupActivity
                    || activity instanceof CyvaBexIdLoginActivity
                    || activity instanceof TabSearchActivity
                    || activity instanceof ChooseUserActivity
                    || activity instanceof MyQRActivity
                    || activity instanceof GeneralActivity
                    || activity instanceof WebViewActivity)
            ) {
                // requirePasscode takes a FragmentActivity, so every screen listed above has to be
                // one. The activity is finished on each false emission; true emissions are
                // dropped. The subscription is handed to RxDisposables under the activity.
                final Observable<Activity> observable = PasscodeManager.requirePasscode((FragmentActivity) activity)
                        .filter(App::isNotCancelled)
                        .zipWith(Observable.just(activity), App::toActivity)
                        .doOnNext(Activity::finish);
                RxDisposables.addDisposable(activity, observable.subscribe());
            }
        }
    }

    private static boolean isNotCancelled(Boolean cancelled) throws Exception {
        return !cancelled;
    }

    /**
     * A zipWith combiner that discards the Boolean and passes the activity on for doOnNext to
     * finish.
     */
    private static Activity toActivity(Boolean cancelled, Activity activity) throws Exception {
        return activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycle(activity, "onActivityStopped");
        // The last stop starts the delayed background report.
        if (startedActivityCount.decrementAndGet() == 0) {
            onEnterBackground(this);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle(activity, "onActivityDestroyed");
        GlobalManager.getInstance().unregisterActivity(activity);
        createdActivityCount.decrementAndGet();
        // The tracked list and counter are updated here, the mirror image of onActivityCreated.
        activities.remove(activity);
        // A loading dialog still held for the screen would keep it in LoadingDialog's map.
        LoadingDialog.dismiss(activity);
    }

    private void logLifecycle(Activity activity, String desc) {
        // Uses the screen's log tag when it is a BaseActionBarActivity with a non-empty tag, and
        // the simple class name otherwise.
        String name = activity.getClass().getSimpleName();
        if (activity instanceof BaseActionBarActivity) {
            String logTag = ((BaseActionBarActivity) activity).getLogTag();
            if (!TextUtils.isEmpty(logTag)) {
                name = logTag;
            }
        }
        Logger.info("App", desc + ":" + name);
    }

    /**
     * Skipped in kids channels and after the first call. After checkAvailable, the four restore
     * queries run merged. Errors are logged and swallowed, so connectPurchase runs when the chain
     * ends either way.
     */
    private void initPurchase() {
        if (isKidsMode()) {
            return;
        }
        if (purchaseManager == null) {
            purchaseManager = new PurchaseManager();
            final String purchaseName = purchaseManager.getName();
            purchaseManager.checkAvailable(App.this, purchaseName)
                    .flatMap(available -> Observable.merge(
                            CreditManager.queryPurchasedProduct(App.this, purchaseManager, purchaseName),
                            PremiumManager.restorePremium(
                                    App.this, purchaseManager, purchaseName),
                            PlusManager.queryPlusSubscription(App.this, purchaseManager, purchaseName),
                            FamilyApi.syncFamilyPurchases(App.this, purchaseManager, purchaseName)))
                    .doOnError(App::logPurchaseError)
                    .onErrorResumeNext(Observable.empty())
                    .doOnTerminate(App.this::connectPurchase)
                    .subscribe();
        }
    }

    private static void logPurchaseError(Throwable e) throws Exception {
        final String desc = CodedException.describe(e);
        Logger.error("App", "App purchase setup fail:" + desc);
    }

    private void connectPurchase() throws Exception {
        purchaseManager.initializeAll();
    }

    public static boolean isMeetingMode() {
        return channelMode == MODE_MEETING;
    }

    /**
     * Mode table: 0 and 1 count as CyvaBex, 2 and 3 as kids, 4 as meeting; paid covers 1, 3 and 4.
     */
    public static boolean isCyvaBexMode() {
        return channelMode == MODE_NONE || channelMode == MODE_CYVABEX;
    }

    public static boolean isKidsMode() {
        return channelMode == MODE_KIDS || channelMode == MODE_KIDS_ALT;
    }

    public static boolean isPaidMode() {
        return channelMode == MODE_CYVABEX || channelMode == MODE_KIDS_ALT || channelMode == MODE_MEETING;
    }

    /**
     * Kids channels turn away calls from strangers whatever the user's privacy setting says.
     */
    public static boolean isStrangerCallBlocked() {
        return isKidsMode();
    }

    public static App getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance;
    }

    /**
     * When mInstance is still null, it is recovered from the context's application and the
     * recovery is reported as non-fatal.
     */
    public static App getInstanceFrom(Context context) {
        if (mInstance == null && context != null && context.getApplicationContext() instanceof App) {
            mInstance = (App) context.getApplicationContext();
            Logger.reportNonFatal("fixed App.sContext");
        }
        return mInstance;
    }

    /**
     * Returns null in this class unless a subclass overrides it.
     */
    public LocationService getAppComponent() {
        return null;
    }

    /**
     * The four codes are posted by onEnterBackground, initApplication, initForSource and
     * onStateChanged, in that order.
     */
    private static class MessageHandler extends Handler {
        static final int MSG_DID_ENTER_BACKGROUND = 1;
        static final int MSG_CHECK_VERSION_IN_BACKGROUND = 2;
        static final int MSG_RESTART_SERVICE = 3;
        static final int MSG_LOGOUT = 4;

        MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fires 30 s after the last activity stopped, unless a return to the foreground
                // removed it. Shortcuts are refreshed on API 25 and later even without a token.
                // With a token, it reports the background state and stops watching contacts.
                case MSG_DID_ENTER_BACKGROUND:
                    if (AndroidVersion.isApi25OrLater()) {
                        RecentCallShortcuts.refreshShortcuts(mInstance);
                    }
                    if (TextUtils.isEmpty(AppPrefs.getToken(mInstance))) {
                        return;
                    }
                    reportDidEnterBackground();
                    ContactSyncObserver.getInstance().unregisterObserver(mInstance);
                    break;
                case MSG_CHECK_VERSION_IN_BACKGROUND:
                    VersionChecker.checkVersionInBackground(mInstance);
                    break;
                case MSG_RESTART_SERVICE:
                    restartMtcService(mInstance);
                    break;
                case MSG_LOGOUT:
                    mInstance.onLogout();
                    break;
            }
        }
    }
}
