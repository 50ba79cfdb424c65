/*
 * Drives a phone dialpad screen. Key presses feed a digits field, and each edit is reduced to a
 * dialable number that picks the country flag and label and, after a delayed check, the contact or
 * app user whose name is shown. The voice, video and out-call buttons read that same number. Voice
 * and video run an immediate check, then call a known person, resolve the number to an app user
 * over the network, or offer an invitation; the out button chooses an in-app out call or the
 * system phone call. State shared across these paths lives in fields: person and the name text
 * from lookups, countryValid from country parsing, isVideoCall between a button press and its
 * lookup callback, and savedNumber across pause and resume.
 */
package global.juscall.android.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.InfoActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.check.DelayedChecker;
import com.zenrimex.cyvabex.contact.ContactManager;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.manager.BuddyUpdate;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.out.CreditManager;
import com.zenrimex.cyvabex.ui.out.OutCountry;
import com.zenrimex.cyvabex.ui.out.OutCountryManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.ChannelUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.DigitsEditText;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;
import global.juscall.android.phone.PhoneNumberFormatWatcher;

import java.util.ArrayList;
import java.util.Map;

/**
 * Listens to its own digits field as a TextWatcher; only afterTextChanged does any work.
 */
public class DialpadFragment extends LazyLoadFragment implements TextWatcher {

    /**
     * Request codes route results in onActivityResult; REQUEST_CODE_INVITE is also passed to the
     * confirm screen in showInviteConfirm, and its OK result opens the share sheet.
     */
    private static final int REQUEST_CODE_INVITE = 1;
    private static final int REQUEST_CODE_COUNTRY_LIST = 2;
    private static final int REQUEST_CODE_CALL = 3;

    /**
     * Length of each key's DTMF beep, passed to startTone.
     */
    private static final int TONE_LENGTH_MS = 150;
    /**
     * ToneGenerator volume on its 0 to 100 scale.
     */
    private static final int TONE_RELATIVE_VOLUME = 80;

    @BindView(R.id.parent_layout) RelativeLayout mParentLayout;
    @BindView(R.id.edt_phone_number) DigitsEditText mEdtPhoneNumber;
    @BindView(R.id.layout_input) RelativeLayout mLayoutInput;
    @BindView(R.id.dialpad_delete) ImageView mIvDelete;
    @BindView(R.id.iv_flag) ImageView mIvFlag;
    @BindView(R.id.tv_name) TextView mTvName;
    @BindView(R.id.view_country) View mViewCountry;
    @BindView(R.id.tv_price_country) TextView mTvPriceCountry;
    @BindView(R.id.fab_video) ImageView mVideoCallFab;
    @BindView(R.id.fab_voice) ImageView mVoiceCallFab;
    @BindView(R.id.fab_out) ImageView mOutCallFab;

    /**
     * Set by the lookups and cleared by clearContact on every text edit; when non-null the voice
     * and video buttons call it directly and callNumber uses its uid.
     */
    private Person person;
    private Dialog progressDialog;
    /**
     * True only while updateCountryInfo can map the current number to a named country; every call
     * button refuses to act otherwise.
     */
    private boolean countryValid = false;
    /**
     * Text kept across onPause and onResume and rewritten by a country pick; null means the field
     * starts from the saved country code.
     */
    private String savedNumber;
    /**
     * While set, updateCountryInfo leaves the country label alone; cleared when the field is back
     * to a bare '+' and when the view is destroyed.
     */
    private String selectedCountryName;

    /**
     * Null when DTMF tones are off in system settings, when creation threw, or after releaseTone;
     * playTone then stays silent.
     */
    private ToneGenerator toneGenerator;

    /**
     * Registered before this fragment in addTextWatchers, so it sees each edit first.
     */
    private PhoneNumberFormatWatcher numberFormatter = new PhoneNumberFormatWatcher();
    /**
     * Runs the number existence check: with a 500 ms delay while typing and with none when a call
     * button is pressed; cancelled in onDestroyView.
     */
    private DelayedChecker numberLookup = new DelayedChecker();

