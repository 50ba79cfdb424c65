/*
 * Builds the main settings screen from the general preference XML. It then removes entries that do
 * not apply on API levels below 19, outside kids mode or in meeting mode, and sends clicks to
 * other settings activities, update dialogs or a passcode request. The notifications checkbox
 * mirrors the system notification setting and is re-read on each resume; its state enables or
 * disables the resident-notification checkbox, and toggling that checkbox starts or stops
 * MtcService. The fragment is registered with EventBus from onCreatePreferences until onDestroy
 * and recolours the account entry when certain profile fields change.
 */
package com.zenrimex.cyvabex.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.DarkModeHelper;
import com.zenrimex.cyvabex.MtcService;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.VersionChecker;
import com.zenrimex.cyvabex.passcode.SetPasscodeRequester;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CustomCheckBoxPreference;
import com.cyvabex.view.CustomPreference;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralActivity extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.Settings);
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
                .replace(R.id.content, new GeneralSettingsFragment())
                .commit();
    }

    @Override
    public String getLogTag() {
        return "GeneralActivity";
    }

    public static class GeneralSettingsFragment extends BasePreferenceFragment
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        /**
         * Kept so entries can be removed by key with UiUtils.removePreference.
         */
        private PreferenceScreen screen;
        private CustomPreference languagePreference;
        private CustomPreference accountPreference;
        private CustomCheckBoxPreference notificationsPreference;
        private CustomCheckBoxPreference residentNotificationPreference;
        /**
         * Set only inside checkForUpdate and cleared again before that method returns.
         */
        private ProgressDialog progressDialog;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.general);

            screen = findPreference("general_screen");

            languagePreference = findPreference("settings_language");
            languagePreference.setOnPreferenceClickListener(this);
            // The summary is set only here and is not refreshed on resume.
            languagePreference.setSummary(LanguageUtil.getCurrentLanguageName(getActivity()));


            findPreference("settings_call").setOnPreferenceClickListener(this);

            notificationsPreference = findPreference("settings_notifications");
            notificationsPreference.setOnPreferenceClickListener(this);

            residentNotificationPreference = findPreference("settings_resident_notification");
            residentNotificationPreference.setOnPreferenceChangeListener(this);

            accountPreference = findPreference("settings_account");
            updateAccountColor();

            // On API levels below 19 the entry is removed, and refreshNotificationState returns
            // early, so notificationsPreference is never updated there.
            if (!AndroidVersion.isApi19OrLater()) {
                UiUtils.removePreference(screen, "settings_notifications");
            }

            findPreference("me_help_feedback").setOnPreferenceClickListener(this);

            findPreference("settings_check_update").setOnPreferenceClickListener(this);

            findPreference("me_about").setOnPreferenceClickListener(this);

            findPreference("settings_privacy").setOnPreferenceClickListener(this);

            findPreference("settings_parent_only").setOnPreferenceClickListener(this);

            findPreference("settings_account").setOnPreferenceClickListener(this);

            // These removals come after all click listeners are attached, because findPreference
            // no longer returns an entry once it has been removed.
            if (!App.isKidsMode()) {
                UiUtils.removePreference(screen, "settings_parent_only");
            }

            // The fields for the removed notification entries still hold their objects, so
            // refreshNotificationState goes on updating them although they are not shown.
            if (App.isMeetingMode()) {
                UiUtils.removePreference(screen, "settings_notifications");
                UiUtils.removePreference(screen, "settings_resident_notification");
                UiUtils.removePreference(screen, "settings_privacy");
                UiUtils.removePreference(screen, "settings_call");
            }

            // Registered last, after accountPreference is assigned, because the event handler
            // recolours it.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onResume() {
            // Runs before super.onResume, so returning from the system notification settings shows
            // the current system state.
            refreshNotificationState();
            super.onResume();
        }

        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String key = preference.getKey();
            // Only the resident-notification toggle has an effect; every other key is accepted
            // unchanged.
            if ("settings_resident_notification".equals(key)) {
                final GeneralActivity activity = (GeneralActivity) getActivity();
                if (activity == null) {
                    // Returning false while detached rejects the toggle, so the checkbox cannot
                    // change without the service being started or stopped.
                    return false;
                }
                // newValue comes from a checkbox, so it is a Boolean and the cast unboxes it.
                final boolean residentChecked = (boolean) newValue;
                if (residentChecked) {
                    // The start tag is the activity's log tag plus ".onPreferenceChange", that is
                    // "GeneralActivity.onPreferenceChange".
                    UiUtils.startServiceWithTag(activity.getApplicationContext(), MtcService.class,
                            activity.getLogTag() + ".onPreferenceChange");
                } else {
                    activity.stopService(new Intent(activity.getApplicationContext(), MtcService.class));
                }
            }

            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "settings_notifications":
                    // The checked state is flipped here and then corrected from the system setting
                    // by refreshNotificationState when the fragment resumes after the settings
                    // screen.
                    notificationsPreference.setChecked(!notificationsPreference.isChecked());
                    NotificationSettingsHelper.openNotificationSettings(getActivity());
                    break;
                case "settings_language":
                    AnalyticsHelper.onEvent(getActivity(), "general_select_language", null);
                    startActivity(new Intent(getActivity(), LanguageActivity.class));
                    break;
                case "settings_check_update":
                    AnalyticsHelper.onEvent(getActivity(), "settings_check_update", null);
                    checkForUpdate();
                    break;
                case "settings_call":
                    startActivity(new Intent(getActivity(), SettingsCallActivity.class));
                    break;
                case "me_help_feedback":
                    // The analytics event name here is "me_about_feedback", not the preference
                    // key.
                    onEvent("me_about_feedback", null);
                    BaseActivity.openActivity(requireContext(), AboutHelpActivity.class);
                    break;
                case "me_about":
                    onEvent("me_about", null);
                    BaseActivity.openActivity(requireContext(), AboutActivity.class);
                    break;
                case "settings_privacy":
                    startActivity(new Intent(getActivity(), PrivacyActivity.class));
                    break;
                case "settings_account":
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                    break;
                case "settings_parent_only":
                    // requireActivity is evaluated at click time and passed into
                    // SetPasscodeRequester through flatMap. The resulting subscription is handed
                    // to bindLifecycle.
                    bindLifecycle(Observable.just(requireActivity()).flatMap(activity ->
                            new SetPasscodeRequester(activity).requestAccess()).subscribe());
                    break;
                default:
                    break;
            }
            // Every click is reported as handled, including keys that match no case.
            return true;
        }

        /**
         * Delivered on the main thread, so the handler can change the preference's colour
         * directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUserProfileChangedEvent(ProfileManager.ProfileUpdateEvent e) {
            // Only updates that touch one of these three profile fields trigger a recolour.
            if (e.p.has("Basic.NickName") ||
                    e.p.has("Ue.Facebook") ||
                    e.p.has("Ue.Google")) {
                updateAccountColor();
            }
        }

        private void updateAccountColor() {
            // The colour depends only on dark mode: the missed-call tint when dark mode is on, the
            // primary text colour otherwise.
            int colorRes =
                    DarkModeHelper.isDarkModeOn(requireContext()) ? R.color.call_log_item_missed_tint_color :
                    R.color.text_color_primary;
            accountPreference.setTitleColor(ContextCompat.getColor(requireContext(), colorRes));
        }

        private void refreshNotificationState() {
            if (!AndroidVersion.isApi19OrLater()) {
                return;
            }
            GeneralActivity activity = (GeneralActivity) getActivity();
            if (activity == null) {
                return;
            }

            // A checked state gives the primary text colour and enables the resident toggle. An
            // unchecked state gives the missed-name colour and disables it, so the resident
            // service cannot be toggled while notifications are off.
            final boolean checked = NotificationSettingsHelper.isNotificationEnabled(activity);
            notificationsPreference.setChecked(checked);

            int id = checked ? R.color.text_color_primary : R.color.call_log_item_name_missed_text_color;
            notificationsPreference.setTitleColor(ContextCompat.getColor(requireContext(), id));

            residentNotificationPreference.setEnabled(checked);
        }

        /**
         * Shows a cancelable progress dialog and asks VersionChecker synchronously; a non-null
         * result means a newer version is reported. It then shows the matching dialog and
         * dismisses the progress dialog within the same call.
         */
        private void checkForUpdate() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.Checking));
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
            progressDialog.show();
            if (VersionChecker.getNewVersionAvailable(getContext()) != null) {
                showUpdateDialog();
            } else {
                showLatestVersionDialog();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        private void showUpdateDialog() {
            if (getActivity() == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String appName = getString(R.string.New_version);
            // The message appends the value from a second VersionChecker call to the "New version"
            // label.
            builder.setMessage(appName + " " + VersionChecker.getNewVersionAvailable(getContext()));
            // Confirming logs an analytics event and opens the app store page; Cancel only closes
            // the dialog.
            builder.setPositiveButton(R.string.Update, this::onUpdateSelected);
            builder.setNegativeButton(R.string.Cancel, null);
            builder.show();
        }

        private void onUpdateSelected(DialogInterface dialog, int which) {
            AnalyticsHelper.onEvent(getActivity(), "settings_update_select", null);
            SocialLauncher.openAppStore(getContext());
        }

        private void showLatestVersionDialog() {
            if (getActivity() == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title is the app name, " v " and the installed version name.
            String title = MtcDelegate.getAppName() + " v " + VersionActivity.VersionFragment.getVersionName(getActivity());
            builder.setTitle(title);
            builder.setMessage(R.string.Already_the_latest_version);
            builder.setPositiveButton(R.string.OK, null);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
