/*
 * Resolves app settings by key from one of three sources: the Firebase remote config held by App,
 * the OnlineConfigAgent, or a built-in table of defaults. Each remote source ranks itself by its
 * own integer "configVersion". chooseSource picks the higher of the two remote sources, with ties
 * going to Firebase, and keeps it only if its rank reaches the default table's fixed rank of 6.
 * getConfig reads from the chosen source and falls back to the defaults for empty values; the
 * typed getters parse that string and return a hard-coded fallback when parsing throws. When
 * either remote source reports an update, the source is chosen again and every registered
 * ConfigListener is told.
 */
package com.zenrimex.cyvabex.config;

import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.Logger;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigManager {

    /**
     * This class is initialized only on the first getInstance call, and JVM class initialization
     * runs it once even when several threads call at the same time, so exactly one ConfigManager
     * is built.
     */
    private static class InstanceHolder {

        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    private final DefaultConfigSource defaultSource = new DefaultConfigSource();

    /**
     * Field initializers run before the constructor body, so by the time chooseSource runs, this
     * source has already requested an update and registered its callback.
     */
    private final OnlineConfigSource onlineSource = new OnlineConfigSource();

    /**
     * Stays null when creating the Firebase source throws; chooseSource then gives it rank -1 so
     * it cannot win against a parsable online rank.
     */
    private FirebaseConfigSource firebaseSource;

    /**
     * getConfig reads from this source first; chooseSource replaces it at construction and on each
     * remote update.
     */
    private ConfigSource activeSource;

    /**
     * reloadAndNotify notifies these in insertion order; addListener keeps out entries that are
     * equal to one already present.
     */
    private ArrayList<ConfigListener> listeners = new ArrayList<>();

    private ConfigManager() {
        // Any Throwable, Errors included, is caught, so a failed Firebase setup still leaves the
        // manager working with the online and default sources; the report also records whether
        // App.getInstance() was non-null at that moment.
        try {
            firebaseSource = new FirebaseConfigSource();
        } catch (Throwable e) {
            Logger.errorWithException("ConfigManager", "ConfigFirebase fail", e);
            Logger.reportNonFatal("ConfigFirebase fail, " + (App.getInstance() != null) + ", " + e.getMessage());
        }
        // This must run after the source fields are set, because every getConfig call dereferences
        // activeSource.
        chooseSource();
    }

    /**
     * Null and empty remote values both count as missing and are looked up in the default table,
     * which returns "" for unknown keys, so the result is not null. For example, with Firebase
     * active and no "firstConnType" set there, this returns "2" from the defaults.
     */
    public String getConfig(String key) {
        String value = activeSource.getValue(key);
        if (TextUtils.isEmpty(value)) {
            if (!(activeSource instanceof DefaultConfigSource)) {
                value = defaultSource.getValue(key);
            }
        }
        return value;
    }

    /**
     * A value that is not an integer, such as "15s", makes parseInt throw and yields 15000, the
     * same number the default table holds.
     */
    public int getWaitMsBeforeSuspend() {
        try {
            return Integer.parseInt(getConfig("WaitMsBeforeSuspend"));
        } catch (Throwable e) {
            return 15000;
        }
    }

    public String getOutCountryPrices() {
        return getConfig("out_country_prices");
    }

    public String getForcedVersion() {
        // Kids mode is checked before meeting mode, so when both are on, the kids key is read.
        return getConfig(App.isKidsMode() ? "ForcedVersionCyvaBexKids" : App.isMeetingMode() ? "ForcedVersionJusMeeting" : "ForcedVersion");
    }

    public int getFirstConnType() {
        try {
            return Integer.parseInt(getConfig("firstConnType"));
        } catch (Throwable e) {
            return 2;
        }
    }

    /**
     * parseBoolean does not throw and gives true only for "true" in any letter case; when no
     * remote value is set, the default table supplies "true".
     */
    public boolean isAsyncDns() {
        try {
            return Boolean.parseBoolean(getConfig("asyncDns"));
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * The default table has no "pathAlgoType" entry, so unless a remote source sets it,
     * parseInt("") throws and 1 is returned.
     */
    public int getPathAlgoType() {
        try {
            return Integer.parseInt(getConfig("pathAlgoType"));
        } catch (Throwable e) {
            return 1;
        }
    }

    /**
     * There is no default entry, so an unset key reads as "" and parses to false.
     */
    public boolean isDbSetStsRateV3() {
        try {
            return Boolean.parseBoolean(getConfig("dbSetStsRateV3"));
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean isOneClickLogin() {
        try {
            return Boolean.parseBoolean(getConfig("oneClickLogin"));
        } catch (Throwable e) {
            return false;
        }
    }

    public String getStickerFormatUrl() {
        return getConfig("stickerFormatUrl");
    }

    /**
     * An empty result falls back to the built-in id, and the literal "0" becomes an empty string;
     * for example "0" gives "" and "abc" gives "abc". The other ad id getters below follow the
     * same rule with their own keys.
     */
    public String getLaunchAdGoogleId() {
        String id = getConfig("launchAdGoogleId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_LAUNCH_AD_GOOGLE_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getLaunchVideoAdGoogleId() {
        String id = getConfig("launchVideoAdGoogleId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_LAUNCH_VIDEO_AD_GOOGLE_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getLaunchAdFacebookId() {
        String id = getConfig("launchAdFacebookId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_LAUNCH_AD_FACEBOOK_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getLaunchVideoAdHuaweiId() {
        String id = getConfig("launchVideoAdHuaweiId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_LAUNCH_AD_HUAWEI_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getLaunchAdHuaweiId() {
        String id = getConfig("launchAdHuaweiId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_LAUNCH_AD_HUAWEI_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    /**
     * A non-numeric value yields 4000, matching the default table's entry for both launch-ad
     * timeouts.
     */
    public long getLaunchAdLoadTimeout() {
        try {
            return Long.parseLong(getConfig("launchAdLoadTimeout"));
        } catch (Throwable e) {
            return 4000;
        }
    }

    public long getLaunchAdShowTimeout() {
        try {
            return Long.parseLong(getConfig("launchAdShowTimeout"));
        } catch (Throwable e) {
            return 4000;
        }
    }

    /**
     * How long, in seconds, a sign-up request may take before it is given up.
     */
    public long getRequestTimeout() {
        // There is no default entry for "requestTimeout", so without a remote value parseLong("")
        // throws and 10 is returned.
        try {
            return Long.parseLong(getConfig("requestTimeout"));
        } catch (Throwable e) {
            return 10;
        }
    }

    public String getH5AdFacebookId() {
        String id = getConfig("h5AdFacebookId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_H5_AD_FACEBOOK_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getH5AdHuaweiId() {
        String id = getConfig("h5AdHuaweiId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_H5_AD_HUAWEI_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    /**
     * The default table supplies "true"; any remote value other than "true", ignoring case, turns
     * this off.
     */
    public boolean isAdRewards() {
        try {
            return Boolean.parseBoolean(getConfig("adRewards"));
        } catch (Throwable e) {
            return true;
        }
    }

    public String getAdRewardsGoogleId() {
        String id = getConfig("adRewardsGoogleId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_AD_REWARDS_GOOGLE_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getAdRewardsFacebookId() {
        String id = getConfig("adRewardsFacebookId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_AD_REWARDS_FACEBOOK_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getAdRewardsHuaweiId() {
        String id = getConfig("adRewardsHuaweiId");
        if (TextUtils.isEmpty(id)) {
            id = "YOUR_AD_REWARDS_HUAWEI_ID";
        } else if ("0".equals(id)) {
            id = "";
        }
        return id;
    }

    public String getRouterIpv6() {
        return getConfig("routerIpv6");
    }

    /**
     * Any value other than "true", ignoring case, gives false, and the default table has no entry
     * for this key.
     */
    public boolean isTrustCert() {
        try {
            return Boolean.parseBoolean(getConfig("trustCert"));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Duplicates are detected by equals, so a listener registered twice is still notified only
     * once per update.
     */
    public void addListener(ConfigListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes one equal entry; removing a listener that was never added does nothing.
     */
    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ties go to Firebase, and the winner is then kept only if its rank is at least 6. For
     * example, Firebase "configVersion" 8 against online 7 picks Firebase, while online 9 picks
     * online. If both values are missing or unparsable, both rank 0 and the defaults win.
     */
    private void chooseSource() {
        int pf = firebaseSource != null ? firebaseSource.getPriority() : -1;
        int po = onlineSource.getPriority();
        int pd = defaultSource.getPriority();
        activeSource = pf >= po ? firebaseSource : onlineSource;
        activeSource = activeSource.getPriority() >= pd ? activeSource : defaultSource;
    }

    /**
     * The source is chosen again first because a fetched configVersion can change which source
     * ranks highest, so listeners that read values in onUpdated already see the new source.
     */
    private void reloadAndNotify() {
        chooseSource();
        for (ConfigListener listener : listeners) {
            listener.onUpdated();
        }
    }

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * chooseSource compares getPriority values; getValue returns the source's string for a key.
     */
    private interface ConfigSource {

        int getPriority();

        String getValue(String key);
    }

    private static class DefaultConfigSource implements ConfigSource {

        @Override
        public int getPriority() {
            // Fixed rank that a remote configVersion must reach to override these defaults.
            return 6;
        }

        @Override
        public String getValue(String key) {
            // A switch on a null String throws NullPointerException, so a null key is answered
            // with "" before the switch.
            if (key == null) {
                return "";
            }
            switch (key) {
                case "WaitMsBeforeSuspend":
                    return String.valueOf(15 * 1000);
                case "out_country_prices":
                    // A JSON array with one object per country, holding countryIso, countryCode, a
                    // carrierInfo list, and carrierPrice and premiumPrice strings whose parts are
                    // separated by semicolons.
                    return "[{\"countryIso\":\"AE\",\"countryCode\":\"971\",\"carrierInfo\":[{\"Fixed\":\"971\"},{\"Mobile\":\"971\"}],\"carrierPrice\":\"31.56;30.24\",\"premiumPrice\":\"25.248;24.192\"},{\"countryIso\":\"BD\",\"countryCode\":\"880\",\"carrierInfo\":[{\"Fixed\":\"880\"},{\"Mobile\":\"880\"}],\"carrierPrice\":\"6.24;6\",\"premiumPrice\":\"4.992;4.8\"},{\"countryIso\":\"BR\",\"countryCode\":\"55\",\"carrierInfo\":[{\"Fixed\":\"55\"},{\"Mobile\":\"55\"},{\"Others\":\"55\"}],\"carrierPrice\":\"8.4;8.16;1.27\",\"premiumPrice\":\"6.72;6.528;1.016\"},{\"countryIso\":\"EG\",\"countryCode\":\"20\",\"carrierInfo\":[{\"Fixed\":\"20\"},{\"Mobile\":\"20\"},{\"Others\":\"20\"}],\"carrierPrice\":\"18;26.88;27.6\",\"premiumPrice\":\"14.4;21.504;22.08\"},{\"countryIso\":\"HU\",\"countryCode\":\"36\",\"carrierInfo\":[{\"Fixed\":\"36\"},{\"Mobile\":\"36\"},{\"Others\":\"36\"}],\"carrierPrice\":\"12.384;12.768;16.344\",\"premiumPrice\":\"9.9072;13.075;13.0752\"},{\"countryIso\":\"IN\",\"countryCode\":\"91\",\"carrierInfo\":[{\"Fixed\":\"91\"},{\"Mobile\":\"91\"}],\"carrierPrice\":\"3;3\",\"premiumPrice\":\"2.4;2.4\"},{\"countryIso\":\"JP\",\"countryCode\":\"81\",\"carrierInfo\":[{\"Fixed\":\"81\"},{\"Mobile\":\"81\"}],\"carrierPrice\":\"3.96;7.24\",\"premiumPrice\":\"3.168;5.792\"},{\"countryIso\":\"KW\",\"countryCode\":\"965\",\"carrierInfo\":[{\"Fixed\":\"965\"},{\"Mobile\":\"965\"}],\"carrierPrice\":\"7.68;7.44\",\"premiumPrice\":\"6.144;5.952\"},{\"countryIso\":\"MY\",\"countryCode\":\"60\",\"carrierInfo\":[{\"Fixed\":\"60\"},{\"Mobile\":\"60\"}],\"carrierPrice\":\"4.18;3.96\",\"premiumPrice\":\"3.344;3.168\"},{\"countryIso\":\"NG\",\"countryCode\":\"234\",\"carrierInfo\":[{\"Fixed\":\"234\"},{\"Mobile\":\"234\"}],\"carrierPrice\":\"18.48;18\",\"premiumPrice\":\"14.784;14.4\"},{\"countryIso\":\"OM\",\"countryCode\":\"968\",\"carrierInfo\":[{\"Fixed\":\"968\"},{\"Mobile\":\"968\"}],\"carrierPrice\":\"22.08;55.2\",\"premiumPrice\":\"17.664;44.16\"},{\"countryIso\":\"PH\",\"countryCode\":\"63\",\"carrierInfo\":[{\"Fixed\":\"63\"},{\"Mobile\":\"63\"}],\"carrierPrice\":\"20.16;19.2\",\"premiumPrice\":\"16.128;15.36\"},{\"countryIso\":\"PK\",\"countryCode\":\"92\",\"carrierInfo\":[{\"Fixed\":\"92\"},{\"Mobile\":\"92\"}],\"carrierPrice\":\"9.744;9.6\",\"premiumPrice\":\"7.7952;7.68\"},{\"countryIso\":\"QA\",\"countryCode\":\"974\",\"carrierInfo\":[{\"Fixed\":\"974\"},{\"Mobile\":\"974\"}],\"carrierPrice\":\"34.2;33.6\",\"premiumPrice\":\"27.36;26.88\"},{\"countryIso\":\"RO\",\"countryCode\":\"40\",\"carrierInfo\":[{\"Fixed\":\"40\"},{\"Mobile\":\"40\"},{\"Others\":\"40\"}],\"carrierPrice\":\"0.86;0.7;3\",\"premiumPrice\":\"0.688;0.56;2.4\"},{\"countryIso\":\"SA\",\"countryCode\":\"966\",\"carrierInfo\":[{\"Fixed\":\"966\"},{\"Mobile\":\"966\"},{\"Others\":\"966\"}],\"carrierPrice\":\"25.2;22.8;16.32\",\"premiumPrice\":\"20.16;18.24;13.056\"},{\"countryIso\":\"US\",\"countryCode\":\"1\",\"carrierInfo\":[{\"Fixed\":\"1\"},{\"Mobile\":\"1\"}],\"carrierPrice\":\"1.8;1.8\",\"premiumPrice\":\"1.44;1.44\"},{\"countryIso\":\"UZ\",\"countryCode\":\"998\",\"carrierInfo\":[{\"Fixed\":\"998\"},{\"Mobile\":\"998\"}],\"carrierPrice\":\"17.68;17.68\",\"premiumPrice\":\"14.144;14.144\"}]";
                case "firstConnType":
                    return String.valueOf(2);
                case "launchAdLoadTimeout":
                // Both launch-ad timeouts share this case and therefore the same default.
                case "launchAdShowTimeout":
                    return String.valueOf(4000L);
                case "launchAdGoogleId":
                    return "YOUR_LAUNCH_AD_GOOGLE_ID";
                case "launchVideoAdGoogleId":
                    return "YOUR_LAUNCH_VIDEO_AD_GOOGLE_ID";
                case "launchAdFacebookId":
                    return "YOUR_LAUNCH_AD_FACEBOOK_ID";
                case "launchAdHuaweiId":
                    return "YOUR_LAUNCH_AD_HUAWEI_ID";
                case "launchVideoAdHuaweiId":
                    return "YOUR_LAUNCH_AD_HUAWEI_ID";
                case "h5AdFacebookId":
                    return "YOUR_H5_AD_FACEBOOK_ID";
                case "h5AdHuaweiId":
                    return "YOUR_H5_AD_HUAWEI_ID";
                case "adRewardsGoogleId":
                    return "YOUR_AD_REWARDS_GOOGLE_ID";
                case "adRewardsFacebookId":
                    return "YOUR_AD_REWARDS_FACEBOOK_ID";
                case "adRewardsHuaweiId":
                    return "YOUR_AD_REWARDS_HUAWEI_ID";
                case "asyncDns":
                case "adRewards":
                    return "true";
                // Unknown keys give "". getConfig passes this through, and the numeric getters
                // turn it into their catch fallbacks.
                default:
                    return "";
            }
        }
    }

    private static class OnlineConfigSource implements ConfigSource {

        /**
         * Requests a refresh of the agent's parameters and registers a callback. The callback
         * ignores its JSON argument and only triggers reselection and listener notification.
         */
        OnlineConfigSource() {
            OnlineConfigAgent.getInstance().updateOnlineConfig(App.getInstance());
            OnlineConfigAgent.getInstance().setOnlineConfigListener((v) -> {
                onOnlineConfigUpdated(v);
            });
        }

        private static void onOnlineConfigUpdated(JSONObject object) {
            ConfigManager.getInstance().reloadAndNotify();
        }

        @Override
        public int getPriority() {
            try {
                // A missing or non-integer "configVersion" ranks 0, which is below the default
                // table's 6.
                return Integer.parseInt(getValue("configVersion"));
            } catch (Throwable e) {
                return 0;
            }
        }

        @Override
        public String getValue(String key) {
            // Reads the agent's stored parameter for the key, using App's instance as the context.
            return OnlineConfigAgent.getInstance().getConfigParams(App.getInstance(), key);
        }
    }

    private static class FirebaseConfigSource implements ConfigSource {

        /**
         * If App.getInstance() or its Firebase config fails here, the throw reaches the
         * ConfigManager constructor, which catches it and leaves firebaseSource null.
         */
        FirebaseConfigSource() {
            App.getInstance().getFirebaseConfig().fetch();
            App.getInstance().getFirebaseConfig().setOnUpdatedListener(() -> onFirebaseConfigUpdated());
        }

        private static void onFirebaseConfigUpdated() {
            ConfigManager.getInstance().reloadAndNotify();
        }

        @Override
        public int getPriority() {
            try {
                // Same ranking rule as the online source: a missing or non-integer value gives 0.
                return Integer.parseInt(getValue("configVersion"));
            } catch (Throwable e) {
                return 0;
            }
        }

        @Override
        public String getValue(String key) {
            // An empty string from the Firebase config makes getConfig fall back to the default
            // table.
            return App.getInstance().getFirebaseConfig().getString(key);
        }
    }

    /**
     * Implemented by code that must re-read settings after a remote update; onUpdated runs only
     * after the active source has been chosen again.
     */
    public interface ConfigListener {

        void onUpdated();
    }
}
