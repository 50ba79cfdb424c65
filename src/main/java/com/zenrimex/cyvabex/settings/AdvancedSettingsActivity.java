/*
 * Hosts a preference screen for call and provisioning options. When the preferences are built,
 * each value is read from the MtcCallDb and MtcProvDb stores and shown in a checkbox, list or text
 * preference. Each edit is written back to the store and followed by MtcProf.Mtc_ProfSaveProvision
 * so the provision is persisted. The activity only puts the nested fragment into R.id.content, and
 * the fragment handles every change and click: opening the environment screen, sharing a copy of
 * the Realm database, exporting logs after a storage-permission step, and unlinking Facebook. The
 * unlink category starts hidden and is shown only after an asynchronous relations lookup finds a
 * linked account.
 */
package com.zenrimex.cyvabex.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.relation.RelationManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProvDb;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;

import io.realm.Realm;
import io.realm.exceptions.RealmFileException;

import java.io.File;

public class AdvancedSettingsActivity extends BaseActivity {

    /**
     * Reads the test-mode flag from the default shared preferences and returns false if the key
     * has never been written. It is static, so it needs only a Context and no instance of this
     * screen.
     */
    public static boolean isTestModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("version_advanced_test_mode", false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Advanced);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace swaps out any fragment already in R.id.content, including one restored after
        // recreation, so only one settings fragment sits in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new AdvancedSettingsFragment())
                .commit();
    }

    @Override
    protected boolean usesRealm() {
        // The activity itself queries nothing. exportRealm opens its own instance through
        // RealmHelper and closes it again.
        return false;
    }

    @Override
    public String getLogTag() {
        return "AdvancedSettingsActivity";
    }

    public static class AdvancedSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Written only by refreshFacebookState. It is true only when both the profile's Facebook
         * id and its phone number are non-empty.
         */
        private boolean facebookLinked = false;
        /**
         * The root screen and the unlink category are kept as fields so the category can be
         * detached and reattached later, from callbacks that arrive after onCreatePreferences has
         * returned.
         */
        private PreferenceScreen screen;
        private PreferenceCategory unlinkCategory;

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // Each preference is first set from the native stores, so the screen shows the values
            // the call engine actually holds rather than an older saved preference value. Only
            // then is this fragment attached as its listener.
            addPreferencesFromResource(R.xml.advanced_settings);
            findPreference("version_advanced_environment")
                    .setOnPreferenceClickListener(this);
            ((CheckBoxPreference) findPreference("version_advanced_arc_tcp"))
                    .setChecked(MtcProvDb.Mtc_ProvDbGetArcTcpMode());
            findPreference("version_advanced_arc_tcp")
                    .setOnPreferenceChangeListener(this);
            ((CheckBoxPreference) findPreference("version_advanced_arc_rudp"))
                    .setChecked(MtcCallDb.Mtc_CallDbGetArcRudpMode());
            findPreference("version_advanced_arc_rudp")
                    .setOnPreferenceChangeListener(this);
            ((CheckBoxPreference) findPreference("version_advanced_sdp_compress"))
                    .setChecked(MtcCallDb.Mtc_CallDbGetSdpComp());
            findPreference("version_advanced_sdp_compress")
                    .setOnPreferenceChangeListener(this);
            // The SRTP list index comes from two stored flags. Crypto type 0 gives index 0 (off);
            // otherwise RTCP encryption on gives 2 and off gives 1. For example, crypto type 1
            // with RTCP encryption off selects index 1. This mapping must stay in step with the
            // writes in onPreferenceChange and with the entry order in the list resource.
            int srtpPref = 0;
            if (MtcCallDb.Mtc_CallDbGetSrtpCryptoType() != 0) {
                if (MtcCallDb.Mtc_CallDbGetSrtpEncryptRtcp()) {
                    srtpPref = 2;
                } else {
                    srtpPref = 1;
                }
            }
            ListPreference srtpPreference = (ListPreference) findPreference("version_advanced_srtp");
            // setValueIndex looks the index up in the list's entry values, so the derived index
            // must lie within that array.
            srtpPreference.setValueIndex(srtpPref);
            srtpPreference.setSummary(srtpPreference.getEntry());
            findPreference("version_advanced_srtp")
                    .setOnPreferenceChangeListener(this);
            // The stored mode number is used directly as the list index, so the native mode
            // numbering must match the entry order. For example, mode 2 selects the third entry.
            int resolutionMode = MtcCallDb.Mtc_CallDbGetResolutionControlMode();
            ListPreference resolutionModePreference = (ListPreference) findPreference("version_advanced_resolution_control_mode");
            resolutionModePreference.setValueIndex(resolutionMode);
            resolutionModePreference.setSummary(resolutionModePreference.getEntry());
            findPreference("version_advanced_resolution_control_mode")
                    .setOnPreferenceChangeListener(this);
            ((CheckBoxPreference) findPreference("version_advanced_video_auto_resize"))
                    .setChecked(MtcCallDb.Mtc_CallDbGetResolutionControl());
            findPreference("version_advanced_video_auto_resize")
                    .setOnPreferenceChangeListener(this);
            // The stored number is turned into text once and used for both the summary and the
            // edit box, so the two start out identical.
            String fixBitrate = String.valueOf(MtcCallDb.Mtc_CallDbGetVideoArsFixBitrate());
            EditTextPreference fixBitratePreference = (EditTextPreference) findPreference("version_advanced_video_fix_bitrate");
            fixBitratePreference.setSummary(fixBitrate);
            fixBitratePreference.setText(fixBitrate);
            findPreference("version_advanced_video_fix_bitrate")
                    .setOnPreferenceChangeListener(this);
            ((CheckBoxPreference) findPreference("version_advanced_video_nack"))
                    .setChecked(MtcCallDb.Mtc_CallDbGetVideoNackEnable());
            findPreference("version_advanced_video_nack")
                    .setOnPreferenceChangeListener(this);
            ((CheckBoxPreference) findPreference("version_advanced_audio_nack"))
                    .setChecked(MtcCallDb.Mtc_CallDbGetAudioNackEnable());
            findPreference("version_advanced_audio_nack")
                    .setOnPreferenceChangeListener(this);
            ((CheckBoxPreference) findPreference("version_advanced_audio_red"))
                    .setChecked(MtcCallDb.Mtc_CallDbGetAudioRed());
            findPreference("version_advanced_audio_red")
                    .setOnPreferenceChangeListener(this);
            // This checkbox gets no starting value from the native stores. Its state is the
            // preference's own saved value, and a change goes to resetTrafficMode.
            findPreference("version_advanced_resolution_720p")
                    .setOnPreferenceChangeListener(this);
            findPreference("version_export_realm")
                    .setOnPreferenceClickListener(this);
            findPreference("version_export_mtclog")
                    .setOnPreferenceClickListener(this);
            // The unlink category is removed at once so it stays hidden until refreshFacebookState
            // confirms a linked account. The field references keep it available to add back.
            screen = (PreferenceScreen) findPreference("version_advanced_screen");
            unlinkCategory = (PreferenceCategory) findPreference("version_advanced_category_unlink");
            findPreference("version_advanced_unlink_facebook")
                    .setOnPreferenceClickListener(this);
            screen.removePreference(unlinkCategory);
            refreshFacebookState();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // The method returns true after the switch for every key, so the framework also stores
            // the new value in SharedPreferences. Boolean cases check the value's type before
            // writing, and every native write is followed by Mtc_ProfSaveProvision.
            switch (preference.getKey()) {
                case "version_advanced_arc_tcp":
                    if (value instanceof Boolean) {
                        MtcProvDb.Mtc_ProvDbSetArcTcpMode((Boolean) value);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_arc_rudp":
                    if (value instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetArcRudpMode((Boolean) value);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_sdp_compress":
                    if (value instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetSdpComp((Boolean) value);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_srtp":
                    ListPreference srtpPreference = (ListPreference) preference;
                    String srtpValue = (String) value;
                    // setValue is applied before findIndexOfValue so the widget and the index
                    // agree. Index 0 turns SRTP off, 1 authenticates RTP without encryption, and
                    // any other index encrypts both RTP and RTCP. For example, the second entry
                    // sets crypto type 1, auth true and both encrypt flags false, which
                    // onCreatePreferences reads back as index 1.
                    srtpPreference.setValue(srtpValue);
                    int srtpPref = srtpPreference.findIndexOfValue(srtpValue);
                    if (srtpPref == 0) {
                        MtcCallDb.Mtc_CallDbSetSrtpCryptoType(0);
                    } else {
                        MtcCallDb.Mtc_CallDbSetSrtpCryptoType(1);
                        MtcCallDb.Mtc_CallDbSetSrtpAuthRtp(true);
                        if (srtpPref == 1) {
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtp(false);
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtcp(false);
                        } else {
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtp(true);
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtcp(true);
                        }
                    }
                    MtcProf.Mtc_ProfSaveProvision();
                    break;
                case "version_advanced_resolution_control_mode":
                    ListPreference resolutionModePreference = (ListPreference) preference;
                    String modeValue = (String) value;
                    resolutionModePreference.setValue(modeValue);
                    // findIndexOfValue returns -1 for a value that is not among the entry values,
                    // and that number is passed to the native store as it is.
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(resolutionModePreference.findIndexOfValue(modeValue));
                    MtcProf.Mtc_ProfSaveProvision();
                    break;
                case "version_advanced_video_auto_resize":
                    if (value instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetResolutionControl((Boolean) value);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_video_fix_bitrate":
                    try {
                        // Text that is not a number makes Integer.valueOf throw. The catch then
                        // leaves the summary, text and native value unchanged, while the method
                        // still returns true.
                        int fixBitrate = Integer.valueOf((String) value);
                        preference.setSummary(String.valueOf(fixBitrate));
                        ((EditTextPreference) preference).setText(String.valueOf(fixBitrate));
                        MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(fixBitrate);
                        MtcProf.Mtc_ProfSaveProvision();
                    } catch (Throwable ignored) {
                    }
                    break;
                case "version_advanced_video_nack":
                    if (value instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetVideoNackEnable((Boolean) value);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_audio_nack":
                    if (value instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetAudioNackEnable((Boolean) value);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_audio_red":
                    if (value instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetAudioRed((Boolean) value);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_resolution_720p":
                    // This case casts directly, without the instanceof check that the other
                    // checkbox cases use.
                    boolean value720p = (Boolean) value;
                    resetTrafficMode(value720p);
                    break;
            }
            return true;
        }

        /**
         * Sets both the Wi-Fi and the cellular traffic mode to 0 through TrafficModeActivity's
         * static setters. requireContext means this must run while the fragment is attached.
         */
        private void resetTrafficMode(boolean enable) {
            int wifiTrafficMode = 0;
            int cellularTrafficMode = 0;
            TrafficModeActivity.setWifiTrafficMode(requireContext(), wifiTrafficMode);
            TrafficModeActivity.setCellularTrafficMode(requireContext(), cellularTrafficMode);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning true marks the click as handled, and that includes keys with no branch
            // here.
            String key = preference.getKey();
            if ("version_advanced_environment".equals(key)) {
                openEnvironment();
            } else if ("version_advanced_unlink_facebook".equals(key)) {
                showUnlinkDialog();
            } else if ("version_export_realm".equals(key)) {
                exportRealm();
            } else if ("version_export_mtclog".equals(key)) {
                // Log export does not start here. The storage-permission request goes through
                // StoragePermissionHelper first, and its answer comes back through
                // onRequestPermissionsResult.
                StoragePermissionHelper.requestStoragePermission(this);
            }
            return true;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // super runs first. The request code and grant results are then handed on to
            // StoragePermissionHelper.
            StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
        }

        /*package*/ void exportLogs() {
            // Logs are copied from MtcDelegate's log directory into the external storage root,
            // which prepareDirectory handles before the copy. The path that copyDirectory returns
            // decides the toast: null or empty means failure, and anything else is shown as the
            // export location.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "";
            File audioFile = new File(path);
            UiUtils.prepareDirectory(audioFile);
            path = FileUtil.copyDirectory(MtcDelegate.getLogDir(getContext()), path);
            if (!TextUtils.isEmpty(path)) {
                ToastUtils.showToast(getContext(), "Export successfully in: " + path);
            } else {
                ToastUtils.showToast(getContext(), "Export failed, please try again.");
            }
        }

        /*package*/ void requestStoragePermission() {
            // requireActivity throws IllegalStateException if the fragment is not attached when
            // this runs.
            Permissions.buildPermissionDialog(requireActivity(), getString(R.string.Permission_storage), "", null);
        }

        public void exportRealm() {
            // Declared outside the try so the share step after the block can reach the copied
            // file.
            File exportRealmFile = null;
            // try-with-resources closes the Realm once the copy is written. Any earlier
            // export.realm in the external cache is deleted first, so each export writes a fresh
            // file; delete's result is not checked.
            try (Realm realm = RealmHelper.getRealm()) {
                // 拷贝到临时文件
                exportRealmFile = new File(requireActivity().getExternalCacheDir(), "export.realm");
                // 如果文件存在就删除
                exportRealmFile.delete();
                // 复制realm文件到指定路径
                realm.writeCopyTo(exportRealmFile);
            } catch (RealmFileException ignored) {
                // On a RealmFileException nothing is shared and the user sees no message.
                return;
            }
            // 分享Realm文件
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (AndroidVersion.isApi24OrLater()) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", exportRealmFile);
            } else {
                uri = Uri.fromFile(exportRealmFile);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("plain/text");
            // The chooser makes the user pick the receiving app on each export.
            startActivity(Intent.createChooser(intent, "Send Realm"));
        }

        private void openEnvironment() {
            // Opens EnvironmentActivity with no extras.
            startActivity(new Intent(getActivity(), EnvironmentActivity.class));
        }

        private void refreshFacebookState() {
            // The relations request is asynchronous. The profile is checked only when it succeeds;
            // on failure the category keeps its current state, which is hidden after
            // onCreatePreferences.
            RelationManager.getInstance().getAllRelations(new RelationManager.RelationsCallback() {
                @Override
                public void onRelationsResult(boolean success) {
                    if (success) {
                        // An account counts as linked only when both fields are non-empty. For
                        // example, a Facebook id with no phone number keeps the category hidden.
                        facebookLinked = !TextUtils.isEmpty(ProfileManager.getInstance().getFacebook()) && !TextUtils.isEmpty(ProfileManager.getInstance().getPhoneNumber());
                        if (facebookLinked) {
                            screen.addPreference(unlinkCategory);
                        } else {
                            screen.removePreference(unlinkCategory);
                        }
                    }
                }
            });
        }

        private void showUnlinkDialog() {
            // Only the OK button starts the unlink. Cancel just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.Unlink_facebook);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                unlinkFacebook();
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }

        private void unlinkFacebook() {
            // The progress dialog has no title or message and is dismissed in the callback
            // whatever the result.
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, null);
            // Passes the stored Facebook id and the code 102. On success the category is hidden
            // and the local Facebook id is cleared, so a later refreshFacebookState also finds no
            // link.
            RelationManager.getInstance().unbindRelationship(ProfileManager.getInstance().getFacebook(), 102, new RelationManager.UnbindCallback() {
                @Override
                public void onUnbindResult(boolean success, int resultCode, String resultMessage) {
                    progressDialog.dismiss();
                    if (success) {
                        screen.removePreference(unlinkCategory);
                        ProfileManager.getInstance().setFacebook("");
                        ToastUtils.showToast(getContext(), R.string.Unlink_facebook_successfully);
                    } else {
                        ToastUtils.showToast(getContext(), R.string.Unlink_facebook_failed);
                    }
                }
            });
        }

    }

}
