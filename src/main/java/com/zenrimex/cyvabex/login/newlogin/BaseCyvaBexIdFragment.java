/*
 * Builds the shared ID-and-password form used for both log-in and sign-up, with a show-password
 * toggle, a terms checkbox whose sentence holds two links, and a Next button. initViews runs once
 * from onViewCreated: it themes the views, installs a password watcher that keeps passwordFilled
 * current and re-evaluates Next, and prefills a stored username. The Next, forgot-password and
 * login-option clicks go straight to abstract perform methods that subclasses supply. idFilled is
 * read here but never assigned in this class. showLoading and hideLoading wrap a request: the
 * first freezes the form and shows progress on Next, and the second undoes that and recomputes
 * Next from the two flags.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.base.LazyLoadFragment;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

/**
 * Shared form for CyvaBex ID log-in and sign-up. Subclasses supply the three click actions. The
 * Next button is enabled only while both idFilled and passwordFilled are true.
 */
public abstract class BaseCyvaBexIdFragment extends LazyLoadFragment implements View.OnFocusChangeListener {

    @BindView(R.id.et_id)
    EditText mEtId;
    @BindView(R.id.btn_next)
    LoadingButton mBtnNext;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.tv_id_result)
    TextView mTvIdResult;
    @BindView(R.id.btn_show_password)
    ImageButton mBtnShowPassword;
    @BindView(R.id.cb_terms_privacy)
    CheckBox mCbTermsPrivacy;
    @BindView(R.id.ll_terms_privacy)
    View mViewTermsPrivacy;
    @BindView(R.id.tv_terms_privacy)
    TextView mTvTermsPrivacy;
    @BindView(R.id.tv_forgot_password)
    TextView mTvForgotPassword;
    @BindView(R.id.tv_login_option)
    TextView mTvLoginOption;

    /**
     * Both flags are combined with AND in updateNextButton and hideLoading, and both start false.
     */
    boolean idFilled;
    boolean passwordFilled;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_cyvabex_id;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews, so the button already has its themed background when it is bound.
        ProgressButtonManager.bind(this, mBtnNext);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // INVISIBLE rather than GONE keeps the button's space, so the password row does not shift
        // when focus moves.
        mBtnShowPassword.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick(R.id.btn_show_password)
    void onShowPassword(View v) {
        // A selected toggle means the password is masked, since visibility is passed as
        // !isSelected(); initViews starts the toggle selected.
        v.setSelected(!v.isSelected());
        ViewUtils.setPasswordVisible(mEtPassword, !v.isSelected());
        // Puts the caret after the last character, so a 6-character password gets selection 6 and
        // typing continues at the end.
        Selection.setSelection(mEtPassword.getEditableText(), mEtPassword.getText().length());
    }

    @OnClick(R.id.btn_next)
    void doLogin() {
        performNext();
    }

    @OnClick(R.id.tv_forgot_password)
    void doForgotpassword() {
        performForgotPassword();
    }

    @OnClick(R.id.tv_login_option)
    void doLoginOption() {
        performLoginOption();
    }

    protected abstract void performNext();

    protected abstract void performForgotPassword();

    protected abstract void performLoginOption();

    /**
     * For example, idFilled true and passwordFilled false leaves Next disabled until the password
     * field gets a character.
     */
    void updateNextButton() {
        mBtnNext.setEnabled(idFilled && passwordFilled);
    }

    String getLoginId() {
        // Lower-cases with the default locale, so "AbC" becomes "abc" before a subclass uses it.
        return mEtId.getText().toString().toLowerCase();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(requireContext());
    }

    void hideKeyboardDelayed(View view) {
        // Posting to the view's queue hides the keyboard only after the current event has
        // finished.
        view.post(this::hideKeyboard);
    }

    void showLoading() {
        // Only Next shows progress, and the other controls are disabled so the form cannot change
        // mid-request.
        ProgressButtonController.showProgress(mBtnNext);
        mEtId.setEnabled(false);
        mEtPassword.setEnabled(false);
        mTvTermsPrivacy.setEnabled(false);
        mBtnShowPassword.setEnabled(false);
        mTvForgotPassword.setEnabled(false);
        mTvLoginOption.setEnabled(false);
    }

    void hideLoading() {
        ProgressButtonController.hideProgress(mBtnNext);
        // Next is recomputed from the flags rather than simply re-enabled, so an empty field still
        // keeps it off.
        mBtnNext.setEnabled(idFilled && passwordFilled);
        mEtId.setEnabled(true);
        mEtPassword.setEnabled(true);
        mTvTermsPrivacy.setEnabled(true);
        mBtnShowPassword.setEnabled(true);
        mTvForgotPassword.setEnabled(true);
        mTvLoginOption.setEnabled(true);
    }

    void showTermsNotAcceptedDialog() {
        // The null listener means OK only dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(requireContext()).setMessage(R.string.Please_read_and_accept_terms_privacy_policy)
                .setPositiveButton(R.string.OK, null).show();
    }

    private void initViews(View view) {
        ViewTintUtils.applyBackground(mBtnNext, ThemeDrawables.getThemeColor(getContext()));
        ViewTintUtils.applyTextFieldBackground(mEtId);
        // The fragment itself receives focus changes, which drive the show-password button through
        // onFocusChange.
        mEtPassword.setOnFocusChangeListener(this);
        ViewTintUtils.applyTextFieldBackground(mEtPassword);
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts, including spaces only; clearing the field to "" sets
                // it back to false.
                passwordFilled = !TextUtils.isEmpty(s);
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // onFocusChange fires only on later focus changes, so the starting visibility is copied
        // from the current focus here.
        mBtnShowPassword.setVisibility(mEtPassword.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        mBtnShowPassword.setSelected(true);
        mBtnShowPassword.setColorFilter(ThemeDrawables.getThemeColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        ViewCompat.setBackground(mBtnShowPassword, ThemeDrawables.createRippleOnly(getContext()));
        // The two phrases are substituted into the sentence, then each is located by its first
        // occurrence so a clickable span can cover exactly that range.
        String text = getString(R.string.I_have_read_and_accept_terms_privacy_policy,
                getString(R.string.Terms),
                getString(R.string.Privacy_policy));
        int startTerms = text.indexOf(getString(R.string.Terms));
        int startPrivacy = text.indexOf(getString(R.string.Privacy_policy));
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in WebViewActivity, with this fragment as the caller and
                // the Terms string as its title.
                WebViewActivity.startWithTitle(getContext(), BaseCyvaBexIdFragment.this,
                        getString(R.string.terms_url), getString(R.string.Terms));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the usual link styling, and the color is then replaced with the
                // theme color.
                super.updateDrawState(ds);
                ds.setColor(ThemeDrawables.getThemeColor(getContext()));
            }
        }, startTerms, startTerms + getString(R.string.Terms).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.startWithTitle(getContext(), BaseCyvaBexIdFragment.this,
                        getString(R.string.privacy_url),
                        getString(R.string.Privacy_policy));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeDrawables.getThemeColor(getContext()));
            }
        }, startPrivacy, startPrivacy + getString(R.string.Privacy_policy).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTermsPrivacy.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps, and the
        // transparent highlight removes the pressed-link background.
        mTvTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mTvTermsPrivacy.setHighlightColor(Color.TRANSPARENT);
        // Tapping the sentence toggles the checkbox, so the whole row works as its label.
        mTvTermsPrivacy.setOnClickListener(this::toggleTermsPrivacy);
        String username = ProfileManager.getInstance(getContext()).getUserName();
        // The same stored username is validated under sign-up or log-in rules, depending on the
        // concrete fragment.
        boolean isSignUp = this instanceof SignUpFragment;
        if (UsernameValidator.getInstance().validate(getContext(), username, isSignUp)) {
            // A valid stored name is filled in and focus jumps to the password, which also shows
            // the show-password button.
            mEtId.setText(username);
            mEtPassword.requestFocus();
        }
        setEditTextPadding(view);
        mTvLoginOption.setTextColor(ThemeDrawables.getThemeColor(requireContext()));
    }

    private void toggleTermsPrivacy(View view) {
        mCbTermsPrivacy.setChecked(!mCbTermsPrivacy.isChecked());
    }

    private void setEditTextPadding(View view) {
        // Converts 10 dp to pixels, so a density of 3.0 gives 30 px, with any fraction dropped by
        // the int cast.
        final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Only left padding is set, and top, right and bottom are forced to 0.
        view.findViewById(R.id.et_id).setPadding(padding, 0, 0, 0);
        view.findViewById(R.id.et_password).setPadding(padding, 0, 0, 0);
    }
}