    @Override
    protected boolean usesRealm() {
        // The contact queries below read the inherited realm field.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dialpad;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Watchers are attached inside initViews before initDialer fills the field, so that first
        // setNumber already updates the country info.
        initViews(view);
        initDialer();
    }

    @Override
    public void onDestroyView() {
        // Undoes what onViewCreated set up: frees the tone generator, drops the picked country
        // name, detaches both watchers and cancels any pending check so no callback reaches a
        // destroyed view.
        releaseTone();
        selectedCountryName = null;
        mEdtPhoneNumber.removeTextChangedListener(this);
        mEdtPhoneNumber.removeTextChangedListener(numberFormatter);
        numberLookup.cancel();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A number left in onPause wins; for example '+4420' typed before leaving is shown again
        // on return.
        setNumber(savedNumber == null ? getSavedCountryCode() : savedNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the field text as shown, formatting included, for the next onResume.
        savedNumber = mEdtPhoneNumber.getText().toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs an OK result; cancelled country picks, invites and call confirmations
        // do nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE_COUNTRY_LIST) {
            onCountrySelected(data);
        } else if (requestCode == REQUEST_CODE_INVITE) {
            shareInvite();
        } else if (requestCode == REQUEST_CODE_CALL) {
            // With the microphone permission already held the call starts at once; otherwise it
            // goes through DialpadPermissions after a 200 ms post on the shared handler.
            String number = getNormalizedNumber();
            if (Permissions.hasRecordPermission(requireContext(), false)) {
                callNumber(number);
            } else {
                MtcDelegate.handler.postDelayed(() -> placeCall(number), 200L);
            }
        }
    }

    private void placeCall(@NonNull String number) {
        DialpadPermissions.startVoiceCallWithNumber(this, number);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards each permission result to DialpadPermissions together with this fragment.
        DialpadPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Unused TextWatcher callbacks; all handling happens after the edit.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reduces the shown text to its dialable form, so formatting characters do not reach
        // country parsing or lookups.
        String number = PhoneNumbers.extractDialable(s.toString());
        // Runs first so countryValid matches the new text before any button press.
        updateCountryInfo(number);
        // The old contact is dropped at once; the delayed check below may restore a name for the
        // new number.
        clearContact();
        scheduleLookup(number);
        // Once the field is back to a bare '+', the picked country name is dropped so the label
        // follows parsing again.
        if (isPlusOnly()) selectedCountryName = null;
    }

    /**
     * Long press on 0 types '+' instead; returning true consumes the event so the normal click for
     * 0 does not follow.
     */
    @OnLongClick(R.id.dialpad_0) boolean keyPressPlus() {
        pressKey(KeyEvent.KEYCODE_PLUS);
        return true;
    }

    /**
     * Resets the field to the dialpad_add string rather than emptying it; returns true so the
     * single delete click does not also run.
     */
    @OnLongClick(R.id.dialpad_delete) boolean clearNumber() {
        setNumber(getResources().getString(R.string.dialpad_add));
        return true;
    }

    @OnClick(R.id.ll_country) void startCountryListActivity() {
        final Intent intent = new Intent(getActivity(), CountryListActivity.class);
        intent.putExtra("extra_country_code", "");
        // The picked country comes back through onActivityResult into onCountrySelected.
        startActivityForResult(intent, REQUEST_CODE_COUNTRY_LIST);
    }

