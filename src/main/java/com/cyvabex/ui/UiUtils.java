/*
 * Gathers static helpers that the screens call directly, holding no state of their own except a
 * private preferences file for the first-launch flag and a log tag. The screen-size helpers all
 * derive from getDisplayMetrics, so sizes exclude system bars, and panel, item and video sizes are
 * built from its long and short sides. Title and toolbar helpers build on setupActivity and
 * setTitle, which prefer the AppCompat action bar and fall back to the plain activity title.
 * Package, storage, telephony and number helpers turn lookup failures into null, zero, empty
 * strings or false rather than throwing, except startServiceCompat.
 */
package com.cyvabex.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.cyvabex.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.contact.ContactInfo;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

/**
 * Screen, package, storage and window helpers shared by the screens.
 */
public class UiUtils {
    /**
     * Tag for every log line written here, so refused calls and failed service starts can be found
     * together.
     */
    private static final String TAG = "UiUtils";
    /**
     * Name of the private preferences file that holds only the first-launch flag written by
     * isFirstLaunch.
     */
    private static final String PREFS = "ui_utils";

    // ---- screen ----

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // A fresh object is filled and returned each time, so callers may change it without
        // affecting other callers.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Gives the size usable by the app, without system bars; ScreenUtils.getRealMetrics is
            // the variant that includes them.
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            // setTo copies the resource metrics into the fresh object instead of handing out the
            // shared resource instance.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Independent of orientation: a 1080 x 2400 screen gives 2400 both upright and sideways.
     */
    public static int getScreenLongSide(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Independent of orientation, like getScreenLongSide; the same 1080 x 2400 screen gives 1080.
     */
    public static int getScreenShortSide(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A tablet has a smallest width of 600 dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletLandscape(Context context) {
        // Needs both a smallest width of 600 dp or more and the current configuration to be
        // landscape.
        return isTablet(context)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A small screen is less than 360 dp on its short side.
     */
    public static boolean isSmallScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    /**
     * Full screen means the screen is tall enough (480 dp or more) to keep the app bar expanded.
     */
    public static boolean isFullScreen(Context context) {
        return context.getResources().getConfiguration().screenHeightDp >= 480;
    }

    public static boolean isLandscapeAllowed(Context context) {
        // Phones are held to portrait; only tablets, or a device the platform helper reports as
        // TV, may rotate.
        return isTablet(context) || PlatformUtils.isTvMode(context);
    }

    public static boolean isRtl(Context context) {
        // Reads the configuration's layout direction, which follows the locale, so Arabic or
        // Hebrew give true.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Width of the call panels on a compact (sideways) screen: half the long side, at most 420 dp.
     */
    public static int getPanelWidth(Context context) {
        // The half of the long side is taken in pixels, then capped by the 420 dp limit converted
        // to pixels; on a 2400 px long side the half is 1200, and the cap wins only when 420 dp
        // converts to fewer pixels.
        return Math.min(getScreenLongSide(context) / 2, DensityUtils.dpToPx(context, 420));
    }

    public static int getItemWidth(Context context) {
        // Items use the full current width, which changes with rotation.
        return getScreenWidth(context);
    }

    public static int getCompactItemWidth(Context context) {
        // Compact items take the same width as the side panels.
        return getPanelWidth(context);
    }

    /**
     * Video height for the given width, in the screen's aspect ratio and rounded down to an even
     * number.
     */
    public static int getVideoHeight(Context context, int width) {
        // Both sides come from the same metrics rules as getDisplayMetrics, so the ratio ignores
        // system bars.
        int longSide = getScreenLongSide(context);
        int shortSide = getScreenShortSide(context);
        if (longSide <= 0 || shortSide <= 0) {
            // Falls back to a 16:9 ratio when the metrics report no size, e.g. width 640 gives
            // 360.
            return width * 9 / 16;
        }
        // The multiply is done in long to avoid int overflow before the divide; width 1001 on a
        // 1080 x 1920 screen gives 1081080 / 1920 = 563.
        int height = (int) ((long) width * shortSide / longSide);
        // Clearing the lowest bit rounds down to even, so 563 becomes 562, which video buffers
        // with 2x2 chroma blocks need.
        return height & ~1;
    }

    /**
     * rotation counts quarter turns, not degrees: 1 turns 90 degrees and 3 turns 270.
     */
    public static Matrix createRotationMatrix(int rotation, int width, int height) {
        Matrix matrix = new Matrix();
        // Pivoting on the centre keeps the image in place while it turns; width 640 and height 480
        // rotate about (320, 240).
        matrix.postRotate(rotation * 90, width / 2f, height / 2f);
        return matrix;
    }

    // ---- views, menus, titles ----

    public static void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        // A null menu is ignored so callers can pass one that is not yet created.
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public static void tintMenuIcons(Context context, Menu menu) {
        if (context == null || menu == null) {
            return;
        }
        // All icons share one colour taken from the secondary text colour resource.
        int color = ContextCompat.getColor(context, R.color.text_color_secondary);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the tint does not spread to other users
                // of the same drawable resource.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, color);
                item.setIcon(icon);
            }
        }
    }

    /**
     * Takes the preference out of the group entirely, unlike hidePreference, which keeps it but
     * invisible.
     */
    public static void removePreference(PreferenceGroup group, String key) {
        if (group == null) {
            return;
        }
        Preference preference = group.findPreference(key);
        if (preference != null) {
            group.removePreference(preference);
        }
    }

    public static void hidePreference(PreferenceGroup group, String key) {
        if (group == null) {
            return;
        }
        Preference preference = group.findPreference(key);
        if (preference != null) {
            // The preference stays in the hierarchy, so it can be shown again later with
            // setVisible(true).
            preference.setVisible(false);
        }
    }

    /**
     * Null views in the list are skipped; hidden views use GONE, so they also give up their layout
     * space.
     */
    public static void setPanelVisible(boolean visible, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows or hides the action bar and the system bars together, as a player does with its
     * controls.
     */
    public static void setVisible(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        // Only AppCompat activities have a support action bar; others still get the system bar
        // change below.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (visible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
        View decor = activity.getWindow().getDecorView();
        // Hiding uses IMMERSIVE_STICKY so a swipe brings the bars back only for a moment without
        // resetting these flags.
        decor.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setTitle(Activity activity, String title) {
        // The action bar title wins when there is one; the return keeps Activity.setTitle from
        // being called as well.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
                return;
            }
        }
        if (activity != null) {
            // Without a support action bar the activity's own title is set, which a platform
            // action bar would show.
            activity.setTitle(title);
        }
    }

    /**
     * Sets the title and, when navIcon is not -1, the navigation (up) icon.
     */
    public static void setTitle(Activity activity, String title, int navIcon) {
        // navIcon -1 means keep the current up indicator; any other value is taken as a drawable
        // resource id.
        setTitle(activity, title);
        if (navIcon != -1 && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(navIcon);
            }
        }
    }

    public static void setupTitle(Activity activity, String title) {
        // The toolbar must become the action bar first, or setTitle would find no action bar and
        // fall back to the activity title.
        setupActivity(activity);
        setTitle(activity, title);
    }

    /**
     * Takes the layout's toolbar as the action bar, with the up button shown.
     */
    public static void setupActivity(Activity activity) {
        // Non-AppCompat activities are left untouched, since they cannot take a Toolbar as action
        // bar.
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        View view = activity.findViewById(R.id.toolbar);
        // The toolbar is installed only when no action bar exists yet, so a second call keeps the
        // one already set.
        if (view instanceof Toolbar && appCompatActivity.getSupportActionBar() == null) {
            appCompatActivity.setSupportActionBar((Toolbar) view);
        }
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            // The up button is shown for every screen set up here; screens that do not want it
            // must hide it afterwards.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sets up the toolbar with the title drawn in titleColor.
     */
    public static void setupToolbar(Activity activity, String title, int titleColor) {
        // titleColor is a colour value, not a resource id; the navIcon overload below uses its
        // fourth argument as a drawable resource id.
        setupActivity(activity);
        setTitle(activity, title);
        View view = activity.findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            ((Toolbar) view).setTitleTextColor(titleColor);
        }
    }

    public static void setupToolbar(Activity activity, String title, int titleColor, int navIcon) {
        // Builds on the three-argument form, so the toolbar is already the action bar and titled
        // before the icon is set.
        setupToolbar(activity, title, titleColor);
        View view = activity.findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            ((Toolbar) view).setNavigationIcon(navIcon);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window must draw the system bar backgrounds itself, or the status bar colour set
        // next is not shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static int getNotifyColor() {
        // Notifications use the app's primary colour, read through the application context so no
        // screen is needed.
        return ContextCompat.getColor(App.getInstance(), R.color.colorPrimary);
    }

    // ---- activities and app state ----

    public static boolean isContextAlive(Context context) {
        // A null context counts as gone, so callers can pass one that was cleared.
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            // A context with no activity behind it, such as the application context, is treated as
            // alive.
            return true;
        }
        // An activity that is finishing counts as gone already, so work is not started for a
        // screen about to close.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; a plain Context that is not a
        // wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getActivityCount(Activity activity) {
        // Counts the activities in the app's own list; the argument does not affect the result.
        return App.getActivities().size();
    }

