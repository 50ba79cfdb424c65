/*
 * Shows and edits the signed-in user's profile as a preference screen. The activity hosts a
 * preference fragment that reads profile fields from ProfileManager and writes the user's edits
 * back to it. Row clicks launch editors or pickers under request codes, and the fragment's
 * onActivityResult handles their results, except the avatar crop: the activity receives that
 * itself and uploads it through an RxJava chain. ProfileManager refresh and update events on
 * EventBus make the fragment redraw its rows. Logout runs on the MtcDelegate handler, and a state
 * callback then returns to the main screen.
 */
package com.zenrimex.cyvabex.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.MyQRActivity;
import com.zenrimex.cyvabex.PickCyvabexIdActivity;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.base.BaseWebViewActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.login.PasswordActivity;
import com.zenrimex.cyvabex.login.newlogin.VerifyPhoneActivity;
import com.zenrimex.cyvabex.manager.FileStorage;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.ThemedDatePickerDialog;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.UiUtils;
import com.cyvabex.view.CustomAvatarPreference;
import com.cyvabex.view.CustomListPreference;
import com.cyvabex.view.CustomPreference;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Container activity: it supplies the layout and title, places AccountFragment in R.id.content,
 * and owns the avatar upload, because the media picker is launched against this activity rather
 * than the fragment.
 */
public class AccountActivity extends BaseActivity {

    @Override
    public String getLogTag() {
        return "AccountActivity";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment it already had, so adding it
        // again here would stack a second copy over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new AccountFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the picker's data is only read when it is
        // expected to be present.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 3: avatar picked and cropped by MediaPickActivity
        if (requestCode == 3) {
            // The cropped image comes back as a MediaBean under "out_media", and the path of its
            // display URI is what gets uploaded.
            uploadAvatar(((MediaBean) data.getParcelableExtra("out_media")).getDisplayUri().getPath());
        }
    }

    /**
     * Binds each account row to a click or change handler and redraws all rows from ProfileManager
     * in refreshProfile. It also listens for MtcDelegate state changes so it can leave the screen
     * once logout finishes.
     */
    public static class AccountFragment extends BasePreferenceFragment
            implements DatePickerDialog.OnDateSetListener,
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
            MtcDelegate.StateListener {

        private CustomAvatarPreference avatarPreference;

        private CustomPreference namePreference;
        private CustomPreference cyvabexIdPreference;
        private CustomPreference mobilePhonePreference;
        private CustomPreference socialAccountsPreference;
        private CustomPreference qrCodePreference;
        private CustomPreference birthdayPreference;
        private CustomListPreference genderPreference;
        private CustomPreference countryCodePreference;
        private CustomPreference passwordPreference;

        /**
         * Medium-style date format in the app's saved locale, shared by saveBirthday and
         * refreshProfile so a picked date and a reloaded date look the same.
         */
        private DateFormat dateFormat;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Both registrations are undone in onDestroy; they must happen before any profile
            // event or logout state change is expected to reach this fragment.
            MtcDelegate.addListener(this);
            EventBus.getDefault().register(this);

            addPreferencesFromResource(R.xml.account);

            countryCodePreference = (CustomPreference) findPreference("countrycode");
            countryCodePreference.setOnPreferenceClickListener(this);

            passwordPreference = (CustomPreference) findPreference("password");
            passwordPreference.setOnPreferenceClickListener(this);

            avatarPreference = (CustomAvatarPreference) findPreference("avatar");
            avatarPreference.setOnPreferenceClickListener(this);

            namePreference = (CustomPreference) findPreference("name");
            namePreference.setOnPreferenceClickListener(this);

            cyvabexIdPreference = (CustomPreference) findPreference("justalkid");
            cyvabexIdPreference.setOnPreferenceClickListener(this);

            mobilePhonePreference = (CustomPreference) findPreference("mobile_phone");
            mobilePhonePreference.setOnPreferenceClickListener(this);

            socialAccountsPreference = (CustomPreference) findPreference("social_accounts");
            socialAccountsPreference.setOnPreferenceClickListener(this);

            qrCodePreference = (CustomPreference) findPreference("qrcode");
            qrCodePreference.setOnPreferenceClickListener(this);

            birthdayPreference = (CustomPreference) findPreference("birthday");
            birthdayPreference.setOnPreferenceClickListener(this);
            // Built before refreshProfile is called below, because refreshProfile formats the
            // stored birthday with it.
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageUtil.getSavedLocale(getActivity()));

