package com.zenrimex.cyvabex.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells the phone maker and its system skin apart, for the settings pages and push services
 * that differ between them.
 */
public class RomChecker {

    /**
     * A system property, or "" when it is not set or can't be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean manufacturerIs(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        for (String name : names) {
            if (manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return manufacturerIs("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    public static boolean isMeizu() {
        return manufacturerIs("meizu");
    }

    public static boolean isSmartisan() {
        return manufacturerIs("smartisan");
    }

    public static boolean isSamsung() {
        return manufacturerIs("samsung");
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
    }

    public static boolean isColorOs() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    // ---- the four makers with their own push service ----

    public static boolean isRomTypeH() {
        return isHuawei();
    }

    public static boolean isRomTypeD() {
        return isXiaomi();
    }

    public static boolean isRomTypeC() {
        return isOppo();
    }

    public static boolean isRomTypeB() {
        return isVivo();
    }

    /**
     * Skins whose Android 9 night mode follows the system setting.
     */
    public static boolean isSpecialRom() {
        return isMiui() || isHuawei() || isColorOs();
    }

    /**
     * Skins whose notification settings page only opens from the app details page.
     */
    public static boolean needsAppDetailsSettings() {
        return isMeizu() || isFlyme();
    }

    public static boolean hasOwnNotificationManager() {
        return isHuawei();
    }

    public static boolean hasOwnPermissionCenter() {
        return isMiui();
    }

    public static boolean hasOwnSecurityCenter() {
        return isMeizu() || isVivo();
    }
}
