/*
 * Hosts the call settings screen; the activity only swaps in a preference fragment, which does the
 * work. The fragment loads stored values into its rows and sends the two traffic-mode rows to
 * TrafficModeActivity. It writes camera and HEVC changes through AppPrefs and MtcDelegate and logs
 * an analytics event when the video-call prompt is toggled. The traffic summaries are set when the
 * preferences are built and again on every resume, so they track changes made in the other screen.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.view.CustomCheckBoxPreference;
import com.cyvabex.view.CustomListPreference;
import com.cyvabex.view.CustomPreference;

public class SettingsCallActivity extends BaseActivity {

    /**
     * Reads the default shared preferences directly, so it works without the fragment; an unset
     * key reads as false.
     */
    public static boolean isVideoCallPromptEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_mobile_net_prompt_for_video_call", false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Settings_calls);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "SettingsCallActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The replace runs on every onCreate, including after recreation, so any fragment restored
        // into R.id.content is swapped for a fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsCallFragment()).commit();
    }

    public static class SettingsCallFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

        /**
         * Rows whose summaries change after creation; they are assigned in onCreatePreferences and
         * used by onResume and the change handler.
         */
        private CustomPreference wifiTrafficPreference;
        private CustomPreference cellularTrafficPreference;
        private CustomListPreference cameraStrategyPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_call);
            // The casts assume the XML declares these keys with these types; a missing key makes
            // findPreference return null and the next call fail.
            wifiTrafficPreference = (CustomPreference) findPreference("settings_wifi_traffic_mode");
            wifiTrafficPreference.setOnPreferenceClickListener(this);
            wifiTrafficPreference.setSummary(TrafficModeActivity.getWifiModeName(requireContext()));

            cellularTrafficPreference = (CustomPreference) findPreference("settings_cellular_traffic_mode");
            cellularTrafficPreference.setOnPreferenceClickListener(this);
            cellularTrafficPreference.setSummary(TrafficModeActivity.getCellularModeName(requireContext()));

            cameraStrategyPreference = (CustomListPreference) findPreference("settings_camera_strategy");
            cameraStrategyPreference.setEntries(R.array.camera_strategy_array_name);
            cameraStrategyPreference.setEntryValues(R.array.camera_strategy_array_value);
            // The stored int becomes the list's string value, and the summary is picked from that
            // string: "1" shows Camera, "2" shows Camera2, and any other value shows the Auto
            // text.
            cameraStrategyPreference.setValue(String.valueOf(AppPrefs.getCameraStrategy(requireContext())));
            if ("1".equals(cameraStrategyPreference.getValue())) {
                cameraStrategyPreference.setSummary("Camera");
            } else if ("2".equals(cameraStrategyPreference.getValue())) {
                cameraStrategyPreference.setSummary("Camera2");
            } else {
                cameraStrategyPreference.setSummary(getString(R.string.Theme_Auto));
            }
            cameraStrategyPreference.setOnPreferenceChangeListener(this);
            // Below API 21 the row still shows its value but cannot be changed.
            cameraStrategyPreference.setEnabled(AndroidVersion.isApi21OrLater());

            findPreference("settings_mobile_net_prompt_for_video_call").setOnPreferenceChangeListener(this);

            // The checked state comes from MtcDelegate, not from stored preferences, and the row
            // is removed entirely when no H.265 encoder is registered.
            CustomCheckBoxPreference hevc = (CustomCheckBoxPreference) findPreference("settings_hevc");
            hevc.setChecked(MtcDelegate.isH265Preferred());
            hevc.setOnPreferenceChangeListener(this);
            if (!MtcDelegate.isH265EncoderRegistered()) {
                getPreferenceScreen().removePreference(findPreference("settings_hevc"));
            }
        }

        /**
         * Both traffic mode names are read again because onPreferenceClick leaves this screen for
         * TrafficModeActivity, and onResume runs again on return.
         */
        @Override
        public void onResume() {
            super.onResume();
            wifiTrafficPreference.setSummary(TrafficModeActivity.getWifiModeName(requireContext()));
            cellularTrafficPreference.setSummary(TrafficModeActivity.getCellularModeName(requireContext()));
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
            case "settings_wifi_traffic_mode":
                Intent wifi = new Intent(getActivity(), TrafficModeActivity.class);
                // The Wi-Fi row passes 1 and the cellular row passes 2 under extra_traffic_mode,
                // to the same activity.
                wifi.putExtra("extra_traffic_mode", 1);
                startActivity(wifi);
                break;
            case "settings_cellular_traffic_mode":
                Intent cellular = new Intent(getActivity(), TrafficModeActivity.class);
                cellular.putExtra("extra_traffic_mode", 2);
                startActivity(cellular);
                break;
            }
            return true;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if ("settings_mobile_net_prompt_for_video_call".equals(preference.getKey())) {
                AnalyticsHelper.onEvent(getActivity(), "settings_mobile_net_prompt_for_video_call", (Boolean) value ? "on" : "off");
            } else if ("settings_camera_strategy".equals(preference.getKey())) {
                // List values arrive as strings, so the value is parsed before it is stored; a
                // non-numeric value would throw here.
                int strategy = Integer.valueOf((String) value);
                AppPrefs.setCameraStrategy(requireContext(), strategy);
                // This handler maps 3 to Auto, 2 to Camera2 and anything else, including 1, to
                // Camera; for example, choosing "2" stores 2 and shows Camera2.
                if (strategy == 3) {
                    cameraStrategyPreference.setSummary(getString(R.string.Theme_Auto));
                } else if (strategy == 2) {
                    cameraStrategyPreference.setSummary("Camera2");
                } else {
                    cameraStrategyPreference.setSummary("Camera");
                }
            } else if ("settings_hevc".equals(preference.getKey())) {
                // Only MtcDelegate is told; the next onCreatePreferences reads the checked state
                // back from it.
                MtcDelegate.setH265Enabled((Boolean) value);
            }
            // Returning true accepts every change, so each preference updates the value it shows.
            return true;
        }
    }
}