    @OnClick({
            R.id.dialpad_delete, R.id.dialpad_0, R.id.dialpad_1, R.id.dialpad_2, R.id.dialpad_3, R.id.dialpad_4, R.id.dialpad_5,
            R.id.dialpad_6, R.id.dialpad_7, R.id.dialpad_8, R.id.dialpad_9, R.id.dialpad_star, R.id.dialpad_pound
    })
    void onClickDialpad(@NonNull View v) {
        final int resId = v.getId();
        final Editable editable = mEdtPhoneNumber.getEditableText();
        // With no editable text nothing can be inserted, so the key is ignored without feedback.
        if (null == editable) {
            return;
        }
        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        if (resId == R.id.dialpad_delete) {
            pressKey(KeyEvent.KEYCODE_DEL);
        } else if (resId == R.id.dialpad_star) {
            pressKey(KeyEvent.KEYCODE_STAR);
        } else if (resId == R.id.dialpad_pound) {
            pressKey(KeyEvent.KEYCODE_POUND);
        } else {
            // Digit keys are mapped by offset from dialpad_0's id, which requires dialpad_0 to
            // dialpad_9 to have consecutive ids in order: dialpad_4 gives KEYCODE_0 + 4, which is
            // KEYCODE_4.
            pressKey(resId - R.id.dialpad_0 + KeyEvent.KEYCODE_0);
        }
    }

    @OnClick({R.id.fab_voice, R.id.fab_video}) void onClickVoiceVideoFab(@NonNull View view) {
        if (!countryValid) {
            ToastUtils.showToast(getContext(), R.string.Invalid_country_region);
            return;
        }
        String number = getNormalizedNumber();
        // A number equal to its own dial prefix, such as '+44' alone, has no subscriber part, so
        // the press is ignored.
        if (TextUtils.equals(number, CountryManager.getDialPrefix(getContext(), number))) {
            return;
        }
        // Kept in a field because the check result arrives in onLookupResult, which gets no view
        // argument.
        isVideoCall = view.getId() == R.id.fab_video;
        // Same checker as typing uses, but with no delay; its result goes to onLookupResult.
        numberLookup.check(number, 0L, this::onLookupResult);
    }

    private boolean isVideoCall;

    /**
     * Three outcomes: an unknown number offers an invite; a known number that is not a stored
     * contact, or is a usable one, leads to a call, direct when person is set and via a network
     * uid lookup otherwise; a stored but unusable contact also offers an invite.
     */
    private void onLookupResult(@NonNull String number, boolean exist) {
        if (!exist) {
            showInviteConfirm(isVideoCall);
        } else if (!ContactManager.containsNumber(realm, number) || ContactManager.isNumberUsable(realm, number)) {
            if (person != null) {
                callPerson(isVideoCall, person);
            } else {
                lookupAndStartCall(isVideoCall);
            }
        } else {
            showInviteConfirm(isVideoCall);
        }
    }

    @OnClick({R.id.fab_out}) void onClickOutFab() {
        if (!countryValid) {
            ToastUtils.showToast(getContext(), R.string.Invalid_country_region);
            return;
        }
        String number = getNormalizedNumber();
        String dialPrefix = CountryManager.getDialPrefix(getContext(), number);
        if (TextUtils.equals(number, dialPrefix)) {
            return;
        }
        // When in-app out calls are unavailable the number goes to the system phone call path
        // instead.
        if (!isOutCallAvailable(getContext())) {
            DialpadPermissions.startPhoneCall(this, number);
        } else if (OutCountryManager.getInstance().isOutCountry(getContext(), dialPrefix)) {
            // A user type of '2' gets CreditManager's dialog instead of a call.
            if (TextUtils.equals("2", CreditManager.getUserType())) {
                CreditManager.showFakeUserDialog(getContext());
            } else {
                DialpadPermissions.startVoiceCallWithNumber(this, number);
            }
        } else {
            // Unsupported prefixes are tracked with the dial prefix as the country value before
            // the coming-soon toast.
            EventTracker.trackEventPairs(requireContext(), "outNotSupportCountry", new String[]{"country", dialPrefix});
            ToastUtils.showToast(getContext(), R.string.Out_call_to_this_country_is_coming_soon);
        }
    }

    @OnClick({R.id.tv_name}) void onClickName() {
        // Needs both a shown name and a person; updateContactName can show a contact name while
        // leaving person null, and then a tap does nothing.
        if (!TextUtils.isEmpty(mTvName.getText().toString()) && person != null) {
            InfoActivity.startWithoutTransition(getContext(), person, "dialpad", "DialpadFragment");
        }
    }

