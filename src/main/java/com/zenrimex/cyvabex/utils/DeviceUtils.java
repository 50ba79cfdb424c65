package com.zenrimex.cyvabex.utils;

import android.content.pm.PackageManager;

import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.profile.ProfileManager;

/**
 * What this build and this device offer: region, edition (kids, meeting) and device features.
 */
public class DeviceUtils {

    /**
     * The platform name the app's servers expect.
     */
    public static String getPlatform() {
        return "android";
    }

    public static String getChannel() {
        return UiUtils.getMetaData(App.getInstance(), "UMENG_CHANNEL");
    }

    public static boolean isChina() {
        return ProfileManager.getInstance(App.getInstance()).isChinaRegion();
    }

    /**
     * Regions outside China let users sign up from 12; China from 18.
     */
    public static boolean isYoungerRegion() {
        return !isChina();
    }

    public static boolean isTablet() {
        return UiUtils.isTablet(App.getInstance());
    }

    /**
     * Phone numbers can be used only on devices with telephony.
     */
    public static boolean isPhoneSupported() {
        return App.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isSupportedDevice() {
        return !PlatformUtils.isSpecialDevice();
    }

    /**
     * The permission guides cover Android 6 and later.
     */
    public static boolean isSupportedOs() {
        return AndroidVersion.isApi23OrLater();
    }

    /**
     * The paid kids edition.
     */
    public static boolean isKidsPro() {
        return App.isKidsMode() && App.isPaidMode();
    }

    /**
     * In the paid kids edition the membership features come with the app.
     */
    public static boolean isFreeForKids() {
        return isKidsPro();
    }

    /**
     * Meeting chat is off for kids.
     */
    public static boolean isChatDisabled() {
        return App.isKidsMode();
    }

    /**
     * Kids sign up with a parent's phone number.
     */
    public static boolean isPhoneSignUpEnabled() {
        return App.isKidsMode() && isPhoneSupported();
    }

    public static boolean isPhoneUpdateEnabled() {
        return isPhoneSupported();
    }

    /**
     * The kids edition asks for the profile right after sign-in.
     */
    public static boolean isProfileSetupEnabled() {
        return App.isKidsMode();
    }

    /**
     * Foldable-window support is present when the window extensions are on the device.
     */
    public static boolean supportsWindowExtensions() {
        try {
            Class.forName("androidx.window.extensions.WindowExtensionsProvider");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // ---- edition styles ----

    public static boolean isPrimaryStyle() {
        return !App.isKidsMode() && !App.isMeetingMode();
    }

    public static boolean isSecondaryStyle() {
        return App.isKidsMode();
    }

    public static boolean usesAlternateLaunchLayout() {
        return App.isMeetingMode();
    }

    /**
     * The Chinese privacy page appends its suffix to the app name.
     */
    public static boolean appendsTitleSuffix() {
        return isChina();
    }

    public static boolean usesSuffixAsTitle() {
        return App.isMeetingMode();
    }

    /**
     * The meeting edition's audio icons carry their own colours.
     */
    public static boolean shouldSkipIconTint() {
        return App.isMeetingMode();
    }
}
