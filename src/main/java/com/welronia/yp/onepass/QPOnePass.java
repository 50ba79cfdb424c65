/*
 * Holds process-wide state in one lazily created instance: app context, app id, a main-thread
 * handler, the SMS session and the callbacks used by the verification screen. init stores these,
 * builds shared request headers and starts location tracking. It then either reuses a cached
 * remote app id less than five minutes old or fetches one on a background thread, creating the
 * session once the id is known. ensureInitialized gates later calls on an app id and a stored
 * token, running init when the token is missing. requestSmsToken stores the result callback and
 * opens the verification screen, which reports through it.
 */
package com.welronia.yp.onepass;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.geetest.onepassv2.OnePassHelper;
import com.welronia.yp.onepass.callback.QPResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * YunPian Sms Authentication entry point
 */
public class QPOnePass {
    /**
     * Static, so setLogEnable and init read the same flag.
     */
    public static boolean logEnabled = false;
    private static QPOnePass instance;

    Context appContext;
    String appId;
    Handler mainHandler;
    private boolean initializing;
    private SmsSession session;
    Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    QPResultCallback smsCallback;

    private QPOnePass() {
    }

    /**
     * Creates the single instance on first use, under a lock on the class.
     */
    public static QPOnePass getInstance() {
        if (null == instance) {
            synchronized (QPOnePass.class) {
                if (null == instance) {
                    instance = new QPOnePass();
                }
            }
        }
        return instance;
    }

    /**
     * Fails with -2 when init never stored an app id. It succeeds at once when a token is stored,
     * and otherwise reruns init with the saved context and app id, reporting any init failure as
     * -3. On success the callers receive an empty string.
     */
    final void ensureInitialized(final QPResultCallback callback) {
        if (TextUtils.isEmpty(this.appId)) {
            callback.onFail(ErrorCodes.of(-2));
            return;
        }
        String token = SharedPrefs.get(this.appContext).getToken();
        if (TextUtils.isEmpty(token)) {
            init(appContext, appId, new QPResultCallback() {
                @Override
                public void onFail(String resultInfo) {
                    callback.onFail(ErrorCodes.of(-3));
                }

                @Override
                public void onSuccess(String resultInfo) {
                    callback.onSuccess("");
                }
            });
        } else {
            callback.onSuccess("");
        }
    }

    /**
     * Drops the singleton's lifecycle callbacks. A verification screen already open keeps the copy
     * it read in onCreate.
     */
    public void cancel() {
        session.cancel();
        lifecycleCallbacks = null;
    }

    public String getPhone() {
        return session.getPhone();
    }

    public String getSDKVersion() {
        return "v1.0.5";
    }

    public void getToken(final String phone, final QPResultCallback callback) {
        ensureInitialized(new QPResultCallback() {
            @Override
            public void onFail(String resultInfo) {
                callback.onFail(resultInfo);
            }

            @Override
            public void onSuccess(String resultInfo) {
                // The session is created by init's success path, and the token request goes
                // through it with the caller's callback.
                session.requestToken(phone, callback);
            }
        });
    }