    private void initViews(@NonNull View rootView) {
        Context context = rootView.getContext();
        // On API 19 and later the root is padded by the status bar height so content starts below
        // it.
        if (AndroidVersion.isApi19OrLater()) {
            int statusHeight = StatusBarUtils.getStatusBarHeight(context);
            mParentLayout.setPadding(0, statusHeight, 0, 0);
        }

        addTextWatchers();
        mEdtPhoneNumber.setOnSelectionChangedListener(this::onSelectionChanged);
        // delete button
        mIvDelete.setImageDrawable(ThemeDrawables.createFilledDrawable(
                context, R.drawable.ic_dialpad_delete, ThemeDrawables.getThemeColor(context)));
        // name
        mTvName.setTextColor(ThemeDrawables.getThemeColor(context));
        // FAB
        ViewTintUtils.applyDefaultBackground(mVideoCallFab);
        ViewTintUtils.applyBackground(mVoiceCallFab, ThemeDrawables.getThemeColor(context), 1.5f);
        ViewTintUtils.applyBackground(mOutCallFab, ThemeDrawables.getThemeColor(context), 1.5f);
        mVoiceCallFab.setImageDrawable(DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_cyvabex_voice_call), ThemeDrawables.getThemeColor(context)));
        // The out button icon uses the same availability test as onClickOutFab, so icon and action
        // agree.
        mOutCallFab.setImageDrawable(DrawableUtils.tintDrawableCopy(
                AppCompatResources.getDrawable(requireContext(), isOutCallAvailable(getContext()) ? R.drawable.ic_dialpad_out : R.drawable.ic_dialpad_call_phone), ThemeDrawables.getThemeColor(context)));
        // dialpad background
        for (View dialBtn : new View[]{
                rootView.findViewById(R.id.dialpad_0),
                rootView.findViewById(R.id.dialpad_1),
                rootView.findViewById(R.id.dialpad_2),
                rootView.findViewById(R.id.dialpad_3),
                rootView.findViewById(R.id.dialpad_4),
                rootView.findViewById(R.id.dialpad_5),
                rootView.findViewById(R.id.dialpad_6),
                rootView.findViewById(R.id.dialpad_7),
                rootView.findViewById(R.id.dialpad_8),
                rootView.findViewById(R.id.dialpad_9),
                rootView.findViewById(R.id.dialpad_star),
                rootView.findViewById(R.id.dialpad_pound)}) {
            // Each of the twelve keys gets its own theme background drawable.
            ViewCompat.setBackground(dialBtn, ThemeDrawables.createDefaultButtonBackground(context));
        }
        // country and delete button background
        int bgColor = ContextCompat.getColor(context, R.color.dialpad_dial_background);
        ViewCompat.setBackground(mViewCountry, ThemeDrawables.createRaisedButtonDrawable(context, bgColor));
        ViewCompat.setBackground(mIvDelete, ThemeDrawables.createRaisedButtonDrawable(context, bgColor));

        if (AndroidVersion.isApi17OrLater()) {
            // Forces left-to-right for the number row so digits and the delete key keep their
            // order in right-to-left locales.
            mLayoutInput.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    private void onSelectionChanged(int selStart, int selEnd) {
        // Each selection change is checked so the cursor does not stay before the first character.
        fixCursorPosition(selStart);
    }

    private void callPerson(boolean videoCall, @NonNull Person person) {
        if (videoCall) {
            DialpadPermissions.startVideoCall(this, person);
        } else {
            DialpadPermissions.startVoiceCall(this, person);
        }
    }

    void showPersonDetail(@NonNull Person person) {
        // Starts a call to the person with the flag false, using requireContext, so it throws if
        // the fragment is detached.
        CallLauncher.startCall(requireContext(), person, false, "dialpad");
    }

    void showPersonEditor(@NonNull Person person) {
        // Same as showPersonDetail but with the flag true.
        CallLauncher.startCall(requireContext(), person, true, "dialpad");
    }

    void callNumber(@NonNull String number) {
        String dialPrefix = CountryManager.getDialPrefix(getContext(), number);
        // The prefix is saved so the next fresh field starts with the same country.
        saveCountryCode(dialPrefix);
        String uri = UserIdUtils.formatUserUri(1, number);
        String displayName = mTvName.getText().toString();
        if (TextUtils.isEmpty(displayName)) displayName = number;
        // A resolved person lends its uid; otherwise the number itself serves as uid, and the
        // display name falls back to the number.
        String uid = person != null ? person.getUid() : number;
        final Person p = Person.fromIdsAndAvatarsWithPhone(uri, uid, displayName, null, null, number);
        CallLauncher.startCallOrMinCall(getActivity(), p, "dialpad");
        String finalDialPrefix = dialPrefix;
        // 200 ms after launching the call the field is reset to the prefix alone, e.g. '+441234'
        // becomes '+44'.
        mEdtPhoneNumber.postDelayed(() -> {
            restoreNumber(finalDialPrefix);
        }, 200L);
    }

    /**
     * The number is an app user: an app call to the person.
     */
    void voiceCallPerson(@NonNull Person person) {
        CallLauncher.startCall((Context) getActivity(), person, false, "dialpad");
    }

    void videoCallPerson(@NonNull Person person) {
        CallLauncher.startCall((Context) getActivity(), person, true, "dialpad");
    }

    /**
     * A phone-number call through the app.
     */
    void voiceCallNumber(@NonNull String number) {
        callNumber(number);
    }

    /**
     * A regular phone call from the phone's dialer.
     */
    void phoneCallNumber(@NonNull String number) {
        CallLauncher.dialNumber(getContext(), number);
    }

    void onRecordAudioNeverAskAgain() {
        // These three show the rationale for a permission blocked with never-ask-again:
        // microphone, phone and camera.
        Permissions.showMicrophoneRationale(requireActivity());
    }

    void onCallPhoneNeverAskAgain() {
        Permissions.showCallRationale(requireActivity());
    }

    void onVideoNeverAskAgain() {
        Permissions.showCameraRationale(requireActivity());
    }

    private void restoreNumber(String dialPrefix) {
        // Goes through setNumber, so the watchers recompute country and contact for the bare
        // prefix.
        setNumber(dialPrefix);
    }

    void dialNumber(@NonNull String number) {
        // Same dialer hand-off as phoneCallNumber, but requireContext throws instead of passing
        // null when detached.
        CallLauncher.dialNumber(requireContext(), number);
    }

    void showMicrophonePermissionDialog() {
        // Voice calls share the voice-call text for the microphone and phone dialogs; video uses
        // its own text with the camera-and-microphone title.
        Permissions.buildPermissionDialog(requireActivity(), getString(R.string.Permission_microphone),
                getString(R.string.Permission_content_voice_call), null);
    }

    void showPhonePermissionDialog() {
        Permissions.buildPermissionDialog(requireActivity(), getString(R.string.Permission_phone),
                getString(R.string.Permission_content_voice_call), null);
    }

    void showCameraPermissionDialog() {
        Permissions.buildPermissionDialog(requireActivity(), getString(R.string.Permission_camera_and_microphone),
                getString(R.string.Permission_content_video_call), null);
    }

    private void lookupAndStartCall(final boolean videoCall) {
        // Shown first; each callback path below dismisses it.
        progressDialog = DialogUtils.showProgress(getContext(), R.string.Wait_for_a_moment_please);
        String phone = getNormalizedNumber();
        // The lookup key is the number formatted as a phone uid, and the result map is read back
        // with that same key.
        String uid = UserIdUtils.formatUserUriX("phone", phone);
        final String finalPhone = phone;

        UidLookup.UidCallback callback = new UidLookup.UidCallback() {
            @Override
            public void onSuccess(@NonNull Map<String, String> uniqueIds) {
                String uniqueId = uniqueIds.get(uid);
                // A locally known or newly created relation ends the search; otherwise the user's
                // properties are queried by the returned unique id.
                final ServerFriend resolvedBuddy = BuddyRelationSync.findOrCreateRelation(realm, uniqueId, uid, finalPhone);
                if (resolvedBuddy != null) {
                    progressDialog.dismiss();
                    mTvName.setText(resolvedBuddy.getDisplayName());
                    person = Person.fromFriend(resolvedBuddy);
                    callPerson(videoCall, person);
                } else {
                    MtcUserManager.queryUserPropAsync(uniqueId, new MtcUserManager.UserPropCallback() {
                        @Override
                        public void onSuccess(@NonNull BuddyUpdate buddy) {
                            progressDialog.dismiss();
                            mTvName.setText(buddy.getNickName());
                            // Builds the person from the queried nickname and avatars, keyed by
                            // the phone uid, so the call shows them.
                            person = Person.fromIdsAndAvatars(uid, buddy.getUid(), buddy.getNickName(), buddy.getAvatarSmall(), buddy.getAvatarLarge());
                            callPerson(videoCall, person);
                        }

                        @Override
                        public void onError(@Nullable String errString) {
                            progressDialog.dismiss();
                            clearContact();
                            // When the properties cannot be fetched the number is treated as
                            // having no app user, and an invite is offered.
                            showInviteConfirm(videoCall);
                        }

                        @Override
                        public void begin() {
                        }

                        @Override
                        public void end() {
                        }
                    });
                }
            }

            @Override
            public void onFailed(int errCode, Map<String, String> uniqueIds) {
                progressDialog.dismiss();
                clearContact();
                // Error code -116 shows a network retry toast; any other failure offers an invite.
                if (errCode == -116) {
                    ToastUtils.showToast(getContext(), R.string.Please_check_the_network_and_try_again);
                } else {
                    showInviteConfirm(videoCall);
                }
            }
        };

        UidLookup.findUids(callback, uid);
    }

    private void onCountrySelected(@NonNull Intent data) {
        // The dial code either prefixes a number without '+', or replaces the old prefix: with
        // dial code '+44', '5551234' becomes '+445551234' and '+15551234' becomes '+445551234'.
        CountryManager.Country country = data.getParcelableExtra("extra_country");
        String dialCode = country.dialCode;
        selectedCountryName = country.displayName;
        String number = getNormalizedNumber();
        if (!number.startsWith("+")) {
            savedNumber = dialCode + number;
        } else {
            String oldPrefix = CountryManager.getDialPrefix(getContext(), number);
            savedNumber = number.replace(oldPrefix, dialCode);
        }
        // Set directly here; selectedCountryName keeps updateCountryInfo from overwriting the
        // label when setNumber triggers it.
        mTvPriceCountry.setText(selectedCountryName);
        mIvFlag.setVisibility(View.VISIBLE);
        mIvFlag.setImageResource(CountryManager.getFlagResId(getContext(), country.isoCode));
        setNumber(savedNumber);
    }

    private boolean isPlusOnly() {
        return "+".equals(mEdtPhoneNumber.getText().toString());
    }

    private void setNumber(String number) {
        // Setting the text runs both watchers; the cursor then moves to the end so new keys
        // append.
        mEdtPhoneNumber.setText(number);
        mEdtPhoneNumber.setSelection(mEdtPhoneNumber.getText().length());
    }

    private void scheduleLookup(String number) {
        // Result goes to updateContactName with the number and whether it exists.
        numberLookup.check(number, 500L, this::updateContactName);
    }

    /**
     * Name sources in order: a stored contact with a non-empty name, then a buddy relation for the
     * phone uid; with neither, or when the number does not exist, name and person are cleared.
     */
    private void updateContactName(String number, boolean exist) {
        if (exist) {
            ContactRecord contact = realm.where(ContactRecord.class).equalTo("value", number).findFirst();
            if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                mTvName.setText(contact.getDisplayName());
                // A contact name shows even when its id is unusable, but person then stays null so
                // the buttons take the lookup path.
                if (contact.isUsableId()) person = Person.fromCallItem(contact);
                return;
            }
            // Try lookup buddy.
            final String uid = UserIdUtils.formatUserUriX("phone", number);
            // A null unique id is passed here, unlike the network path in lookupAndStartCall.
            ServerFriend buddy = BuddyRelationSync.findOrCreateRelation(realm, null, uid, number);
            if (buddy != null) {
                mTvName.setText(buddy.getDisplayName());
                person = Person.fromFriend(buddy);
                return;
            }
        }
        clearContact();
    }

    private void clearContact() {
        mTvName.setText("");
        person = null;
    }

    private void updateCountryInfo(String number) {
        // Empty text or a bare '+' asks for a country; otherwise the number must resolve to a code
        // and that code to a display name, or the label shows invalid. Each branch sets
        // countryValid and flag visibility.
        if (!TextUtils.isEmpty(number) && !"+".equals(number)) {
            String countryCode = resolveCountryCode(getActivity(), number);
            if (TextUtils.isEmpty(countryCode)) {
                mIvFlag.setVisibility(View.GONE);
                mTvPriceCountry.setText(R.string.Invalid_country_region);
                countryValid = false;
                return;
            }
            String name = CountryManager.getCountryDisplayName(requireContext(), countryCode);
            if (TextUtils.isEmpty(name)) {
                mIvFlag.setVisibility(View.GONE);
                mTvPriceCountry.setText(R.string.Invalid_country_region);
                countryValid = false;
            } else {
                mIvFlag.setVisibility(View.VISIBLE);
                mIvFlag.setImageResource(CountryManager.getFlagResId(getContext(), countryCode));
                // A name picked from the list takes priority over the parsed one.
                if (TextUtils.isEmpty(selectedCountryName)) mTvPriceCountry.setText(name);
                countryValid = true;
            }

        } else {
            mIvFlag.setVisibility(View.GONE);
            mTvPriceCountry.setText(R.string.Select_country_region);
            countryValid = false;
        }
    }

    private String resolveCountryCode(Context context, String number) {
        // '+1' is shared by several countries, so for it the digits are matched against carrier
        // prefixes of each out-country with dial code '+1'; other prefixes map directly.
        String dialPrefix = CountryManager.getDialPrefix(context, number);
        if (TextUtils.equals("+1", dialPrefix)) {
            for (OutCountry c : OutCountryManager.getInstance().getCountries(context)) {
                if (TextUtils.equals("+1", c.dialCode)) {
                    if (number.startsWith("+")) {
                        // The text after '+' is reduced with extractDigits; a number typed without
                        // '+' is compared as is.
                        number = PhoneNumbers.extractDigits(number.substring(1));
                    }
                    ArrayList<OutCountry.Carrier> carriers = c.carriers;
                    // Longest prefix first: for digits '14165' the candidates are '14165', '1416',
                    // '141', '14', '1', and the first found in any carrier list returns that
                    // country.
                    for (int i = number.length(); i > 0; i--) {
                        String subNumber = number.substring(0, i);
                        for (OutCountry.Carrier carrier : carriers) {
                            for (String prefix : carrier.phoneNumbers) {
                                if (TextUtils.equals(prefix, subNumber)) {
                                    return c.countryCode;
                                }
                            }
                        }
                    }
                }
            }
            // No carrier match gives an empty code, which updateCountryInfo reports as invalid.
            return "";
        } else {
            // The returned value is used as a country code by updateCountryInfo.
            return CountryManager.getCountryNameByCode(context, dialPrefix);
        }
    }

    private String getSavedCountryCode() {
        Context context = getContext();
        // A detached fragment gets an empty string; with nothing saved the field starts with '+'
        // plus the profile's country code.
        if (context == null) return "";
        String code = context.getSharedPreferences("DialpadFragment", Context.MODE_PRIVATE).getString("dialpad_country_code", "");
        if (TextUtils.isEmpty(code)) {
            return "+" + ProfileManager.getInstance(context).getCountryCode();
        } else {
            return code;
        }
    }

    private void saveCountryCode(String code) {
        Context context = getContext();
        if (context == null) return;
        // Written asynchronously by apply and read back by getSavedCountryCode.
        context.getSharedPreferences("DialpadFragment", Context.MODE_PRIVATE).edit().putString("dialpad_country_code", code).apply();
    }

    private void pressKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // ToneGenerator's DTMF 0 to 9 constants equal 0 to 9, so key 7 plays TONE_DTMF_7.
            playTone(keyCode - KeyEvent.KEYCODE_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                playTone(ToneGenerator.TONE_DTMF_S);
                break;
            case KeyEvent.KEYCODE_POUND:
                playTone(ToneGenerator.TONE_DTMF_P);
                break;
            case KeyEvent.KEYCODE_PLUS:
                playTone(ToneGenerator.TONE_DTMF_A);
                break;
        }
        // The key reaches the field as a key-down event, so insertion and deletion follow the
        // field's own cursor handling.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        mEdtPhoneNumber.onKeyDown(keyCode, event);
    }

    private void playTone(int tone) {
        // Silent when no generator exists, when the audio service is missing, or when the ringer
        // is silent or on vibrate.
        if (toneGenerator == null) return;
        AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        int ringMode = audioManager.getRingerMode();
        if (ringMode == AudioManager.RINGER_MODE_SILENT || ringMode == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }
        toneGenerator.startTone(tone, TONE_LENGTH_MS);
    }

    private void initDialer() {
        setNumber(getSavedCountryCode());
        createToneGenerator();
    }

    private void createToneGenerator() {
        try {
            // A missing DTMF setting counts as on; a thrown error is printed and leaves the
            // generator null, so the dialpad runs without tones.
            boolean dtmf = Settings.System.getInt(requireContext().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
            if (dtmf)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseTone() {
        if (toneGenerator != null) {
            // Stopped before release and nulled after, so playTone and a second release see no
            // generator.
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private void addTextWatchers() {
        // Both are removed again in onDestroyView.
        mEdtPhoneNumber.addTextChangedListener(numberFormatter);
        mEdtPhoneNumber.addTextChangedListener(this);
    }

    // Keep the cursor from moving in front of the first char.
    private void fixCursorPosition(int selectionStart) {
        // Only when text exists and the field has focus; selection 1 puts the cursor right after
        // the first character, such as a leading '+'.
        if (selectionStart == 0 && mEdtPhoneNumber.length() > 0 && mEdtPhoneNumber.isFocused()) {
            mEdtPhoneNumber.setSelection(1);
        }
    }

    @NonNull
    private String getNormalizedNumber() {
        String raw = mEdtPhoneNumber.getText().toString();
        // Same reduction afterTextChanged uses, so buttons and lookups agree on the number.
        return PhoneNumbers.extractDialable(raw);
    }

    private void showInviteConfirm(boolean videoCall) {
        // The message names the shown contact, else the number; confirming returns
        // REQUEST_CODE_INVITE with OK, which leads to shareInvite.
        final int msgId = videoCall ? R.string.title_invite_friend_for_video_call : R.string.title_invite_friend_for_voice_call;
        String name = mTvName.getText().toString();
        if (TextUtils.isEmpty(name)) name = getNormalizedNumber();
        BasicConfirmActivity.startForResultFromFragment(this, getString(msgId, name),
                getString(R.string.Invite), REQUEST_CODE_INVITE);
    }

    private void shareInvite() {
        String value = getNormalizedNumber();
        ShareMessage message = new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build();
        // Share type 2 and source 'dialpad' go into the params; the number is the sheet title and
        // follows the Invite label.
        ShareParams shareParams = new ShareParams.Builder(2, "dialpad", message)
                .setTitle(value).build();
        ShareDialog.showShareSheet(getActivity(), getString(R.string.Invite) + " " + value, shareParams, null, null);
    }

    /**
     * Out calls need CyvaBex mode, a build that is not paid mode, and either Play Store installed
     * or the Amazon channel.
     */
    private static boolean isOutCallAvailable(Context context) {
        return App.isCyvaBexMode() && !App.isPaidMode() && (SocialLauncher.isPlayStoreInstalled(context) || ChannelUtils.isAmazon(context));
    }
}
