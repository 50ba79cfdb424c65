package com.cyvabex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCli;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.profile.ProfileManager;

/**
 * The app's display name, the device id and the client (CLI) steps of the sign-in screens.
 * The client work is done by MtcDelegate.
 */
public class DisplayNames {
    private static final String PREFS = "display_names";

    /**
     * Main-thread handler shared with MtcDelegate.
     */
    public static final Handler handler = MtcDelegate.handler;

    public static String getDeviceId() {
        return MtcDelegate.getDeviceId(App.getInstance());
    }

    public static boolean isDebugMode() {
        return (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---- the app's name ----

    public static String getAppName(Context context) {
        return MtcDelegate.resolveAppName(context);
    }

    // ---- the signed-in account ----

    public static String getCurrentUser() {
        return ProfileManager.getInstance().getUid();
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- client steps ----

    private static int idTypeOf(String accountType) {
        if ("phone".equals(accountType)) {
            return 1;
        } else if ("email".equals(accountType)) {
            return 2;
        } else if ("username".equals(accountType)) {
            return 3;
        } else if ("facebook".equals(accountType)) {
            return 5;
        } else if ("google".equals(accountType)) {
            return 13;
        }
        return 0;
    }

    /**
     * Opens the client profile of the account; returns the opened user, or null on failure.
     */
    public static String cliOpen(Context context, String accountType, String account) {
        return MtcDelegate.openAccount(context, idTypeOf(accountType), null, account);
    }

    /**
     * Starts the client on the configured router; Mtc.ZOK on success.
     */
    public static int cliStart(Context context) {
        return MtcDelegate.connectWithDefaults(context);
    }

    public static Integer startCli(Context context, String router) {
        return MtcDelegate.startClient(context, router);
    }

    public static boolean isCliReady(Context context) {
        return MtcDelegate.isInitialized();
    }

    /**
     * Logs the started client in with the given login type; a refused request is reported as a
     * failed login.
     */
    public static void cliLogin(Context context, int loginType) {
        int result = MtcCli.Mtc_CliLogin(loginType, "0.0.0.0");
        if (result != Mtc.ZOK) {
            MtcDelegate.onLoginFailed(result);
        }
    }
}
