/*
 * Switches status bar icons between dark and light, measures the top inset, and sets system UI
 * visibility for translucent, fullscreen and per-bar hiding modes. setLightStatusBar tries its
 * methods in order and caches the first that succeeds in darkModeType, which resetLightStatusBar
 * and later calls reuse. statusBarHeight and notchHeight are likewise computed once and cached for
 * the whole process. Every reflective path catches its exceptions and returns false or 0, so a
 * missing class or field just falls through to the next path.
 */
package com.zenrimex.cyvabex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Status bar utility.
 */
public class StatusBarUtils {

    /**
     * -1 means not yet computed; after the first computation the value is kept for the rest of the
     * process, across activities.
     */
    private static int statusBarHeight = -1;
    private static int notchHeight = -1;
    // 0 = unknown, 1 = miui, 2 = flyme, 3 = android 6
    private static int darkModeType = 0;


    /**
     * Returns false without trying anything for a null activity or a special device. A cached type
     * is reused without trying again. Otherwise setMiuiLightStatusBar is tried only when
     * supportsLightStatusBar holds, then setMeizuLightStatusBar, then the platform flag from API
     * 23. The first success is cached; below API 19, or when all fail, the result is false and the
     * type stays 0.
     */
    public static boolean setLightStatusBar(Activity activity) {
        if (activity == null) return false;
        if (PlatformUtils.isSpecialDevice()) return false;
        if (darkModeType != 0) {
            return setLightStatusBarByType(activity, darkModeType);
        }
        if (AndroidVersion.isApi19OrLater()) {
            if (supportsLightStatusBar() &&
                    setMiuiLightStatusBar(activity.getWindow(), true)) {
                darkModeType = 1;
                return true;
            }
            if (setMeizuLightStatusBar(activity.getWindow(), true)) {
                darkModeType = 2;
                return true;
            }
            if (AndroidVersion.isApi23OrLater()) {
                setAndroid6LightStatusBar(activity.getWindow(), true);
                darkModeType = 3;
                return true;
            }
        }
        return false;
    }

    /**
     * With no cached method there is nothing to undo, so it returns true; otherwise the cached
     * method runs with light = false.
     */
    public static boolean resetLightStatusBar(Activity activity) {
        if (activity == null) return false;
        if (darkModeType == 0) return true;
        if (darkModeType == 1) {
            return setMiuiLightStatusBar(activity.getWindow(), false);
        } else if (darkModeType == 2) {
            return setMeizuLightStatusBar(activity.getWindow(), false);
        } else if (darkModeType == 3) {
            return setAndroid6LightStatusBar(activity.getWindow(), false);
        }
        return true;
    }

    private static boolean setLightStatusBarByType(Activity activity, int type) {
        if (type == 1) {
            return setMiuiLightStatusBar(activity.getWindow(), true);
        } else if (type == 2) {
            return setMeizuLightStatusBar(activity.getWindow(), true);
        } else if (type == 3) {
            return setAndroid6LightStatusBar(activity.getWindow(), true);
        }
        return false;
    }

    /**
     * True for isMiui below API 23, and for isFlyme, isOppo, isVivo or isSmartisan; only then is
     * the reflective setExtraFlags path tried first.
     */
    private static boolean supportsLightStatusBar() {
        if (RomChecker.isMiui() && !AndroidVersion.isApi23OrLater()) {
            return true;
        } else if (RomChecker.isFlyme()) {
            return true;
        } else if (RomChecker.isOppo() || RomChecker.isVivo() ||
                RomChecker.isSmartisan()) {
            return true;
        }
        return false;
    }