            genderPreference = (CustomListPreference) findPreference("gender");
            genderPreference.setOnPreferenceChangeListener(this);
            // Entries and values are the same array, so onPreferenceChange receives the localized
            // label, not a code, and maps it back to "F" or "M".
            genderPreference.setEntries(R.array.profile_gender_array);
            genderPreference.setEntryValues(R.array.profile_gender_array);

            Preference logoutPreference = findPreference("log_out");
            logoutPreference.setOnPreferenceClickListener(this);

            Preference deleteAccountPreference = findPreference("delete_account");
            deleteAccountPreference.setOnPreferenceClickListener(this);

            // Runs only after every preference field and dateFormat above are assigned, since it
            // writes to all of them.
            refreshProfile();

            PreferenceScreen screen = (PreferenceScreen) findPreference("account_screen");
            // Exactly one of the phone and social-accounts rows stays: CyvaBex mode without paid
            // mode keeps social accounts, and every other combination keeps the phone row.
            if (App.isCyvaBexMode() && !App.isPaidMode()) {
                UiUtils.removePreference(screen, "mobile_phone");
            } else {
                UiUtils.removePreference(screen, "social_accounts");
            }
            // Meeting mode also hides the ID, QR code and delete-account rows, on top of the rule
            // above.
            if (App.isMeetingMode()) {
                UiUtils.removePreference(screen, "justalkid");
                UiUtils.removePreference(screen, "qrcode");
                UiUtils.removePreference(screen, "delete_account");
            }
        }

        /**
         * Dismisses any logout progress dialog still shown by the host activity, and pairs with
         * the registrations in onCreatePreferences so that no event reaches a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            ((BaseActivity) requireActivity()).dismissProgress();
            EventBus.getDefault().unregister(this);
            MtcDelegate.removeListener(this);
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("avatar".equals(key)) {
                // The crop is a square whose side is the dialog width. Request code 3 is handled
                // by the activity's onActivityResult, which uploads the result.
                int size = ViewUtils.getDialogWidth(getActivity());
                MediaPickActivity.launchWithCamera(getActivity(), 3, true, new ImageCropActivity.CropParams()
                        .setWidth(size)
                        .setHeight(size));
                return true;
            } else if ("log_out".equals(key)) {
                showLogoutConfirm();
                return true;
            } else if ("countrycode".equals(key)) {
                AnalyticsHelper.onEvent(getActivity(), "account_countrycode", null);
                Intent intent = new Intent(getActivity(), CountryListActivity.class);
                // Request code 1 comes back to this fragment's onActivityResult with the chosen
                // country.
                startActivityForResult(intent, 1);
                return true;
            } else if ("password".equals(key)) {
                AnalyticsHelper.onEvent(getActivity(), "account_password", null);
                Intent intent = new Intent(getActivity(), PasswordActivity.class);
                startActivity(intent);
                return true;
            } else if ("birthday".equals(key)) {
                showBirthdayPicker();
                return true;
            } else if ("name".equals(key)) {
                // Request code 4 returns the edited name; the trailing true is passed as it
                // stands.
                UserNameEditActivity.startFromFragmentWithHint(this, getString(R.string.Edit_name),
                        ProfileManager.getInstance().getDisplayName(),
                        getString(R.string.Name), true, 4);
                return true;
            } else if ("justalkid".equals(key)) {
                String cyvabexId = ProfileManager.getInstance().getUserName();
                // The ID can only be picked while the current user name fails validation. Once a
                // valid ID exists the click does nothing here, and the row offers a share icon
                // instead (see refreshProfile).
                if (!UsernameValidator.getInstance().validate(getContext(), cyvabexId, false)) {
                    startActivity(new Intent(getActivity(), PickCyvabexIdActivity.class));
                    return true;
                }
            } else if ("qrcode".equals(key)) {
                MyQRActivity.start(getActivity());
                return true;
            } else if ("delete_account".equals(key)) {
                WebViewActivity.startWithTitle(requireContext(), this, BaseWebViewActivity.DELETE_URL, getString(R.string.Delete_my_account));
                return true;
            } else if ("mobile_phone".equals(key)) {
                // Verification starts only when no phone number is stored; with a number present
                // the row is display-only.
                if (TextUtils.isEmpty(ProfileManager.getInstance().getPhoneNumber())) {
                    VerifyPhoneActivity.start(this, "verifyPhoneCreate", 2);
                }
            } else if ("social_accounts".equals(key)) {
                BaseActivity.openActivity(requireContext(), SocialAccountsSettingsActivity.class);
            }
            return false;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            if ("gender".equals(key)) {
                // Because entries and values match, value is a localized label. A label that is
                // neither Female nor Male still updates the summary but leaves the stored gender
                // unchanged.
                String value = (String) newValue;
                genderPreference.setSummary(value);

                if (getString(R.string.Female).equals(value)) {
                    ProfileManager.getInstance().setGender("F");
                } else if (getString(R.string.Male).equals(value)) {
                    ProfileManager.getInstance().setGender("M");
                }

                return true;
            }

            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Country results carry a CountryManager.Country under "extra_country"; an empty ISO
            // code is ignored so it cannot overwrite a stored country.
            if (requestCode == 1) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                CountryManager.Country country
                        = data.getParcelableExtra("extra_country");
                String isoCode = country.isoCode;

                if (!TextUtils.isEmpty(isoCode)) {
                    ProfileManager.getInstance().setCountry(isoCode);
                }
            } else if (requestCode == 4) {
                // Both outcomes are tracked under "setName" with the result field set to ok or
                // cancel, but only ok stores the returned name.
                if (resultCode == Activity.RESULT_OK) {
                    EventTracker.trackEventPairs(getContext(), "setName", new String[]{"from", "account",
                            "result", "ok"});
                    String newName = UserNameEditActivity.getNameExtra(data);
                    ProfileManager.getInstance().setNickName(newName);
                } else {
                    EventTracker.trackEventPairs(getContext(), "setName", new String[]{"from", "account",
                            "result", "cancel"});
                }
            }
        }

        /**
         * Both subscribers run on the main thread, which refreshProfile needs because it updates
         * preference views.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfileRefreshedEvent(ProfileManager.ProfileRefreshEvent event) {
            refreshProfile();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
            refreshProfile();
        }

        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            Calendar calendar = Calendar.getInstance();
            // DatePicker months are zero-based, as Calendar.set expects. The time-of-day fields
            // keep the current clock values, since this Calendar is not cleared.
            calendar.set(y, m, d);
            Date date = calendar.getTime();

            // With an age exactly equal to sizeLimit, kids mode shows the restriction and CyvaBex
            // mode saves the date.
            int age = TimeUtils.yearsSince(date);
            // Kids mode rejects ages at or above sizeLimit, and CyvaBex mode rejects ages below
            // it. In any other mode the date is always saved.
            if ((App.isKidsMode() && age >= TimeUtils.sizeLimit)
                    || (App.isCyvaBexMode() && age < TimeUtils.sizeLimit)) {
                showAgeRestriction(date);
                return;
            }
            saveBirthday(date);
        }

        /**
         * Updates the summary immediately and stores the date as epoch milliseconds. The update
         * event that may follow redraws the same text.
         */
        private void saveBirthday(Date date) {
            birthdayPreference.setSummary(dateFormat.format(date));
            ProfileManager.getInstance().setBirthday(date.getTime());
        }

        private void showBirthdayPicker() {
            long timeInMs = ProfileManager.getInstance().getBirthday();
            // A stored value of -1 means no birthday is set, so the picker opens at
            // ProfileManager.DEFAULT_BIRTHDAY instead.
            if (timeInMs == -1L) {
                timeInMs = ProfileManager.DEFAULT_BIRTHDAY;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(timeInMs);
            ThemedDatePickerDialog dialog = new ThemedDatePickerDialog(requireContext(), this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            DatePicker datePicker = dialog.getDatePicker();
            // The max date is the largest of the constant, the current time and the picker's own
            // min date, so it can never fall below the min date the picker already holds.
            long maxMills = Math.max(1546272000000L,
                    Math.max(System.currentTimeMillis(), datePicker.getMinDate()));
            datePicker.setMaxDate(maxMills);
            dialog.show();
        }

        private void showLogoutConfirm() {
            AnalyticsHelper.onEvent(getActivity(), "account_logout_start", null);
            // Only the positive button leads to logout; Cancel and outside taps just close the
            // dialog.
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.Log_out_confirm)
                    .setPositiveButton(R.string.Log_out, this::onLogoutConfirmed)
                    .setNegativeButton(R.string.Cancel, null)
                    .setCancelable(true)
                    .show();
        }

        private void onLogoutConfirmed(DialogInterface di, int which) {
            logout();
        }

        /**
         * The progress dialog stays up until onDestroy dismisses it. The logout call is posted to
         * MtcDelegate.handler, so it runs on that handler's thread, not inside the click callback.
         */
        private void logout() {
            AnalyticsHelper.onEvent(getActivity(), "account_logout", null);
            MtcDelegate.addListener(this);
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.Logging_out));
            MtcDelegate.handler.post(MtcDelegate::logout);
        }

        @Override
        public void onStateChanged(int state, int reason) {
            // Only state 1 triggers navigation. The bundle flag tells MainActivity the logout was
            // started by the user, with "AccountActivity" as the source tag.
            if (state == 1) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromManualLogout", true);
                MainActivity.launchWithBundle(getContext(), bundle, "AccountActivity");
            }
        }

        @Override
        public void onNetChanged(int oldNetType, int newNetType) {
        }

        /**
         * Redraws every row from ProfileManager. It is called on creation and on each profile
         * event, so it must work with any field unset.
         */
        private void refreshProfile() {
            ProfileManager profileManager = ProfileManager.getInstance(requireContext());
            String nickname = profileManager.getNickName();
            avatarPreference.setAvatar(profileManager.getUid(),
                    profileManager.getThumbnailUrl(), profileManager.getHdAvatarUrl(),
                    profileManager.getHdAvatarUrlLocal(), profileManager.getThumbnailLocal(), nickname);

            // An empty nickname shows "Not set" in the missed-call text color, so an unset name
            // stands out from a set one.
            if (!TextUtils.isEmpty(nickname)) {
                namePreference.setSummary(nickname);
                namePreference.setSummaryColor(ContextCompat.getColor(requireContext(), R.color.text_color_primary));
            } else {
                namePreference.setSummary(R.string.Not_set);
                namePreference.setSummaryColor(ContextCompat.getColor(requireContext(), R.color.call_log_item_name_missed_text_color));
            }

            String cyvabexId = profileManager.getUserName();
            // Only a valid user name is shown and gets the share icon; otherwise the row reads
            // "Not set" and the icon and its click handler are removed.
            if (UsernameValidator.getInstance().validate(getContext(), cyvabexId, false)) {
                cyvabexIdPreference.setSummary(cyvabexId);
                cyvabexIdPreference.setWidgetIcon(R.drawable.ic_me_share, v -> {
                    onShareCyvabexId(v);
                });
            } else {
                cyvabexIdPreference.setSummary(R.string.Not_set);
                cyvabexIdPreference.setWidgetIcon(0, null);
            }

            String phone = ProfileManager.getInstance().getPhoneNumber();
            mobilePhonePreference.setSummary(phone);

            String facebookId = profileManager.getFacebook();
            String googleId = profileManager.getGoogle();
            // When neither a Facebook nor a Google ID is linked, the row shows a not-verified icon
            // and the missed-call color.
            if (TextUtils.isEmpty(facebookId) && TextUtils.isEmpty(googleId)) {
                socialAccountsPreference.setWidgetIcon(R.drawable.ic_account_notverified, null);
                socialAccountsPreference.setSummaryColor(ContextCompat.getColor(requireContext(), R.color.call_log_item_name_missed_text_color));
            } else {
                socialAccountsPreference.setWidgetIcon(0, null);
                socialAccountsPreference.setSummaryColor(ContextCompat.getColor(requireContext(), R.color.text_color_primary));
            }

            long birthdayMillis = profileManager.getBirthday();
            String birthday;
            // The -1 sentinel maps to an empty summary rather than a formatted date.
            if (birthdayMillis != -1) {
                birthday = dateFormat.format(birthdayMillis);
            } else {
                birthday = "";
            }
            birthdayPreference.setSummary(birthday);

            String gender = profileManager.getGender();
            // Stored codes "F" and "M" become localized labels. The same label is set as the list
            // value, so the list's current selection matches the label entries. Any other stored
            // value is shown unchanged.
            if ("F".equals(gender)) {
                gender = getString(R.string.Female);
            } else if ("M".equals(gender)) {
                gender = getString(R.string.Male);
            }
            genderPreference.setSummary(gender);
            genderPreference.setValue(gender);

            // A stored country wins. Otherwise a name is looked up from the stored country code,
            // and either result is then converted to a display name.
            String country = !TextUtils.isEmpty(profileManager.getCountry()) ? profileManager.getCountry() :
                    CountryManager.getCountryNameByCode(requireContext(),
                            ProfileManager.getInstance(requireContext()).getCountryCode());
            country = CountryManager.getCountryDisplayName(requireContext(), country);
            countryCodePreference.setSummary(country);

            // When a password still has to be set, the row reads "Set password" with an unread
            // dot; otherwise it reads "Change password" without one.
            if (PasswordActivity.shouldSetPassword(getContext())) {
                passwordPreference.setUnreadDot(true);
                passwordPreference.setTitle(R.string.Set_password);
            } else {
                passwordPreference.setUnreadDot(false);
                passwordPreference.setTitle(R.string.Change_password);
            }
        }

        private void onShareCyvabexId(View view) {
            // The share sheet carries the add-me text and the invite text, and the params pass 2
            // and the "accountCyvaBexId" tag as they stand.
            ShareMessage message = new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build();
            ShareParams params = new ShareParams.Builder(2, "accountCyvaBexId", message).build();
            ShareDialog.showShareSheet(getActivity(), getString(R.string.Share), params);
        }

        /**
         * Offers the store listing of the app suited to the picked age. The date is captured so
         * that a cancel in kids mode can still save it.
         */
        private void showAgeRestriction(final Date date) {
            // Both dialog texts name the other app: in kids mode the description names CyvaBex
            // Kids first, and the market button offers CyvaBex.
            BasicConfirmDialogFragment.show(requireActivity(), BasicConfirmDialogFragment.createArguments(
                    getString(R.string.age_unavailable_format_description, App.isKidsMode() ? "CyvaBex Kids" : "CyvaBex", App.isKidsMode() ? "CyvaBex" : "CyvaBex Kids"),
                    "",
                    getString(R.string.use_market, App.isKidsMode() ? "CyvaBex" : "CyvaBex Kids"),
                    "",
                    true,
                    true
            ), new BasicConfirmDialogFragment.Callback() {
                @Override
                public void onConfirm() {
                    // The store package chosen is the opposite of the current mode, matching the
                    // market button's text.
                    RateHelper.openStoreFor(getActivity(), App.isKidsMode() ? "com.zenrimex.cyvabex" : "com.cyvabex.kids.android");
                }

                @Override
                public void onDismissed() {
                }

                @Override
                public void onCancelled() {
                    // In kids mode, cancelling still saves the date. In CyvaBex mode, cancelling
                    // drops it.
                    if (App.isKidsMode()) {
                        saveBirthday(date);
                    }
                }
            });
        }
    }

    /**
     * The upload is held through addDisposable. Progress shows on subscribe and is dismissed on
     * completion, error or dispose, so it cannot stay on screen after the stream ends.
     */
    private void uploadAvatar(String imagePath) {
        addDisposable(FileStorage.uploadImage(this, imagePath)
                .doOnSubscribe(this::showLoading)
                .doOnTerminate(this::dismissProgress)
                .doOnDispose(this::dismissProgress)
                .doOnNext(this::saveProfile)
                .subscribe(AccountActivity::onProfileSaved, this::onSaveError));
    }

    /**
     * Its signature matches the doOnSubscribe consumer; the Disposable argument is not used.
     */
    private void showLoading(Disposable disposable) throws Exception {
        showProgress(getString(R.string.Loading));
    }

    private void saveProfile(ServerFriend profile) throws Exception {
        ProfileManager profileManager = ProfileManager.getInstance(this);

        // The old URLs are read before the setters below replace them, because afterward the files
        // being removed could no longer be found.
        String hdOldPath = profileManager.getHdAvatarUrl();
        String thumbnailOldPath = profileManager.getThumbnailUrl();
        if (!TextUtils.isEmpty(hdOldPath)) {
            FileStorage.removeFile(hdOldPath, null);
        }
        if (!TextUtils.isEmpty(thumbnailOldPath)) {
            FileStorage.removeFile(thumbnailOldPath, null);
        }

        // The server result maps its alias to the local thumbnail and its note to the local HD
        // avatar. Any exception here goes to onSaveError, not to onProfileSaved.
        profileManager.setThumbnailUrl(profile.getThumbnailUrl());
        profileManager.setThumbnailLocal(profile.getAlias());
        profileManager.setHdAvatarUrl(profile.getAvatarUrl());
        profileManager.setHdAvatarUrlLocal(profile.getNote());
    }

    /**
     * The success consumer does nothing; saveProfile has already stored everything in doOnNext.
     */
    private static void onProfileSaved(ServerFriend profile) throws Exception {
    }

    /**
     * Covers failures from both the upload and saveProfile, and shows a single save-failed toast.
     */
    private void onSaveError(Throwable throwable) throws Exception {
        ToastUtils.showToast(this, R.string.profile_save_failed);
    }

}