    public void init(final Context context, final String appId, final QPResultCallback callback) {
        OnePassHelper.with().setLogEnable(logEnabled, "welronia_log");
        // Keeps the application context, so the singleton outlives no activity.
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.mainHandler = new Handler(Looper.getMainLooper());

        OnePassHelper.with().init(context);

        //初始化一些Header
        final SharedPrefs sharedPrefs = SharedPrefs.get(context);
        String clientId = sharedPrefs.getString("KEY_STRING_CLIENT_ID", "");
        if (TextUtils.isEmpty(clientId)) {
            // Makes a 32-character random hex id from a UUID with its dashes removed. It is stored
            // once and reused by every later init.
            clientId = UUID.randomUUID().toString().replace("-", "");
            sharedPrefs.putString("KEY_STRING_CLIENT_ID", clientId);
        }

        // Headers are built once per process, so a later init with a different app id keeps the
        // first x-captcha-id.
        if (null == ApiClient.headers) {
            ApiClient.headers = new HashMap<String, String>();
            ApiClient.headers.put("User-Agent", DeviceInfo.getUserAgentBase(context) + "/YunPianOneLoginSDK/v1.0.5");
            ApiClient.headers.put("x-client-id", clientId);
            ApiClient.headers.put("x-app-info", DeviceInfo.getAppInfo(context));
            ApiClient.headers.put("x-captcha-id", appId);
        }
        Map<String, String> headers = ApiClient.headers;
        // location updates are only requested when both location permissions are granted
        try {
            int finePermission = androidx.core.app.ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            int coarsePermission = androidx.core.app.ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
            if (finePermission == 0 && coarsePermission == 0) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                new Criteria().setAccuracy(Criteria.ACCURACY_FINE);
                DeviceInfo.provider = "network";
                if (!TextUtils.isEmpty("network")) {
                    if (DeviceInfo.locationListener == null) {
                        DeviceInfo.locationListener = new DeviceInfo$1(locationManager);
                    }
                    // Asks for updates from the network provider with no minimum time or distance.
                    // A separate thread also receives the shared headers map.
                    locationManager.requestLocationUpdates(DeviceInfo.provider, 0L, 0.0F, DeviceInfo.locationListener);
                    new Thread(new DeviceInfo$2(locationManager, headers)).start();
                }
            }
        } catch (Exception e) {
            // Any exception here is logged, and init carries on without location.
            Logger.log("updateLocationHeader e = " + e.toString());
        }

        String jyAppId = SharedPrefs.get(context).getString("KEY_JY_APP_ID", "");
        long currentTimeMillis = System.currentTimeMillis();
        long lastUpdateJyAppIdTimeMillis = SharedPrefs.get(context).prefs.getLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", 0);
        // the cached app id is refreshed after five minutes
        boolean jyAppIdNeedUpdate = (currentTimeMillis - lastUpdateJyAppIdTimeMillis) >= 5 * 60 * 1000;
        // A stale cache is treated as empty. For example, a last update six minutes ago forces a
        // fetch, while two minutes ago with a stored id creates the session and reports success
        // synchronously.
        if (!TextUtils.isEmpty(jyAppIdNeedUpdate ? "" : jyAppId)) {
            session = new SmsSessionImpl(context, mainHandler, appId);
            this.initializing = false;
            callback.onSuccess(ErrorCodes.ok());
            return;
        }

        // A second init while a fetch is running returns without calling its callback, so only the
        // first caller hears the result.
        if (this.initializing) {
            return;
        }
        this.initializing = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch runs off the main thread. Every outcome is posted to the main handler,
                // where initializing is cleared before the callback runs.
                final ApiClient.ApiResult result = ApiClient.fetchAppInfo(appId);
                if (!result.isSuccess()) {
                    Logger.log("init fail result = " + result.toString());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initializing = false;
                            callback.onFail(result.message);
                        }
                    });
                    return;
                }
                final String jyAppId = ErrorCodes.appIdOf((JSONObject) result.data);
                SharedPrefs.get(context).putString("KEY_JY_APP_ID", jyAppId);
                SharedPrefs.get(context).putLong("KEY_LAST_UPDATE_JY_APP_ID_TIME", System.currentTimeMillis());

                // An empty id is saved too, but the cache check treats empty as absent, so the
                // next init fetches again.
                if (TextUtils.isEmpty(jyAppId)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initializing = false;
                            callback.onFail(ErrorCodes.of(-1, "init error " + result.message));
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initializing = false;
                            session = new SmsSessionImpl(context, mainHandler, appId);
                            callback.onSuccess(ErrorCodes.ok());
                        }
                    });
                }

            }
        }).start();
    }

    public void registerSmsAuthActivityLifecycleCallback(Application.ActivityLifecycleCallbacks activityLifecycleCallback) {
        this.lifecycleCallbacks = activityLifecycleCallback;
    }

    //获取短信token
    public void requestSmsToken(QPResultCallback callback) {
        // Replaced on every call. The verification screen reads it for each send, verify and
        // cancel outcome.
        this.smsCallback = callback;
        //uikit to show
        Intent intent = new Intent(appContext, ActivityYunpianSMSVerification.class);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public void setLogEnable(boolean logEnable) {
        logEnabled = logEnable;
        OnePassHelper.with().setLogEnable(logEnable, "welronia_log");
    }
}