    /**
     * Reads EXTRA_FLAG_STATUS_BAR_DARK_MODE by reflection and passes it to the window's
     * setExtraFlags(value, mask). light sets the bit, and value 0 with the same mask clears it.
     * Returns true only when every reflective step succeeds; otherwise an exception is caught and
     * false is returned.
     */
    public static boolean setMiuiLightStatusBar(Window window, boolean light) {
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (light) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Applies the platform flag first, then flips MEIZU_FLAG_DARK_STATUS_BAR_ICON in the hidden
     * meizuFlags field and writes the attributes back. The return value reflects only that field
     * step. On windows without the field it is false even though the platform flag was already
     * applied, which is why setLightStatusBar falls through to type 3.
     */
    public static boolean setMeizuLightStatusBar(Window window, boolean light) {
        if (window != null) {
            // Set dark icon via plugin for android 6.
            setAndroid6LightStatusBar(window, light);

            // Hack lower version.
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int darkFlagValue = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (light) {
                    value |= darkFlagValue;
                } else {
                    value &= ~darkFlagValue;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    @TargetApi(23)
    private static boolean setAndroid6LightStatusBar(Window window, boolean light) {
        try {
            // Dark icons set the light-status-bar flag; clearing replaces it with LAYOUT_STABLE
            // alone. buildSystemUiFlags carries over the current fullscreen and navigation bits,
            // because setSystemUiVisibility replaces the whole value.
            int systemUiVisibilityFlags = light ?
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(buildSystemUiFlags(window, systemUiVisibilityFlags));

            // Compat for MIUI
            if (RomChecker.isMiui())
                setMiuiLightStatusBar(window, light);
            return true;
        } catch (Exception e) {
            Logger.errorWithException("SystemBarUtils", "Android6SetStatusBarLightMode fail", e);
        }
        return false;
    }

    // Keeps the layout and visibility flags already set on the decor view.
    @TargetApi(23)
    private static int buildSystemUiFlags(Window window, int flags) {
        // Example: the decor has FULLSCREEN and HIDE_NAVIGATION set, and flags holds only the
        // light flag; the result is light | FULLSCREEN | HIDE_NAVIGATION.
        flags = applyFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        flags = applyFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_FULLSCREEN);
        flags = applyFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        flags = applyFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        flags = applyFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        flags = applyFlagIfSet(window, flags, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        return flags;
    }

    /**
     * ORs flag into flags only when all of its bits are already set on the decor view; it never
     * removes bits.
     */
    private static int applyFlagIfSet(Window window, int flags, int flag) {
        final View decorView = window.getDecorView();
        return (decorView.getSystemUiVisibility() & flag) == flag
                ? flags | flag : flags;
    }

    /**
     * Top inset: the larger of status bar height and notch height.
     *
     * @param activity Activity reference.
     * @return Pixel size of top inset.
     */
    public static int getTopInset(Activity activity) {
        // Example: a 72 px status bar and an 89 px notch give 89.
        return Math.max(getStatusBarHeight(activity), getNotchHeight(activity));
    }

    /**
     * Status bar height from the framework's status_bar_height dimension.
     *
     * @param context Context reference.
     * @return Pixel size of status bar.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; if it is not found, 0 is cached and returned.
        if (statusBarHeight == -1) {
            int result = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
            statusBarHeight = result;
        }
        return statusBarHeight;
    }

    /**
     * Offset of notch (cutout).
     *
     * @param activity Activity reference.
     * @return Pixel size of notch (cutout).
     */
    private static int computeNotchHeight(Activity activity) {
        // From API 28, uses the height of the first bounding rect of the display cutout. Root
        // insets are null until the decor view is attached, and then the code falls through. The
        // vendor checks follow in order, the first match wins, and 0 means none matched.
        if (AndroidVersion.isApi28OrLater()) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null && insets.getDisplayCutout() != null) {
                List<Rect> r = insets.getDisplayCutout().getBoundingRects();
                if (r.size() > 0) {
                    Rect rect = r.get(0);
                    return rect.bottom - rect.top;
                }
            }
        }

        // lower version compat
        if (hasHuaweiNotch(activity)) {
            return getHuaweiNotchSize(activity);
        }

        if (hasOppoNotch(activity)) {
            return getOppoNotchHeight();
        }

        if (hasFtFeatureNotch(activity)) {
            // A fixed 27 dp converted for the screen density, about 81 px at density 3.
            return DensityUtils.dpToPx(activity, 27.0F);
        }

        if (hasMiuiNotch()) {
            int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * A computed 0 is cached too, so a device without a notch is not checked again.
     */
    public static int getNotchHeight(Activity activity) {
        if (notchHeight == -1) {
            notchHeight = computeNotchHeight(activity);
        }
        return notchHeight;
    }

    // OPPO compat

    // 判断是否存在刘海屏
    private static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // 刘海屏高度
    private static int getOppoNotchHeight() {
        // Parses a bracketed "left,top:right,bottom" pair and returns bottom minus top. For
        // "[0,0:200,80]": brackets stripped gives "0,0:200,80", then ["0,0", "200,80"], then 80 −
        // 0 = 80. Any parse failure gives 0.
        String ret = getOppoNotchProperty();
        if (!TextUtils.isEmpty(ret)) {
            try {
                String finalRet = ret.replace("[", "").replace("]", "");
                String[] rets = finalRet.split(":");
                String[] top_left = rets[0].split(",");

                String[] right_bottom = rets[1].split(",");
                return Integer.parseInt(right_bottom[1]) - Integer.parseInt(top_left[1]);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    private static String getOppoNotchProperty() {
        String ret = "";

        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // get is invoked with an instance as receiver, which Method.invoke ignores for a
            // static method; any exception keeps the initial ret.
            ret = (String) cls.getMethod("get", String.class).invoke(cls.newInstance(), "ro.oppo.screen.heteromorphism");
        } catch (Exception e) {
        }

        return ret;
    }

    private static boolean hasMiuiNotch() {
        int ret = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // Reads the property through the static getInt with a default of 0; only the value 1
            // counts as a notch.
            ret = (int) get.invoke(null, "ro.miui.notch", 0);
        } catch (Exception e) {
        }
        return ret == 1;
    }

    // Huawei compat
    private static boolean hasHuaweiNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            // Loaded through the app's class loader; any Throwable, including a missing class,
            // means no notch.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度
     * int[1]值为刘海高度
     */
    private static int getHuaweiNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        // Index 1 of the reported array is the height; on any failure the {0, 0} default gives 0.
        return ret[1];
    }

    private static boolean hasFtFeatureNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Exceptions and Errors alike are treated as no feature.
            return (Boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
        } catch (Error e) {
        }
        return false;
    }

    public static void setTranslucentLayout(Activity activity) {
        if (AndroidVersion.isApi19OrLater()) {
            // From API 19, IMMERSIVE_STICKY is added so swiped-in bars hide again; the earlier
            // branch sets the same flags without it. Both branches replace earlier flags,
            // including the light-status-bar flag.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }


    /**
     * barMode 1 hides both bars, 2 hides navigation only and 3 hides the status bar only; other
     * values keep both bars visible. The result replaces all existing flags. Example, barMode 2
     * with light on API 23+: LAYOUT_STABLE | LAYOUT_FULLSCREEN | IMMERSIVE_STICKY | 0x2000 |
     * HIDE_NAVIGATION.
     */
    public static void setStatusBarMode(Activity activity, int barMode, boolean light) {
        int systemUiFlag;
        if (AndroidVersion.isApi19OrLater()) {
            systemUiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            systemUiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        // The extra bit is added only in mode 2 with light set, from API 23.
        if (light && barMode == 2 && AndroidVersion.isApi23OrLater())
            systemUiFlag |= 0x2000;

        if (barMode == 1) {
            systemUiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        else if (barMode == 2) {
            systemUiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (barMode == 3) {
            systemUiFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlag);
    }

    public static void setFullscreenLayout(Activity activity) {
        // Lays content out behind both bars without hiding them, replacing any earlier flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }
}