    public static boolean isLastActivity(Activity activity) {
        List<Activity> activities = App.getActivities();
        // True when no activity is listed, or when the given one is the only one listed.
        return activities.isEmpty() || (activities.size() == 1 && activities.contains(activity));
    }

    /**
     * True when the activity was started by another app, judged by its referrer.
     */
    public static boolean isFromOtherApp(Activity activity) {
        // getCallingPackage is set only when the activity was started for a result, so the
        // referrer is tried next.
        String caller = activity.getCallingPackage();
        if (caller == null) {
            Uri referrer = activity.getReferrer();
            // An android-app referrer carries the calling package as its host.
            if (referrer != null && "android-app".equals(referrer.getScheme())) {
                caller = referrer.getHost();
            }
        }
        // Without a caller or referrer the activity is treated as started from inside the app.
        return caller != null && !caller.equals(activity.getPackageName());
    }

    public static boolean isLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) App.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // Reports the lock screen as shown even when the device has no secure lock.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * True while the screen is off.
     */
    public static boolean isIdleScreen() {
        PowerManager powerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
        // isInteractive is false while the screen is off.
        return powerManager != null && !powerManager.isInteractive();
    }

    /**
     * True until the first launch has been recorded; the first call records it.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The flag is missing on a fresh install, so the default false makes the first call return
        // true.
        boolean first = !prefs.getBoolean("launched", false);
        if (first) {
            // apply writes in the background; the in-memory value changes at once, so a second
            // call in the same process already returns false.
            prefs.edit().putBoolean("launched", true).apply();
        }
        return first;
    }

    public static String getProcessName(Context context) {
        // API 28 and later give the process name directly.
        if (Build.VERSION.SDK_INT >= 28) {
            return android.app.Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            // Before API 28 the running processes are scanned for the one with this pid.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Falls back to the package name, the name of the app's main process.
        return context.getPackageName();
    }

    /**
     * Refuses calls to an empty uid and to the signed-in user's own uid.
     */
    public static boolean checkCallAllowed(String uid, String reason) {
        // reason is only used in the log line, to tell which screen tried to call.
        if (TextUtils.isEmpty(uid)) {
            Logger.info(TAG, "call refused, no uid, " + reason);
            return false;
        }
        // A call to the signed-in account itself is refused, e.g. when the profile uid equals the
        // target uid.
        String self = com.zenrimex.cyvabex.profile.ProfileManager.getInstance().getUid();
        if (uid.equals(self)) {
            Logger.info(TAG, "call refused, own uid, " + reason);
            return false;
        }
        return true;
    }

    // ---- services ----

    public static void startService(Context context, Intent intent, String from) {
        try {
            // On API 26 and later a background app may not start a plain service, so it starts a
            // foreground service, which must then promote itself.
            if (Build.VERSION.SDK_INT >= 26 && !App.isAppVisible()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // A failed start is logged with the caller's label and not rethrown, so the caller
            // continues.
            Logger.errorWithException(TAG, "startService failed, from " + from, e);
        }
    }

    public static void startService(Context context, Class<?> serviceClass, String from) {
        startService(context, new Intent(context, serviceClass), from);
    }

    public static void startServiceWithTag(Context context, Class<?> serviceClass, String tag) {
        // The tag goes into the intent extras and also serves as the log label on failure.
        startService(context, new Intent(context, serviceClass).putExtra("tag", tag), tag);
    }

    /**
     * Starts a foreground service on API 26 and later, a plain service before.
     */
    public static void startServiceCompat(Context context, Intent intent, String channelId) {
        // The channel id travels in the intent so the started service can post its notification on
        // that channel.
        intent.putExtra("channel_id", channelId);
        // Unlike startService, this always starts in the foreground on API 26 and later and does
        // not catch exceptions.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopService(Context context, Intent intent) {
        try {
            // Errors are logged rather than thrown, so stopping from cleanup paths cannot crash.
            context.stopService(intent);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "stopService failed", e);
        }
    }

    // ---- packages ----

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package resolves; a missing one throws NameNotFoundException and gives
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // True only when at least one activity on the device can handle the intent; a null intent
        // gives false.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package, so failure is not expected, but null is still
            // returned for it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string when the package info or its version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Key that changes with each installed build, for caches of packaged assets.
     */
    public static long getSignatureKey(Context context) {
        PackageInfo info = getPackageInfo(context);
        // lastUpdateTime changes with every install or update of the package, so a cache keyed on
        // it is rebuilt after each update.
        return info == null ? 0 : info.lastUpdateTime;
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The label comes from the package manager, so it is the other app's localized name.
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getInstallerPackage(Context context) {
        try {
            // Null when the installer is unknown, e.g. for a sideloaded build, or when the lookup
            // throws.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A meta-data value of the application as text, or null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // Meta-data values can be numbers or booleans; String.valueOf turns an integer 5 into
            // "5".
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getUserAgent(Context context) {
        String agent;
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // Used when WebView cannot give its default agent, e.g. when no WebView is installed.
            agent = System.getProperty("http.agent");
        }
        // The app's package name and version name are appended, joined by a slash, after the base
        // agent.
        return agent + " " + context.getPackageName() + "/" + getVersionName(context);
    }

    public static String getDeviceInfo(Context context) {
        // Builds one line of maker, model, Android release and API level, then the app's version
        // name and code.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + "), app " + getVersionName(context)
                + " (" + getVersionCode(context) + ")";
    }

    // ---- storage ----

    /**
     * The app's external files directory, or its internal files directory when there is no
     * external storage.
     */
    public static String getStorageDir(Context context) {
        // getExternalFilesDir returns null when external storage is not mounted.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return null;
        }
        // The directory is created if needed, so callers can write into it at once.
        prepareDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static String getExternalRoot(Context context) {
        File root = Environment.getExternalStorageDirectory();
        // Falls back to the app's internal files directory when no external storage root is
        // reported.
        return root != null ? root.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
    }

    public static String getPublicStorageDir(Context context) {
        // Points to the shared camera folder, falling back to the external root.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return dir != null ? dir.getAbsolutePath() : getExternalRoot(context);
    }

    public static String getTempDir(Context context) {
        File dir = context.getCacheDir();
        // The cache directory may be cleared by the system, so it is recreated before use.
        prepareDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static String getFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getCropOutputPath(Context context) {
        // A fixed name in the cache directory, so each crop overwrites the previous output.
        return getTempDir(context) + File.separator + "crop_output.jpg";
    }

    /**
     * The first file in dir whose name, made from pattern and a number from 1 up, does not
     * exist yet.
     */
    public static File createUniqueFile(String dir, String pattern) {
        // pattern must hold one integer conversion such as %d; "photo_%d.jpg" tries photo_1.jpg,
        // then photo_2.jpg, and so on.
        File directory = new File(dir);
        prepareDirectory(directory);
        int index = 1;
        File file;
        do {
            // Locale.US keeps the digits ASCII whatever the device language.
            file = new File(directory, String.format(Locale.US, pattern, index++));
        } while (file.exists());
        // The file is only named, not created; if photo_1.jpg and photo_2.jpg exist, photo_3.jpg
        // is returned.
        return file;
    }

    public static void prepareDirectory(File dir) {
        // The result of mkdirs is not checked; a later write reports the failure.
        if (dir != null && !dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // Directories are removed with their contents; a missing file is ignored.
            FileUtil.deleteRecursively(file);
        }
    }

    /**
     * Deletes what the directory holds and keeps the directory.
     */
    public static void clearDirectory(File dir) {
        // listFiles gives null when the path is not a directory or cannot be read, and then
        // nothing is deleted.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtil.deleteRecursively(child);
        }
    }

    // ---- telephony and numbers ----

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = getTelephony(context);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // Upper-cased so it matches locale country codes, e.g. "us" becomes "US"; no SIM gives an
        // empty string.
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /**
     * The device's country: the SIM's, else the network's, else the locale's.
     */
    public static String getCountryCode(Context context) {
        // Each source is tried only when the one before is empty; SIM empty and network "de" give
        // "DE".
        String country = getSimCountryIso(context);
        if (TextUtils.isEmpty(country)) {
            TelephonyManager tm = getTelephony(context);
            String network = tm == null ? null : tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(network)) {
                country = network.toUpperCase(Locale.US);
            }
        }
        if (TextUtils.isEmpty(country)) {
            // The locale's country may itself be empty, which is then returned as is.
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    @SuppressWarnings("MissingPermission")
    public static String getSimNumber(Context context) {
        TelephonyManager tm = getTelephony(context);
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * A number is valid when it has 3 to 20 digits, with an optional leading '+'.
     */
    public static boolean isValidNumber(String number) {
        // The whole string must match: "+12345" is valid, "12" and "123-456" are not.
        return number != null && number.matches("\\+?[0-9]{3,20}");
    }

    public static boolean isValidPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Numbers starting with '+' are checked by libphonenumber; with no region given, only
        // international form can parse.
        if (number.startsWith("+")) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                return util.isValidNumber(util.parse(number, null));
            } catch (Exception e) {
                // A parse failure counts as invalid instead of being thrown.
                return false;
            }
        }
        // Local numbers without '+' only get the plain digit-count check.
        return isValidNumber(number);
    }

    public static boolean isValidInput(String number) {
        return isValidPhoneNumber(number);
    }

    public static InetAddress getLocalAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            // Interfaces that are down or loopback are skipped.
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // The first address that is neither loopback nor link-local wins, IPv4 or
                    // IPv6, in the order the system lists them.
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            // Errors while listing interfaces are logged and give null, the same as having no
            // usable address.
            Logger.error(TAG, "getLocalAddress failed: " + e);
        }
        return null;
    }

    /**
     * The name the user knows: the conversation's, else the device contact's, else defaultName.
     */
    public static String getDisplayName(Realm realm, String uid, String idType, String id,
                                        ContactInfo contactInfo, String defaultName) {
        // The conversation key is built only when both idType and id are present; otherwise the
        // lookup runs with a null uri.
        String uri = TextUtils.isEmpty(idType) || TextUtils.isEmpty(id) ? null : UserIdUtils.formatUserUriX(idType, id);
        // Without a Realm there is no conversation lookup, and the contact name or default is
        // used.
        Conversation conversation = realm == null ? null : ConversationManager.findConversation(realm, uid, uri);
        if (conversation != null && !TextUtils.isEmpty(conversation.getDisplayName())) {
            return conversation.getDisplayName();
        }
        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getName())) {
            return contactInfo.getName();
        }
        // defaultName is returned as given and may be null.
        return defaultName;
    }
}
