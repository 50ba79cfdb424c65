/*
 * Builds the shared login form with country, phone and password fields, prefills them, and checks
 * the entered number before a subclass acts on the next button. Typing in the country-code field
 * goes through its watcher to updateCountry, which sets the country label and countryValid and,
 * for a known country, reinstalls the phone formatter through setupPhoneFormat. The country picker
 * result and a PhoneSplitEvent from the event bus feed the same two fields. Subclasses implement
 * hasLoginHelp, override onNextClick, and use getValidPhoneNumber, lockInputs/unlockInputs and the
 * dialog helpers around their requests. onCreate attaches the watcher and event bus registration,
 * and onDestroy removes both.
 */
package com.zenrimex.cyvabex.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.CountryListActivity;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.holder.PhoneSplitEvent;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.PhoneNumberFormattingWatcher;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.DeviceUtils;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.LoginPhoneEditText;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnFocusChangeListener so the password field can show the eye button only while it has
 * focus.
 */
public abstract class BaseLoginActivity extends BaseActionBarActivity implements View.OnFocusChangeListener {

    protected ProgressDialog progressDialog;

    protected TextView countryNameView;
    protected EditText countryCodeEdit;
    protected LoginPhoneEditText phoneEdit;
    protected EditText passwordEdit;
    protected ImageButton showPasswordButton;
    protected LoadingButton nextButton;
    protected TextView loginHelpView;
    protected TextView loginOptionView;
    private TextView termsPrivacyView;
    protected CheckBox termsCheckBox;
    protected View termsPrivacyLayout;

    /**
     * Written only by updateCountry: true after the dial code maps to a country with a display
     * name, false for an unchosen or invalid one; it starts true before any typing.
     */
    protected boolean countryValid = true;
    protected TextWatcher countryCodeWatcher;
    /**
     * The formatter currently attached to phoneEdit, kept so setupPhoneFormat can remove it before
     * attaching the next one.
     */
    protected TextWatcher phoneFormatWatcher;

    /**
     * Decides whether the help link may appear for +86, and on Chinese devices whether the country
     * stays editable (see isCountryLocked).
     */
    protected abstract boolean hasLoginHelp();

    /**
     * Called from the throttled next-button stream; the default does nothing, so subclasses
     * override it to start their request.
     */
    protected void onNextClick() {
    }

