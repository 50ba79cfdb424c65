/*
 * Shows a version screen. The activity hosts VersionFragment, which fills preference summaries
 * with the app's version name and code, channel metadata and the version strings reported by
 * several native libraries. Tapping the advanced entry opens AdvancedSettingsActivity.
 * getVersionNameWithCode and getVersionName read the installed package info and return an empty
 * string when the package cannot be found.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

public class VersionActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Version);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new VersionFragment()).commit();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "VersionActivity";
    }

    public static class VersionFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.version);
            findPreference("version_appname").setTitle(MtcDelegate.getAppName());
            // The summary is the version name with a shortened code, then a space, then the
            // UMENG_CHANNEL value read by UiUtils.getMetaData.
            findPreference("version_appname").setSummary(getVersionNameWithCode(getActivity()) + " " + UiUtils.getMetaData(getActivity(), "UMENG_CHANNEL"));
            findPreference("version_avatar").setSummary(MtcVer.Mtc_GetAvatarVersion());
            findPreference("version_giraffe").setSummary(MtcVer.Mtc_GetGiraffeVersion());
            findPreference("version_grape").setSummary(Zmf.getVersion());
            findPreference("version_jsm").setSummary(MtcConf.Mtc_GetJsmVersion());
            findPreference("version_lemon").setSummary(MtcVer.Mtc_GetLemonVersion());
            findPreference("version_melon").setSummary(MtcMedia.Mtc_GetMelonVersion());
            findPreference("version_watermelon").setSummary(MtcMedia.Mtc_GetMmeVersion());
            // This is the only preference given the click listener, so onPreferenceClick receives
            // clicks only from this entry.
            findPreference("version_advanced").setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if ("version_advanced".equals(preference.getKey())) {
                startActivity(new Intent(getActivity(), AdvancedSettingsActivity.class));
            }
            // Returns true for any key, marking the click as handled.
            return true;
        }

        public static String getVersionNameWithCode(Context context) {
            PackageManager packageManager = context.getPackageManager();
            String versionName = "";
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
                String code = Integer.toString(packageInfo.versionCode);
                // Only the last five digits of the version code are kept. Version code 1234567
                // with name "3.1" gives "3.1 (34567)", while a shorter code such as 42 is kept
                // whole, giving "3.1 (42)".
                versionName = versionName + " (" + code.substring(Math.max(0, code.length() - 5)) + ")";
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is not found, the stack trace is printed and an empty string is
                // returned, since versionName is still "".
                e.printStackTrace();
            }
            return versionName;
        }

        public static String getVersionName(Context context) {
            PackageManager packageManager = context.getPackageManager();
            String versionName = "";
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Returns only the name, without the code suffix that getVersionNameWithCode adds;
                // it has the same empty-string fallback.
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
        }
    }
}
