/*
 * Hosts a preference screen that chooses a server environment and lets the user override three
 * connection values for it: app key, router and access entry. The selected environment is stored
 * by its display name under "environment_type" in the default SharedPreferences and is turned into
 * an index into the environments string array. Overrides are stored under "<index>;<field>" keys,
 * so each environment keeps its own set. The public static getters resolve the index, read the
 * override and fall back to built-in defaults when it is empty, so other code can use them without
 * this screen. The fragment re-reads and redisplays the values whenever one is edited or the
 * environment changes.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import java.util.Locale;

public class EnvironmentActivity extends BaseActivity {

    @Override
    protected String getTitleText() {
        return "Environment";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, new EnvironmentSettingsFragment())
                .commit();
    }

    @Override
    public String getLogTag() {
        return "EnvironmentActivity";
    }

    /**
     * Listens in two ways: SharedPreferences changes catch environment switches, and
     * preference-change callbacks catch edits to the three text fields.
     */
    public static class EnvironmentSettingsFragment extends BasePreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener,
            Preference.OnPreferenceChangeListener {

        /**
         * The same instance is registered in onCreatePreferences and unregistered in onDestroy, so
         * it is kept as a field.
         */
        private SharedPreferences preferences;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.environment_settings);

            preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // Paired with the unregister in onDestroy, so a destroyed fragment is not called back
            // for later preference writes.
            preferences.registerOnSharedPreferenceChangeListener(this);

            refreshPreferences();
        }

        @Override
        public void onDestroy() {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String key = preference.getKey();
            String value = newValue == null ? "" : newValue.toString();
            // Returning false refuses this change, so the stored environment name stays as it is;
            // environment switches reach the screen through onSharedPreferenceChanged instead.
            if ("environment_type".equals(key)) {
                return false;
            }
            if ("environment_app_key".equals(key)) {
                // Each edit is written under the current environment's index. For example, editing
                // the app key while environment 1 is selected writes "1;environment_app_key" and
                // leaves every other environment's value alone.
                setOverride(requireContext(), getEnvironmentIndex(requireContext()), "environment_app_key", value);
            } else if ("environment_router".equals(key)) {
                setOverride(requireContext(), getEnvironmentIndex(requireContext()), "environment_router", value);
            } else if ("environment_access_entry".equals(key)) {
                setOverride(requireContext(), getEnvironmentIndex(requireContext()), "environment_access_entry", value);
            }
            // Returning true lets the text preference accept the edit. refreshPreferences then
            // resets its summary and text from the indexed override that was just written.
            refreshPreferences();
            return true;
        }

        /**
         * Binds the three text fields to the overrides of the current environment. It runs at
         * creation, after each edit and on each environment switch. It shows only the stored
         * override, so an empty override gives an empty summary even though the getters below
         * would return a default.
         */
        private void refreshPreferences() {
            final int index = getEnvironmentIndex(requireContext());
            // getEnvironmentIndex returns either a matching position or 0, so this lookup needs
            // the environments array to have at least one entry.
            final String environmentName = getEnvironmentNames(requireContext())[index];
            findPreference("environment_type").setSummary(environmentName);

            final EditTextPreference appKeyPreference = findPreference("environment_app_key");
            appKeyPreference.setOnPreferenceChangeListener(this);
            String summary = getOverride(requireContext(), index, "environment_app_key");
            appKeyPreference.setSummary(summary);
            // setText fills the edit dialog with the indexed override rather than with any text
            // the preference stored under its own key.
            appKeyPreference.setText(summary);

            final EditTextPreference routerPreference = findPreference("environment_router");
            routerPreference.setOnPreferenceChangeListener(this);
            summary = getOverride(requireContext(), index, "environment_router");
            routerPreference.setSummary(summary);
            routerPreference.setText(summary);

            final EditTextPreference accessEntryPreference = findPreference("environment_access_entry");
            accessEntryPreference.setOnPreferenceChangeListener(this);
            summary = getOverride(requireContext(), index, "environment_access_entry");
            accessEntryPreference.setSummary(summary);
            accessEntryPreference.setText(summary);
        }

        /**
         * Indexes 0, 1 and 2 select the production, development and lab app-key resources. Any
         * other index gives "".
         */
        private static String getDefaultAppKey(final Context context, int index) {
            switch (index) {
                case 0:
                    return context.getString(R.string.production_app_key);
                case 1:
                    return context.getString(R.string.development_app_key);
                case 2:
                    return context.getString(R.string.lab_app_key);
                default:
                    return "";
            }
        }

        /**
         * For index 0, the router depends on a country code taken from the first source that is
         * not empty: the profile, then the SIM number parsed with the SIM country ISO, then a
         * default locale country of CN, then paid mode. For example, with an empty profile code, a
         * failed SIM parse and locale country "cn", the code becomes "86" and the China router
         * base is used.
         */
        private static String getDefaultRouter(final Context context, int index) {
            switch (index) {
                case 0:
                    String code = ProfileManager.getInstance(context).getCountryCode();
                    if (TextUtils.isEmpty(code)) {
                        String simNumber = UiUtils.getSimNumber(context);
                        String simCountryIso = UiUtils.getSimCountryIso(context);
                        if (!TextUtils.isEmpty(simNumber) && !TextUtils.isEmpty(simCountryIso)) {
                            try {
                                // Parsing can throw on malformed input. The exception is
                                // swallowed, so code stays empty and the locale check below is
                                // tried next.
                                code = String.valueOf(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().parse(simNumber, simCountryIso).getCountryCode());
                            } catch (Exception ignored) {

                            }
                        }
                    }
                    if (TextUtils.isEmpty(code)) {
                        final String iso = Locale.getDefault().getCountry();
                        // The country is uppercased with a fixed locale, so the comparison does
                        // not depend on the device's case rules.
                        if (!TextUtils.isEmpty(iso) && "CN".equals(iso.toUpperCase(Locale.US))) {
                            code = "86";
                        }
                    }
                    if (TextUtils.isEmpty(code)) {
                        if (App.isPaidMode()) {
                            code = "86";
                        }
                    }
                    // Any code other than "86", including an empty one, selects the regular
                    // production router.
                    final String base = "86".equals(code)
                            ? context.getString(R.string.production_router_china) : context.getString(R.string.production_router);
                    // The IPv6 part from ConfigManager is appended to whichever base was chosen.
                    return base + ConfigManager.getInstance().getRouterIpv6();
                case 1:
                    return context.getString(R.string.development_router);
                case 2:
                    return context.getString(R.string.lab_router);
                default:
                    return "";
            }
        }

        /**
         * Unlike the router, the production access entry checks only the profile country code,
         * with no SIM or locale fallback. An empty profile code therefore always gives the regular
         * entry.
         */
        public static String getDefaultAccessEntry(final Context context, int index) {
            switch (index) {
                case 0:
                    final boolean isMainlandChina = TextUtils.equals("86",
                            ProfileManager.getInstance(context).getCountryCode());
                    return isMainlandChina ? context.getString(R.string.production_access_entry_china)
                            : context.getString(R.string.production_access_entry);
                case 1:
                    return context.getString(R.string.development_access_entry);
                case 2:
                    return context.getString(R.string.lab_access_entry);
                default:
                    return "";
            }
        }

        private static String[] getEnvironmentNames(final Context context) {
            return context.getResources().getStringArray(R.array.environments);
        }

        /**
         * Compares the stored name with each array entry and returns the first match. A missing,
         * empty or unmatched name maps to 0, the first environment.
         */
        public static int getEnvironmentIndex(final Context context) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            final String[] environments = getEnvironmentNames(context);
            final String environmentValue = preferences.getString("environment_type", "");
            for (int i = 0; i < environments.length; i++) {
                if (TextUtils.equals(environmentValue, environments[i])) {
                    return i;
                }
            }
            return 0;
        }

        public static String getOverride(final Context context, int index, String key) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key returns "", which every caller treats as "use the default". For
            // example, index 2 with "environment_router" reads "2;environment_router".
            return preferences.getString(index + ";" + key, "");
        }

        public static void setOverride(final Context context, int index, String key, String value) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            key = index + ";" + key;
            // apply updates the in-memory values at once, so refreshPreferences, called right
            // after, already sees the new value. Writing "" brings back the default.
            preferences.edit().putString(key, value).apply();
        }

        public static String getAppKey(final Context context) {
            final int index = getEnvironmentIndex(context);
            final String key = getOverride(context, index, "environment_app_key");
            return TextUtils.isEmpty(key) ? getDefaultAppKey(context, index) : key;
        }

        /**
         * Lookup order: an AppPrefs router override wins over everything, then the indexed
         * override, then getDefaultRouter.
         */
        public static String getRouter(final Context context) {
            if (AppPrefs.isRouterOverridden(context)) {
                return AppPrefs.getRouterOverride(context);
            }
            final int index = getEnvironmentIndex(context);
            final String value = getOverride(context, index, "environment_router");
            return TextUtils.isEmpty(value) ? getDefaultRouter(context, index) : value;
        }

        public static String getAccessEntry(final Context context) {
            final int index = getEnvironmentIndex(context);
            final String value = getOverride(context, index, "environment_access_entry");
            return TextUtils.isEmpty(value) ? getDefaultAccessEntry(context, index) : value;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only environment switches trigger a refresh. The "<index>;<field>" keys written by
            // setOverride also arrive here and are ignored, because onPreferenceChange already
            // refreshes after an edit.
            if ("environment_type".equals(key)) {
                refreshPreferences();
            }
        }
    }
}