    @Override
    public String getLogTag() {
        return "BaseLoginActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Bound after setContentView because the bindings look up country_region and
        // btn_show_password in the inflated layout.
        ButterKnife.bind(this);
        UiUtils.setupActivity(this);

        countryNameView = findViewById(R.id.tv_country_name);
        countryNameView.setTextColor(ThemeDrawables.getThemeColor(this));
        countryCodeEdit = findViewById(R.id.et_country_code);
        countryCodeEdit.setTextColor(ThemeDrawables.getThemeColor(this));
        // Keeps a leading plus: text without one is rewritten with it and the cursor placed after
        // it, and that setText runs this method again on the prefixed text. E.g. typing 4 into an
        // empty field gives +4, and the second pass looks up +4.
        countryCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String countryCode = s.toString();
                if (!countryCode.startsWith("+")) {
                    countryCodeEdit.setText("+" + countryCode);
                    Editable etable = countryCodeEdit.getText();
                    if (etable != null) {
                        Selection.setSelection((Spannable) etable, 1);
                    }
                    return;
                }
                // The help link shows only for the +86 code and only when the subclass offers
                // help.
                loginHelpView.setVisibility("+86".equals(countryCode) && hasLoginHelp() ? View.VISIBLE : View.GONE);
                // A lone plus yields null, which updateCountry shows as the select-country prompt;
                // an empty lookup result is shown as an invalid country.
                String countryIso = countryCode.length() > 1 ? CountryManager.getCountryNameByCode(BaseLoginActivity.this, countryCode) : null;
                updateCountry(countryIso);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        countryCodeEdit.addTextChangedListener(countryCodeWatcher);
        // A locked country cannot be typed over.
        countryCodeEdit.setEnabled(!isCountryLocked());
        // The theme-tinted background is used while focused; every other state falls back to the
        // default text-field drawable.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable bg = countryCodeEdit.getBackground();
        bg.setColorFilter(ThemeDrawables.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, bg);
        stateListDrawable.addState(new int[]{}, AppCompatResources.getDrawable(BaseLoginActivity.this, R.drawable.textfield_default));
        ViewCompat.setBackground(countryCodeEdit, stateListDrawable);
        phoneEdit = findViewById(R.id.et_phone);

        ViewTintUtils.applyTextFieldBackground(phoneEdit);

        passwordEdit = findViewById(R.id.et_password);
        passwordEdit.setOnFocusChangeListener(this);
        ViewTintUtils.applyTextFieldBackground(passwordEdit);

        showPasswordButton = findViewById(R.id.btn_show_password);
        // onFocusChange keeps this visibility in step later.
        showPasswordButton.setVisibility(passwordEdit.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        // Selected stands for hidden text, since onPasswordSwitch passes the inverse of this flag
        // to setPasswordVisible.
        showPasswordButton.setSelected(true);
        showPasswordButton.setColorFilter(ThemeDrawables.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        ViewCompat.setBackground(showPasswordButton, ThemeDrawables.createRippleOnly(this));

        termsCheckBox = findViewById(R.id.cb_terms_privacy);
        termsPrivacyLayout = findViewById(R.id.ll_terms_privacy);

        termsPrivacyView = findViewById(R.id.tv_terms_privacy);
        // The sentence is formatted with both titles, then each title is located with indexOf so
        // its clickable span covers just that word; this relies on both titles appearing in the
        // formatted sentence.
        String termsPrivacyString = getString(R.string.I_have_read_and_accept_terms_privacy_policy,
                getString(R.string.Terms), getString(R.string.Privacy_policy));
        int terms = termsPrivacyString.indexOf(getString(R.string.Terms));
        int privacy = termsPrivacyString.indexOf(getString(R.string.Privacy_policy));
        SpannableString termsPrivacySpan = new SpannableString(termsPrivacyString);
        // Each span opens its page in WebViewActivity and draws its word in the theme colour.
        termsPrivacySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.startWithTitle(BaseLoginActivity.this, BaseLoginActivity.this,
                        getString(R.string.terms_url), getString(R.string.Terms));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeDrawables.getThemeColor(BaseLoginActivity.this));
            }
        }, terms, terms + getString(R.string.Terms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsPrivacySpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebViewActivity.startWithTitle(BaseLoginActivity.this, BaseLoginActivity.this,
                                getString(R.string.privacy_url), getString(R.string.Privacy_policy));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeDrawables.getThemeColor(BaseLoginActivity.this));
                    }
                },
                privacy, privacy + getString(R.string.Privacy_policy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsPrivacyView.setText(termsPrivacySpan);
        // LinkMovementMethod lets the spans receive taps, and the transparent highlight hides the
        // colour flash on tap.
        termsPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());
        termsPrivacyView.setHighlightColor(Color.TRANSPARENT);
        // Tapping the sentence toggles the checkbox, so the text acts as the checkbox label.
        termsPrivacyView.setOnClickListener(v -> termsCheckBox.setChecked(!termsCheckBox.isChecked()));

        nextButton = findViewById(R.id.btn_next);
        ViewTintUtils.applyDefaultBackground(nextButton);
        // Only the first click in each 1000 ms window passes, so a double tap calls onNextClick
        // once; the subscription is handed to addDisposable.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(nextButton).throttleFirst(1000, TimeUnit.MILLISECONDS).doOnNext(clicked -> handleNextClick(clicked)).subscribe());

        loginHelpView = findViewById(R.id.tv_login_help);
        loginOptionView = findViewById(R.id.tv_login_option);

        // Country order: CN when locked; the country of the saved dial code when the profile holds
        // both a number and a code (this replaces CN); then UiUtils.getCountryCode; then the
        // locale region; then US.
        String countryCode = null;
        if (isCountryLocked()) {
            countryCode = "CN";
        }
        String phoneNumber = ProfileManager.getInstance(this).getPhoneNumber();
        String mtcpCountryCode = null;
        // A saved number is kept only if it starts with the saved dial code; spaces are dropped
        // and the code cut off. E.g. "+86 138 0000 0000" with code "+86" becomes "13800000000". A
        // mismatch clears the number but keeps the code for the country lookup.
        if (!TextUtils.isEmpty(phoneNumber)) {
            mtcpCountryCode = ProfileManager.getInstance(this).getCountryCode();
            if (!TextUtils.isEmpty(mtcpCountryCode) && phoneNumber.startsWith(mtcpCountryCode)) {
                phoneNumber = phoneNumber.replace(" ", "").substring(mtcpCountryCode.length());
            } else {
                phoneNumber = null;
            }
        }
        if (!TextUtils.isEmpty(mtcpCountryCode)) {
            countryCode = CountryManager.getCountryNameByCode(this, mtcpCountryCode);
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = UiUtils.getCountryCode(this);
            if (TextUtils.isEmpty(countryCode)) {
                // Region of the default locale, upper-cased with a fixed locale so the result does
                // not depend on the device language; an empty region falls back to US.
                final String iso3 = Locale.getDefault().getCountry();
                if (TextUtils.isEmpty(iso3)) {
                    countryCode = "US";
                } else {
                    countryCode = iso3.toUpperCase(Locale.US);
                }
            }
        }
        // With no saved number, the SIM number is parsed using the chosen country as the default
        // region; on success its dial code and national number become the prefill, and a parse
        // failure is printed and leaves the fields empty.
        if (TextUtils.isEmpty(phoneNumber)) {
            final String systemNumber = UiUtils.getSimNumber(this);
            if (!TextUtils.isEmpty(systemNumber)) {
                try {
                    final Phonenumber.PhoneNumber phoneNum = PhoneNumberUtil.getInstance().parse(systemNumber, countryCode);
                    // When the country is locked, only a +86 device number is taken
                    if (!isCountryLocked() || phoneNum.getCountryCode() == 86) {
                        mtcpCountryCode = String.valueOf(phoneNum.getCountryCode());
                        phoneNumber = String.valueOf(phoneNum.getNationalNumber());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        final String countryName = CountryManager.getCountryDisplayName(this, countryCode);
        // The dial code from the chosen country is used only when neither the profile nor the SIM
        // gave one. The SIM path gives digits without a plus, e.g. 86, which the country-code
        // watcher turns into +86 when the field is set.
        mtcpCountryCode = mtcpCountryCode != null ? mtcpCountryCode : CountryManager.getDialCodeByCountry(this, countryCode);

        // The phone is set before the dial code so that the watcher fired by the code can, via
        // updateCountry and setupPhoneFormat, reformat these digits for that country.
        phoneEdit.setText(phoneNumber);
        countryNameView.setText(countryName);
        countryCodeEdit.setText(mtcpCountryCode);
        // With a number prefilled, focus goes straight to the password.
        if (!TextUtils.isEmpty(phoneNumber)) {
            passwordEdit.requestFocus();
        }

        setupBackgrounds();
        setupPaddings();

        // Needed for onEditTextPaste; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        ProgressButtonManager.bind(this, nextButton);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();

        if (countryCodeWatcher != null) {
            countryCodeEdit.removeTextChangedListener(countryCodeWatcher);
            countryCodeWatcher = null;
        }

        EventBus.getDefault().unregister(this);

        phoneEdit.reset();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the next button shows progress, back is ignored so the screen cannot be left
        // mid-request.
        if (ProgressButtonController.isInProgress(nextButton)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed so the same progress check applies.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Three outcomes: null means no country chosen, and empty or an ISO code without a display
     * name means invalid; both set countryValid false and leave the formatter unchanged.
     * getValidPhoneNumber later reads these states back from the label text.
     */
    protected void updateCountry(String countryIso) {
        if (countryIso == null) {
            countryNameView.setText(R.string.Select_your_country_region);
            countryValid = false;
            return;
        }
        if (TextUtils.isEmpty(countryIso)) {
            countryNameView.setText(R.string.Invalid_country_region);
            countryValid = false;
            return;
        }
        final String countryName = CountryManager.getCountryDisplayName(this, countryIso);
        if (TextUtils.isEmpty(countryName)) {
            countryNameView.setText(R.string.Invalid_country_region);
            countryValid = false;
        } else {
            countryNameView.setText(countryName);
            countryValid = true;
            // Only a recognised country gets a new formatter.
            setupPhoneFormat(countryIso);
        }
    }

    /**
     * Swaps the formatter for the region, then rebuilds the field from its digits alone: they are
     * formatted as-you-type for the region and the cursor is moved to the end, so text typed under
     * the previous country is regrouped.
     */
    protected void setupPhoneFormat(String countryCode) {
        if (phoneFormatWatcher != null) {
            phoneEdit.removeTextChangedListener(phoneFormatWatcher);
        }
        try {
            phoneFormatWatcher = new PhoneNumberFormattingWatcher(countryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (phoneFormatWatcher != null) {
            phoneEdit.addTextChangedListener(phoneFormatWatcher);
        }
        final String phoneStr = PhoneNumbers.formatAsYouType(countryCode, getPhoneDigits());
        phoneEdit.setText(phoneStr);
        phoneEdit.setSelection(phoneEdit.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the picker opened by onCountry. The chosen code is written with the watcher
        // detached, so the watcher's plus handling and lookup do not run, and updateCountry is
        // then called once directly.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String countryCode = data.getStringExtra("extra_country_code");
                countryCodeEdit.removeTextChangedListener(countryCodeWatcher);
                countryCodeEdit.setText(countryCode);
                countryCodeEdit.addTextChangedListener(countryCodeWatcher);
                final String countryIso = CountryManager.getCountryNameByCode(this, countryCode);
                updateCountry(countryIso);
            }
        } else if (requestCode == 4
                || requestCode == 3
                || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 3) {
                setResult(3);
                finish();
            }
        }
    }

    @OnClick(R.id.country_region)
    void onCountry() {
        // The picker stays closed when the country is locked or a request is running; it opens
        // with an empty preselected code and answers in onActivityResult under request 1.
        if (isCountryLocked() || ProgressButtonController.isInProgress(nextButton)) {
            return;
        }
        Intent it = new Intent(this, CountryListActivity.class);
        it.putExtra("extra_country_code", "");
        startActivityForResult(it, 1);
    }

    @OnClick(R.id.btn_show_password)
    void onPasswordSwitch(View view) {
        // Each tap flips hidden and shown, then moves the cursor to the end of the password.
        view.setSelected(!view.isSelected());
        ViewUtils.setPasswordVisible(passwordEdit, !view.isSelected());
        Selection.setSelection(passwordEdit.getEditableText(), passwordEdit.getText().length());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Registered on the password field in onCreate, so this follows that field's focus.
        showPasswordButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showServiceUnavailableDialog() {
        // No dialog is built once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Service_unavailable);
        // When requests are not allowed yet, the message includes the wait in minutes, chosen
        // through the plural resource so e.g. 1 and 5 get their own wording; otherwise a generic
        // text is used.
        if (!MtcDelegate.canRequest(this)) {
            final int minute = MtcDelegate.getRequestWaitMinutes(this);
            final String minuteFormat = getResources().getQuantityString(R.plurals.minute_format, minute, String.valueOf(minute));
            final String message = getString(R.string.Service_unavailable_description_format, minuteFormat);
            builder.setMessage(message);
        } else {
            builder.setMessage(R.string.Service_unavailable_description);
        }
        // Feedback logs an event and opens FeedbackActivity with login step 4.
        builder.setNegativeButton(R.string.Feedback, (dialog, which) -> {
            EventTracker.trackEventPairs(BaseLoginActivity.this, "login_problem_block");
            Intent it = new Intent(BaseLoginActivity.this, FeedbackActivity.class);
            it.putExtra("extra_login_step", 4);
            startActivity(it);
        });
        builder.setPositiveButton(R.string.OK, null);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected void showTooFrequentDialog() {
        if (isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Try_again_later);
        // Unlike the service dialog, the wait minutes are always shown here, whatever canRequest
        // says.
        final int minute = MtcDelegate.getRequestWaitMinutes(this);
        final String minuteFormat = getResources().getQuantityString(R.plurals.minute_format, minute, String.valueOf(minute));
        final String message = getString(R.string.Too_frequent_description_format, minuteFormat);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows progress on the next button and disables every input and link while a request runs;
     * onBackPressed and onCountry also check that progress state.
     */
    protected void lockInputs() {
        ProgressButtonController.showProgress(nextButton);
        loginHelpView.setEnabled(false);
        loginOptionView.setEnabled(false);

        countryCodeEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        passwordEdit.setEnabled(false);
        showPasswordButton.setEnabled(false);
        termsCheckBox.setEnabled(false);
        termsPrivacyView.setEnabled(false);
    }

    protected void unlockInputs() {
        ProgressButtonController.hideProgress(nextButton);
        loginHelpView.setEnabled(true);
        loginOptionView.setEnabled(true);

        // unlockInputs undoes lockInputs, except that a locked country code stays disabled.
        countryCodeEdit.setEnabled(!isCountryLocked());
        phoneEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        showPasswordButton.setEnabled(true);
        termsCheckBox.setEnabled(true);
        termsPrivacyView.setEnabled(true);
    }

    /**
     * A dialog already showing is reused by changing its text, so repeated calls do not stack
     * dialogs; the next button stays disabled until dismissProgressDialog.
     */
    protected void showProgressDialog(@StringRes int msgId) {
        if (isFinishing()) {
            return;
        }
        nextButton.setEnabled(false);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(msgId));
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(msgId), true);
        }
    }

    /**
     * Re-enables the next button and drops the dialog reference so the next showProgressDialog
     * creates a new one; skipped once the activity is finishing.
     */
    protected void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }
        nextButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void setupBackgrounds() {
        // The country row gets a pressable background only when it can be opened.
        if (!isCountryLocked()) {
            ViewCompat.setBackground(findViewById(R.id.country_region), ThemeDrawables.createListItemBackground(this));
        }
        ViewCompat.setBackground(findViewById(R.id.phone_number), ThemeDrawables.createListItemBackground(this));

        loginOptionView.setTextColor(ThemeDrawables.getThemeColor(this));

        ViewCompat.setBackground(loginHelpView, ThemeDrawables.createRaisedButtonDrawable(this, ContextCompat.getColor(this, R.color.background)));
        ViewCompat.setBackground(loginOptionView, ThemeDrawables.createRaisedButtonDrawable(this, ContextCompat.getColor(this, R.color.background)));
    }

    protected void setupPaddings() {
        // 10 dp converted to pixels, e.g. 30 px at density 3.0, used as left padding for the three
        // fields.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        findViewById(R.id.et_country_code).setPadding(padding, 0, 0, 0);
        findViewById(R.id.et_phone).setPadding(padding, 0, 0, 0);
        findViewById(R.id.et_password).setPadding(padding, 0, 0, 0);
    }

    /**
     * Adapter for the click stream; the click value itself is ignored.
     */
    private void handleNextClick(Object clicked) throws Exception {
        onNextClick();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(BaseLoginActivity.this);
    }

    /**
     * Posting defers hiding the keyboard to a later pass of the view's message queue instead of
     * doing it within the current call.
     */
    protected void hideKeyboardLater(View view) {
        view.post(this::hideKeyboard);
    }

    /**
     * 获取国家码和电话号码
     *
     * @return 国家码和电话号码的字符串，号码无效时为 null
     */
    protected String getValidPhoneNumber() {
        // Country state is read back from the label that updateCountry wrote; a code of just "+"
        // also counts as unchosen. Every failure below shows a toast and returns null.
        final String oldCountryIso = countryNameView.getText().toString();
        final String countryCode = countryCodeEdit.getText().toString();
        if (TextUtils.equals(oldCountryIso, getString(R.string.Select_your_country_region)) || countryCode.length() == 1) {
            ToastUtils.showToast(this, R.string.Select_your_country_region);
            return null;
        }
        if (TextUtils.equals(oldCountryIso, getString(R.string.Invalid_country_region))) {
            ToastUtils.showToast(this, R.string.Invalid_country_region);
            return null;
        }
        String phone = getPhoneDigits();
        if (phone.length() == 0) {
            ToastUtils.showToast(this, R.string.Enter_your_phone_number);
            return null;
        }
        if (phone.startsWith(countryCode)) {
            phone = phone.substring(countryCode.length());
        }
        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }
        // One leading zero is dropped before normalising, e.g. 0612345678 becomes 612345678; the
        // zero is kept in phone for the retry below.
        boolean leadZero = phone.startsWith("0");
        final String nationalPhone = leadZero ? phone.substring(1) : phone;
        String fullPhone = PhoneNumbers.normalizeNumberWithCountry(countryCode, nationalPhone);
        // The result must be at least five characters longer than the dial code, e.g. with +44
        // anything under 8 characters is rejected.
        if (fullPhone.length() < countryCode.length() + 5) {
            ToastUtils.showToast(this, R.string.Phone_number_too_short);
            return null;
        }
        boolean valid = false;
        try {
            // +86 numbers are checked by length and prefix instead of libphonenumber: 12
            // characters must start +8610, 13 must start +86574, 14 must start +861, and other
            // lengths fail. E.g. +8613800000000 has 14 characters and starts +861, so it passes.
            if (countryCode.equals("+86") && (fullPhone.length() < 12 || fullPhone.length() > 14 || (fullPhone.length() == 14 && !fullPhone.startsWith("+861")) || (fullPhone.length() == 13 && !fullPhone.startsWith("+86574")) || (fullPhone.length() == 12 && !fullPhone.startsWith("+8610")))) {
                valid = false;
            } else if (!countryCode.equals("+86")) {
                // Other countries are parsed with CN as the default region and must be both
                // possible and valid.
                final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(fullPhone, "CN");
                valid = phoneUtil.isPossibleNumber(phoneNumber) && phoneUtil.isValidNumber(phoneNumber);
                if (!valid) {
                    if (!leadZero) {
                        ToastUtils.showToast(this, R.string.Phone_number_is_invalid);
                        return null;
                    }
                    // 去掉开头的 0 无效时，带上开头的 0 再试一次
                    fullPhone = PhoneNumbers.normalizeNumberWithCountry(countryCode, countryCode + phone);
                    final Phonenumber.PhoneNumber phoneNumber2 = phoneUtil.parse(fullPhone, "CN");
                    valid = phoneUtil.isPossibleNumber(phoneNumber2) && phoneUtil.isValidNumber(phoneNumber2);
                }
            } else {
                valid = true;
            }
        } catch (Exception e) {
            // 解析失败视为无效号码
        }
        if (!valid) {
            ToastUtils.showToast(this, R.string.Phone_number_is_invalid);
            return null;
        }
        return fullPhone;
    }

    /**
     * 获取输入的电话号码中的数字
     *
     * @return 只含数字的电话号码字符串
     */
    protected String getPhoneDigits() {
        // Keeps only ASCII digits, dropping the spaces or dashes the formatter adds, e.g. "138
        // 0000 0000" gives "13800000000"; an empty field gives an empty string.
        final String originalPhone = phoneEdit.getText().toString();
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < originalPhone.length(); i++) {
            final char c = originalPhone.charAt(i);
            if (c >= '0' && c <= '9') {
                stringBuilder.append(originalPhone.charAt(i));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Unlike the other dialogs this one cannot be closed by tapping outside; any exception while
     * building or showing it is printed and swallowed.
     */
    protected void showLoginFailedDialog(String message) {
        if (isFinishing()) {
            return;
        }
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Log_in_failed);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, null);
            final Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK-only reminder about the terms; skipped once the activity is finishing.
     */
    protected void showTermsPrivacyAlert() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(BaseLoginActivity.this).
                setMessage(R.string.Please_read_and_accept_terms_privacy_policy).
                setPositiveButton(R.string.OK, null).show();
    }

    /**
     * Delivered on the main thread. The phone is set before the code so the code's watcher,
     * through updateCountry and setupPhoneFormat, can reformat the pasted digits for that country.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextPaste(PhoneSplitEvent event) {
        phoneEdit.setText(event.getPhoneNumber());
        countryCodeEdit.setText(event.getCountryCode());
    }

    /**
     * Locked in paid mode, or on Chinese devices when the subclass offers no help. Locking
     * prefills CN, disables the code field and picker, and accepts only a +86 SIM number.
     */
    private boolean isCountryLocked() {
        return App.isPaidMode() || (DeviceUtils.isChina() && !hasLoginHelp());
    }
}
