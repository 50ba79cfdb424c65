/*
 * Lets the user pick one of four call-quality modes, separately for Wi-Fi and for cellular. Each
 * choice is stored in the profile database, and matching media settings are pushed into MtcCallDb.
 * A mode is an index from 0 to 3 into modes, into the traffic_mode names array and into the
 * fragment's radio list, so all three orders must agree. getWifiTrafficMode and
 * getCellularTrafficMode read a choice back, falling back to a per-country default from a resource
 * array. applyTrafficModeParams turns a mode into call parameters and records it in the static
 * trafficMode. The fragment saves through setWifiTrafficMode or setCellularTrafficMode, then
 * applies the mode for the network that isNetworkMetered reports.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.plus.kids.KidsVipWebViewActivity;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.view.RadioButtonPreference;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import java.util.Arrays;
import java.util.List;

public class TrafficModeActivity extends BaseActivity {
    /**
     * The position in this list is the mode number: "hd+" is 0 and "smooth" is 3.
     * getDefaultTrafficMode and validateDefaults look names up here.
     */
    private static final List<String> modes = Arrays.asList(
            "hd+", "hd", "clear", "smooth"
    );
    /**
     * Loaded from resources and validated on the first getDefaultTrafficMode call, then kept in
     * this static field for later calls.
     */
    private static String[] trafficModeDefaults;
    /**
     * The last mode passed to applyTrafficModeParams; it holds 1 until the first apply.
     */
    public static int trafficMode = 1;

    public static void applyTrafficMode(Context context, boolean useCellular) {
        // A true useCellular selects the cellular setting; saveTrafficMode passes the result of
        // isNetworkMetered here.
        int trafficMode = useCellular ? getCellularTrafficMode(context) : getWifiTrafficMode(context);
        applyTrafficModeParams(context, trafficMode);
    }

    public static int getWifiTrafficMode(Context context) {
        // Empty or missing text means no Wi-Fi choice has been saved, so the country default is
        // used.
        String extParm = MtcProfDb.Mtc_ProfDbGetExtParm("settings_wifi_traffic_mode");
        int res;
        if (TextUtils.isEmpty(extParm)) {
            res = getDefaultTrafficMode(context, true);
        } else {
            // The mode is stored as a decimal string by setWifiTrafficMode.
            int saved = Integer.valueOf(extParm);
            // Only 0 to 3 are accepted. A stored value such as "5" or "-1" is ignored, and the
            // Wi-Fi default for the country is returned instead.
            res = saved >= 0 && saved <= 3 ? saved : getDefaultTrafficMode(context, true);
        }
        return res;
    }

    public static int getCellularTrafficMode(Context context) {
        String extParm = MtcProfDb.Mtc_ProfDbGetExtParm("settings_cellular_traffic_mode");
        int res;
        if (TextUtils.isEmpty(extParm)) {
            res = getDefaultTrafficMode(context, false);
        } else {
            int saved = Integer.valueOf(extParm);
            // Same rule as the Wi-Fi read, using the cellular half of the default.
            res = saved >= 0 && saved <= 3 ? saved : getDefaultTrafficMode(context, false);
        }
        return res;
    }

    public static void applyTrafficModeParams(Context context, int trafficMode) {
        // The field is set before the switch, so any value updates it, including one outside 0 to
        // 3, even though only 0 to 3 change call settings.
        TrafficModeActivity.trafficMode = trafficMode;

        // The four cases make the same calls and differ only in their arguments. Mode 0 uses a
        // width of 1280 and the others use 640. The bitrate mode steps 3, 3, 2, 1, and the first
        // video ARS value steps 2000000, 1500000, 750000, 400000. The voice ARS values are lower
        // in modes 2 and 3, and VAD is turned on only in mode 3.
        switch (trafficMode) {
            case 0: {
                MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);
                MtcCallDb.Mtc_CallDbSetAnBitrateMode(3);
                // The height comes from UiUtils.getVideoHeight for the 1280 width, and the same
                // size is set for both send and receive.
                int value = UiUtils.getVideoHeight(context, 1280);
                MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(1280, value);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(1280, value);
                MtcCallDb.Mtc_CallDbSetArsEnable(true);
                MtcCallDb.Mtc_CallDbSetVoiceArsParam(70000, 25000);
                MtcCallDb.Mtc_CallDbSetVadEnable(false);
                MtcCallDb.Mtc_CallDbSetVadMode((short) 0);
                MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
                MtcCallDb.Mtc_CallDbSetVideoArsParm(2000000, 50000, 30, 0);
                MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true);
                MtcCallDb.Mtc_CallDbSetTtoSend(false);
                MtcCallDb.Mtc_CallDbSetTtoRecv(false);
                MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30, 150);
                break;
            }
            case 1: {
                MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);
                MtcCallDb.Mtc_CallDbSetAnBitrateMode(3);
                int value = UiUtils.getVideoHeight(context, 640);
                MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(640, value);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(640, value);
                MtcCallDb.Mtc_CallDbSetArsEnable(true);
                MtcCallDb.Mtc_CallDbSetVoiceArsParam(70000, 25000);
                MtcCallDb.Mtc_CallDbSetVadEnable(false);
                MtcCallDb.Mtc_CallDbSetVadMode((short) 0);
                MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
                MtcCallDb.Mtc_CallDbSetVideoArsParm(1500000, 50000, 30, 0);
                MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true);
                MtcCallDb.Mtc_CallDbSetTtoSend(false);
                MtcCallDb.Mtc_CallDbSetTtoRecv(false);
                MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30, 150);
                break;
            }
            case 2: {
                MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);
                MtcCallDb.Mtc_CallDbSetAnBitrateMode(2);
                int value = UiUtils.getVideoHeight(context, 640);
                MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(640, value);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(640, value);
                MtcCallDb.Mtc_CallDbSetArsEnable(true);
                MtcCallDb.Mtc_CallDbSetVoiceArsParam(50000, 10000);
                MtcCallDb.Mtc_CallDbSetVadEnable(false);
                MtcCallDb.Mtc_CallDbSetVadMode((short) 0);
                MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
                MtcCallDb.Mtc_CallDbSetVideoArsParm(750000, 50000, 30, 0);
                MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true);
                MtcCallDb.Mtc_CallDbSetTtoSend(false);
                MtcCallDb.Mtc_CallDbSetTtoRecv(false);
                MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30, 150);
                break;
            }
            case 3: {
                MtcCallDb.Mtc_CallDbSetAnUsePresetVideoParams(false);
                MtcCallDb.Mtc_CallDbSetAnBitrateMode(1);
                int value = UiUtils.getVideoHeight(context, 640);
                MtcCallDb.Mtc_CallDbSetAnVideoSendResolution(640, value);
                MtcCallDb.Mtc_CallDbSetAnVideoRecvResolution(640, value);
                MtcCallDb.Mtc_CallDbSetArsEnable(true);
                MtcCallDb.Mtc_CallDbSetVoiceArsParam(30000, 10000);
                MtcCallDb.Mtc_CallDbSetVadEnable(true);
                MtcCallDb.Mtc_CallDbSetVadMode((short) 0);
                MtcCallDb.Mtc_CallDbSetResolutionControlMode(1);
                MtcCallDb.Mtc_CallDbSetVideoArsParm(400000, 10000, 30, 0);
                MtcCallDb.Mtc_CallDbSetSmallNaluEnable(true);
                MtcCallDb.Mtc_CallDbSetTtoSend(false);
                MtcCallDb.Mtc_CallDbSetTtoRecv(false);
                MtcCallDb.Mtc_CallDbSetVideoNackRttRange(30, 150);
                break;
            }
        }
    }

    /**
     * Stores the Wi-Fi mode and saves the provision. Parameters are applied here only when
     * isNetworkMetered returns false. The fragment's saveTrafficMode applies a mode afterwards
     * in either case.
     */
    public static void setWifiTrafficMode(Context context, int mode) {
        MtcProfDb.Mtc_ProfDbSetExtParm("settings_wifi_traffic_mode", String.valueOf(mode));
        MtcProf.Mtc_ProfSaveProvision();
        if (!MtcDelegate.isNetworkMetered(context)) {
            applyTrafficModeParams(context, mode);
        }
    }

    /**
     * Stores the cellular mode. Parameters are applied here only when isNetworkMetered returns
     * true.
     */
    public static void setCellularTrafficMode(Context context, int mode) {
        MtcProfDb.Mtc_ProfDbSetExtParm("settings_cellular_traffic_mode", String.valueOf(mode));
        MtcProf.Mtc_ProfSaveProvision();
        if (MtcDelegate.isNetworkMetered(context)) {
            applyTrafficModeParams(context, mode);
        }
    }

    static String getWifiModeName(Context context) {
        // The stored or default mode indexes the traffic_mode string array, so that array must
        // list its names in the same order as modes.
        return context.getResources().getStringArray(R.array.traffic_mode)[getWifiTrafficMode(context)];
    }

    static String getCellularModeName(Context context) {
        return context.getResources().getStringArray(R.array.traffic_mode)[getCellularTrafficMode(context)];
    }

    private static void validateDefaults(String[] defaults) {
        // Values sit at odd indices, each a "wifi;cellular" pair of names. Both names must be in
        // modes, or loading fails with IllegalArgumentException, so getDefaultTrafficMode never
        // works from an unknown name.
        for (int i = 1; i < defaults.length; i += 2) {
            String modeValue = defaults[i];
            String[] selectedTrafficMode = modeValue.split(";");
            for (int j = 0; j < 2; ++j) {
                if (modes.indexOf(selectedTrafficMode[j]) < 0) {
                    throw new IllegalArgumentException();
                }
            }
        }
    }

    public static int getDefaultTrafficMode(Context context, boolean wifi) {
        if (trafficModeDefaults == null) {
            trafficModeDefaults = context.getResources().getStringArray(R.array.traffic_mode_default_settings);
            validateDefaults(trafficModeDefaults);
        }

        String value = "";

        String countryCode = ProfileManager.getInstance(context).getCountryCode();
        // Entries alternate country code and value. A case-insensitive code match wins; otherwise
        // the first value is kept. For example, with {"AA","hd;clear","BB","hd+;smooth"} and
        // country "bb", value becomes "hd+;smooth", so Wi-Fi gives 0 and cellular gives 3. With
        // country "CC" it stays "hd;clear", giving 1 and 2.
        for (int i = 0; i < trafficModeDefaults.length; i += 2) {
            if (trafficModeDefaults[i].equalsIgnoreCase(countryCode)) {
                value = trafficModeDefaults[i + 1];
                break;
            } else if (TextUtils.isEmpty(value)) {
                // Get first value as default.
                value = trafficModeDefaults[i + 1];
            }
        }
        String[] selectedTrafficMode = value.split(";");
        // The first part is the Wi-Fi mode and the second is the cellular mode.
        return modes.indexOf(selectedTrafficMode[wifi ? 0 : 1]);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An extra value of 1 means Wi-Fi, and 1 is also the default when the extra is missing;
        // any other value shows the cellular title.
        int trafficMode = getIntent().getIntExtra("extra_traffic_mode", 1);
        UiUtils.setTitle(this, getString(trafficMode == 1 ? R.string.Wifi_traffic_mode : R.string.Cellular_traffic_mode));
        // All intent extras, including extra_traffic_mode, are passed on to the fragment, which
        // reads the same key.
        Bundle args = getIntent().getExtras();
        TrafficModeFragment f = new TrafficModeFragment();
        f.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
    }

    /**
     * Shows four radio preferences for one network type. A preference's position in
     * radioPreferences is its mode number, so they are added top quality first.
     */
    public static class TrafficModeFragment extends BasePreferenceFragment implements RadioButtonPreference.ClickListener {
        private boolean isWifi;
        private final List<RadioButtonPreference> radioPreferences = Lists.newArrayList();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Bundle arguments = getArguments();
            // Without arguments the fragment cannot tell Wi-Fi from cellular, so it closes the
            // activity instead.
            if (arguments == null) {
                getActivity().finish();
                return;
            }
            int trafficMode = arguments.getInt("extra_traffic_mode");
            isWifi = trafficMode == 1;

            addPreferencesFromResource(R.xml.traffic_mode);
            RadioButtonPreference preference = (RadioButtonPreference) findPreference("traffic_mode_super_high");
            preference.setClickListener(this);
            preference.setSummary(isWifi ? R.string.WiFi_traffic_mode_description1 : R.string.Cellular_traffic_mode_description1);
            // Only the top-quality preference gets a VIP type: 2 under isKidsMode with
            // isForegroundSafe, 1 under isCyvaBexMode, otherwise 0.
            int vipType = 0;
            if (App.isKidsMode() && App.isForegroundSafe(getContext())) {
                vipType = 2;
            } else if (App.isCyvaBexMode()) {
                vipType = 1;
            }
            preference.setVipType(vipType);
            radioPreferences.add(preference);
            preference = (RadioButtonPreference) findPreference("traffic_mode_high");
            preference.setClickListener(this);
            preference.setSummary(isWifi ? R.string.WiFi_traffic_mode_description1 : R.string.Cellular_traffic_mode_description1);
            radioPreferences.add(preference);
            preference = (RadioButtonPreference) findPreference("traffic_mode_medium");
            preference.setClickListener(this);
            preference.setSummary(isWifi ? R.string.WiFi_traffic_mode_description2 : R.string.Cellular_traffic_mode_description2);
            radioPreferences.add(preference);
            preference = (RadioButtonPreference) findPreference("traffic_mode_low");
            preference.setClickListener(this);
            preference.setSummary(isWifi ? R.string.WiFi_traffic_mode_description3 : R.string.Cellular_traffic_mode_description3);
            radioPreferences.add(preference);

            int mode = isWifi ? getWifiTrafficMode(getActivity()) : getCellularTrafficMode(getActivity());
            // Checks the stored or default mode. All four entries must already be in
            // radioPreferences for get(mode) to match the right preference.
            radioPreferences.get(mode).setChecked(true);
        }

        private void saveTrafficMode(int mode) {
            if (isWifi) {
                setWifiTrafficMode(requireContext(), mode);
            } else {
                setCellularTrafficMode(requireContext(), mode);
            }
            // The mode applied is the one for the current network, which may be the other
            // network's setting rather than the one just saved.
            applyTrafficMode(getActivity(), MtcDelegate.isNetworkMetered(requireContext()));
        }

        @Override
        public void onClick(RadioButtonPreference preference) {
            // When the premium check refuses a preference, the selection stays unchanged and an
            // upgrade screen opens instead: the kids web page in kids mode, otherwise
            // PremiumDialog.
            if (!PremiumGuard.canUsePreference(getContext(), preference)) {
                String value = PayTracker.joinKey("hd", "settings");
                if (App.isKidsMode()) {
                    KidsVipWebViewActivity.start(requireActivity(), true, value, "calls");
                } else {
                    BaseDialogFragment.show(requireContext(), PremiumDialog.class, requireActivity().getSupportFragmentManager(), PremiumDialog.createArguments(7, value));
                }
                return;
            }
            for (RadioButtonPreference radioPreference : radioPreferences) {
                // Radio behaviour is kept by hand here: only the clicked preference stays checked,
                // and its list index becomes the saved mode.
                radioPreference.setChecked(radioPreference == preference);
            }
            saveTrafficMode(radioPreferences.indexOf(preference));
        }
    }

    @Override
    public String getLogTag() {
        return "TrafficModeActivity";
    }
}
