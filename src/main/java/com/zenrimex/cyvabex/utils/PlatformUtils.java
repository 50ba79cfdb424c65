/*
 * Identifies a handful of device models and applies their display quirks. A static initializer
 * reads Build.MODEL, Build.BRAND and the ro.product.lcmodel system property once, so each flag is
 * fixed for the life of the process. The getters, isSpecialDevice and the rotation and orientation
 * helpers all read those flags. TV mode is looked up from UiModeManager on first use and then
 * cached.
 */
package com.zenrimex.cyvabex.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class PlatformUtils {
    public static boolean isTvMode(Context context) {
        // Only the first caller's context is consulted, and the answer is cached for the rest of
        // the process.
        if (tvModeCache == null) {
            tvModeCache = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                    .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        }
        return tvModeCache;
    }

    private static Boolean tvModeCache;

    private static final boolean isKingsunDevice;
    private static final boolean isS700Device;
    private static final boolean isS700WsvDevice;
    private static final boolean isHiStbDevice;
    private static final boolean isRbDevice;
    private static final boolean isRk3399Device;

    static {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        isKingsunDevice = !TextUtils.isEmpty(model) && (model.contains("KINGSUN-P") || model.contains("UDD-P"));
        String lcmodel = RomChecker.getSystemProperty("ro.product.lcmodel");
        // The Wsv and plain S700 flags never both hold. An Actions S700 with lcmodel "WSV1.0" or
        // "WSV2.0" counts only as Wsv. Any other Actions S700, or a rockchip rk312x, counts as
        // S700.
        isS700WsvDevice = "S700".equals(model) && "Actions".equals(brand)
                && ("WSV1.0".equals(lcmodel) || "WSV2.0".equals(lcmodel));
        isS700Device = !isS700WsvDevice && ("S700".equals(model) && "Actions".equals(brand)
                || "rk312x".equals(model) && "rockchip".equals(brand));
        isHiStbDevice = "rk322x-box".equals(model) && "Android".equals(brand)
                || "TV Box".equals(model) && "Amlogic".equals(brand)
                || "CM201-2".equals(model) && "HiSTBAndroidV6".equals(brand)
                || "Hi3798MV300H".equals(model) && "HiSTBAndroidV6".equals(brand);
        // Set for Wsv devices, or for an lcmodel of "RBV1.0" whatever the model.
        isRbDevice = isS700WsvDevice || "RBV1.0".equals(lcmodel);
        if (isS700WsvDevice || isS700Device || isHiStbDevice) {
            Logger.info("PlatformUtils", "lcmodel:" + lcmodel);
        }
        isRk3399Device = "rk3399-mid".equals(model) && "Android".equals(brand);
    }

    public static boolean isKingsun() {
        return isKingsunDevice;
    }

    public static boolean isS700() {
        return isS700Device;
    }

    public static boolean isS700Wsv() {
        return isS700WsvDevice;
    }

    public static boolean isHiStb() {
        return isHiStbDevice;
    }

    public static boolean isRk3399() {
        return isRk3399Device;
    }

    /**
     * These devices are the ones skipped by wake/suspend handling in UserIdUtils.wakeUp.
     */
    public static boolean isSpecialDevice() {
        return isKingsun() || isS700() || isS700Wsv() || isHiStb() || isRk3399();
    }

    /**
     * The set-top devices of isSpecialDevice have no apps to share a doodle to, so the doodle
     * screen hides its share button there.
     */
    public static boolean isOnlineShareDisabled() {
        return isSpecialDevice();
    }

    public static int getDisplayRotation(Context context) {
        WindowManager wm = context != null ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        return getRotationOf(wm != null ? wm.getDefaultDisplay() : null);
    }

    /**
     * Kingsun and rk3399 devices report ROTATION_90 whatever the display says. On other devices, a
     * null display gives ROTATION_0, as happens when getDisplayRotation had no context or window
     * manager.
     */
    public static int getRotationOf(Display display) {
        if (isKingsun() || isRk3399()) {
            return Surface.ROTATION_90;
        }
        return display == null ? Surface.ROTATION_0 : display.getRotation();
    }

    public static int getNoOrientation() {
        return -1;
    }

    public static int getZeroOrientation() {
        return 0;
    }

    /**
     * Only Kingsun and the two S700 variants get the device-specific value, and every other device
     * gets the fallback.
     */
    public static int getLandscapeOrientation() {
        if (isKingsun() || isS700() || isS700Wsv()) {
            return 270;
        }
        return -2;
    }

    public static int getTvOrientation() {
        if (isKingsun()) {
            return 1;
        }
        return -1;
    }

    /**
     * Unlike getLandscapeOrientation, Kingsun devices get the fallback here.
     */
    public static int getTvLandscapeOrientation() {
        if (isS700() || isS700Wsv()) {
            return 270;
        }
        return -2;
    }

    public static boolean isNotHiStb() {
        return !isHiStb();
    }
}
