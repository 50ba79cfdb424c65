/*
 * Lets the user link or remove Facebook and Google accounts from a two-row preference screen. Each
 * row's summary reads verified or verify_now, based on ProfileManager, and a click branches on
 * that text. On verify_now, a sign-in stream stores the account and verifies it with a last
 * argument of false; otherwise a removal dialog opens. Follow-up confirmations go out through
 * BasicConfirmActivity and come back to onActivityResult by request code, which either reuses the
 * stored accounts or calls unbindRelationship. Profile events from EventBus, registered in
 * onCreatePreferences and dropped in onDestroy, redraw the summaries.
 */
package com.zenrimex.cyvabex.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.BasePreferenceFragment;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.ContactMatchResult;
import com.zenrimex.cyvabex.facebook.FacebookLoginRequester;
import com.zenrimex.cyvabex.facebook.FacebookProfileSync;
import com.zenrimex.cyvabex.googlelogin.GoogleAccount;
import com.zenrimex.cyvabex.googlelogin.GoogleSignIn;
import com.zenrimex.cyvabex.googlelogin.LoginFlow;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.view.CustomPreference;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocialAccountsSettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_social_accounts_settings;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.social_accounts);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "SocialAccountsSettingsActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would put a second fragment in R.id.content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new SocialAccountsFragment()).commit();
        }
    }

    public static class SocialAccountsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

        /**
         * Both rows are looked up by key once and kept, since updateVerifyState rewrites their
         * summaries and colours on every matching profile event.
         */
        private CustomPreference facebookPreference;
        private CustomPreference googlePreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Registration here pairs with unregister in onDestroy; both subscriber methods run on
            // the main thread, so they can touch the preference rows.
            EventBus.getDefault().register(this);
            addPreferencesFromResource(R.xml.social_accounts);
            facebookPreference = (CustomPreference) findPreference("facebook");
            googlePreference = (CustomPreference) findPreference("google");
            facebookPreference.setOnPreferenceClickListener(this);
            googlePreference.setOnPreferenceClickListener(this);
            // Summaries must be set before any click, because onPreferenceClick chooses between
            // login and removal from the summary text.
            updateVerifyState();
        }

        // Request codes: 1/2 confirm verifying an already bound Facebook/Google account, 3/4 confirm removing it.
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled confirmation, or any result other than RESULT_OK, returns without
            // starting a stream.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == 1) {
                // Re-verifies Facebook after the already-verified prompt by repeating the sync
                // with the account saved by setFacebookAccount, now passing true.
                // onErrorResumeNext(empty) turns an error into plain completion after the toast,
                // and the progress shown on subscribe is dismissed on terminate or on dispose.
                bindLifecycle(
                    FacebookProfileSync.sync(requireContext(), facebookAccount, true)
                    .doOnError(this::onFacebookVerifyError)
                    .onErrorResumeNext(Observable.empty())
                    .doOnSubscribe(disposable -> showFacebookVerifyingProgress(disposable))
                    .doOnTerminate(() -> hideFacebookVerifyProgressOnTerminate())
                    .doOnDispose(() -> hideFacebookVerifyProgressOnDispose())
                    .subscribe());
            } else if (requestCode == 2) {
                // Same as request code 1, but for Google, using the account saved by
                // setGoogleAccount.
                bindLifecycle(
                    LoginFlow.login(requireContext(), googleAccount, true)
                    .doOnError(this::onGoogleVerifyError)
                    .onErrorResumeNext(Observable.empty())
                    .doOnSubscribe(disposable -> showVerifyingProgress(disposable))
                    .doOnTerminate(() -> hideGoogleVerifyProgressOnTerminate())
                    .doOnDispose(() -> hideGoogleVerifyProgressOnDispose())
                    .subscribe());
            } else if (requestCode == 3) {
                // Removes Facebook by calling unbindRelationship with 5 and the stored Facebook
                // value. For each emitted item the stored value is cleared first, then the
                // Facebook login helper logs out; an error toasts remove_failed and ends the
                // stream quietly.
                bindLifecycle(
                    UeRequests.unbindRelationship(5, ProfileManager.getInstance(getContext()).getFacebook())
                    .doOnNext(facebook -> unlinkFacebook(facebook))
                    .doOnNext(facebook -> clearCache(facebook))
                    .doOnError(this::onRemoveFacebookError)
                    .onErrorResumeNext(Observable.empty())
                    .doOnSubscribe(disposable -> showGoogleVerifying(disposable))
                    .doOnTerminate(() -> hideRemoveFacebookProgressOnTerminate())
                    .doOnDispose(() -> hideRemoveFacebookProgressOnDispose())
                    .subscribe());
            } else if (requestCode == 4) {
                // Removes Google by calling unbindRelationship with 13, in the same way as request
                // code 3: the stored Google value is cleared, then the Google login helper signs
                // out.
                bindLifecycle(
                    UeRequests.unbindRelationship(13, ProfileManager.getInstance(getContext()).getGoogle())
                    .doOnNext(google -> unlinkGoogle(google))
                    .doOnNext(google -> reloadAccounts(google))
                    .doOnError(this::onRemoveError)
                    .onErrorResumeNext(Observable.empty())
                    .doOnSubscribe(disposable -> showLoading(disposable))
                    .doOnTerminate(() -> hideRemoveGoogleProgressOnTerminate())
                    .doOnDispose(() -> hideRemoveGoogleProgressOnDispose())
                    .subscribe());
            }
        }

        private void onFacebookVerifyError(Throwable throwable) throws Exception {
            ToastUtils.showToast(requireContext(), R.string.verify_failed);
        }

        /**
         * Called from doOnSubscribe, so the dialog appears as soon as the sync is subscribed.
         */
        private void showFacebookVerifyingProgress(Disposable disposable) throws Exception {
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.Verifying));
        }

        /**
         * The dialog is dismissed on both terminate and dispose, so it closes whether the stream
         * finishes or is disposed first.
         */
        private void hideFacebookVerifyProgressOnTerminate() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void hideFacebookVerifyProgressOnDispose() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void onGoogleVerifyError(Throwable throwable) throws Exception {
            ToastUtils.showToast(requireContext(), R.string.verify_failed);
        }

        private void showVerifyingProgress(Disposable disposable) throws Exception {
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.Verifying));
        }

        private void hideGoogleVerifyProgressOnTerminate() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void hideGoogleVerifyProgressOnDispose() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        /**
         * Runs for each item from unbindRelationship, whatever its value; the empty string makes
         * updateVerifyState treat Facebook as unlinked.
         */
        private void unlinkFacebook(Boolean success) throws Exception {
            ProfileManager.getInstance(requireContext()).setFacebook("");
        }

        /**
         * Runs after unlinkFacebook, since both are doOnNext steps in that order.
         */
        private void clearCache(Boolean success) throws Exception {
            App.getInstanceFrom(requireContext()).getFacebookLoginHelper().logout();
        }

        private void onRemoveFacebookError(Throwable throwable) throws Exception {
            ToastUtils.showToast(requireContext(), R.string.remove_failed);
        }

        /**
         * Used by the Facebook removal stream; it shows the Loading text, not Verifying.
         */
        private void showGoogleVerifying(Disposable disposable) throws Exception {
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.Loading));
        }

        private void hideRemoveFacebookProgressOnTerminate() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void hideRemoveFacebookProgressOnDispose() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void unlinkGoogle(Boolean success) throws Exception {
            ProfileManager.getInstance(requireContext()).setGoogle("");
        }

        /**
         * Follows unlinkGoogle in the Google removal stream and signs out through the app's Google
         * login helper.
         */
        private void reloadAccounts(Boolean google) throws Exception {
            App.getInstanceFrom(requireContext()).getGoogleLoginHelper().signOut(requireContext());
        }

        private void onRemoveError(Throwable throwable) throws Exception {
            ToastUtils.showToast(requireContext(), R.string.remove_failed);
        }

        private void showLoading(Disposable disposable) throws Exception {
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.Loading));
        }

        private void hideRemoveGoogleProgressOnTerminate() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void hideRemoveGoogleProgressOnDispose() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        @Override
        public void onDestroy() {
            // Unregisters before super.onDestroy, matching the register call, so EventBus no
            // longer holds or calls this fragment.
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfileRefreshedEvent(ProfileManager.ProfileRefreshEvent event) {
            // Refreshes only when event.p has the Ue.Facebook or Ue.Google key; changes to other
            // profile fields leave the rows alone.
            if (event.p.has("Ue.Facebook") || event.p.has("Ue.Google")) {
                updateVerifyState();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfileChangedEvent(ProfileManager.ProfileUpdateEvent event) {
            // Applies the same key filter to update events as to refresh events.
            if (event.p.has("Ue.Facebook") || event.p.has("Ue.Google")) {
                updateVerifyState();
            }
        }

        private void updateVerifyState() {
            // Null and empty values both count as unlinked through TextUtils.isEmpty. For example,
            // a facebook value of "" gives verify_now in the missed-call colour, while a google
            // value of "x" gives verified in the secondary text colour.
            String facebook = ProfileManager.getInstance(getContext()).getFacebook();
            String google = ProfileManager.getInstance(getContext()).getGoogle();
            facebookPreference.setSummary(!TextUtils.isEmpty(facebook) ? R.string.verified : R.string.verify_now);
            googlePreference.setSummary(!TextUtils.isEmpty(google) ? R.string.verified : R.string.verify_now);
            facebookPreference.setSummaryColor(
                ContextCompat.getColor(requireContext(), !TextUtils.isEmpty(facebook) ? R.color.text_color_secondary : R.color.call_log_item_name_missed_text_color));
            googlePreference.setSummaryColor(
                ContextCompat.getColor(requireContext(), !TextUtils.isEmpty(google) ? R.color.text_color_secondary : R.color.call_log_item_name_missed_text_color));
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
            case "facebook":
                // Login starts only when preference.getSummary() reads exactly the verify_now text. Any
                // other value opens the removal dialog, so this branch depends on what
                // updateVerifyState sets.
                if (getString(R.string.verify_now).equals(preference.getSummary().toString())) {
                    // Progress is shown in doOnNext only after login emits, so nothing covers the
                    // login UI itself. The account is saved before the sync so that request code 1
                    // can reuse it. flatMap passes the sync's Booleans through, and any error goes
                    // to onFacebookVerifyFailed before the stream completes empty.
                    bindLifecycle(
                        new FacebookLoginRequester(this).login()
                        .map(SocialAccountsSettingsActivity.SocialAccountsFragment::extractMatchResult)
                        .doOnNext(user -> showFacebookVerifying(user))
                        .doOnNext(user -> setFacebookAccount(user))
                        .flatMap(user -> verifyFacebook(user))
                        .doOnError(this::onFacebookVerifyFailed)
                        .onErrorResumeNext(Observable.empty())
                        .doOnTerminate(() -> hideFacebookLoginProgressOnTerminate())
                        .doOnDispose(() -> hideFacebookLoginProgressOnDispose())
                        .subscribe());
                } else {
                    // Removal needs two confirmations: Remove here opens confirmRemoveFacebook's
                    // screen with request code 3, and Cancel only closes the dialog.
                    new AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.account_format, getString(R.string.Facebook)))
                        .setPositiveButton(R.string.conf_remove, (dialog, which) -> confirmRemoveFacebook(dialog, which))
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
                }
                break;
            case "google":
                // Uses the same summary test as the Facebook row, applied to the Google row.
                if (getString(R.string.verify_now).equals(preference.getSummary().toString())) {
                    // Mirrors the Facebook flow for Google: sign in, save the account, then run
                    // login with false; if the account is already verified, the confirm screen
                    // uses request code 2.
                    bindLifecycle(
                        new GoogleSignIn(this).signIn()
                        .map(SocialAccountsSettingsActivity.SocialAccountsFragment::extractAccount)
                        .doOnNext(user -> showGoogleAccountVerifying(user))
                        .doOnNext(user -> setGoogleAccount(user))
                        .flatMap(user -> verifyGoogle(user))
                        .doOnError(this::onGoogleVerifyFailed)
                        .onErrorResumeNext(Observable.empty())
                        .doOnTerminate(() -> hideGoogleLoginProgressOnTerminate())
                        .doOnDispose(() -> hideProgress())
                        .subscribe());
                } else {
                    // Remove leads to confirmRemoveGoogle and request code 4.
                    new AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.account_format, getString(R.string.Google)))
                        .setPositiveButton(R.string.conf_remove, (dialog, which) -> confirmRemoveGoogle(dialog, which))
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
                }
                break;
            }
            // Returns true for every key, so each click counts as handled.
            return true;
        }

        private static ContactMatchResult extractMatchResult(FacebookLoginRequester.LoginResult payload) throws Exception {
            // A payload that carries an error is rethrown through Exceptions.propagate, which
            // turns it into onError for the login stream; otherwise the user is passed on.
            if (payload.getError() != null) {
                throw io.reactivex.exceptions.Exceptions.propagate(payload.getError());
            }
            return payload.getUser();
        }

        private void showFacebookVerifying(ContactMatchResult user) throws Exception {
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.Verifying));
        }

        private void setFacebookAccount(ContactMatchResult user) throws Exception {
            // Kept in a field because the retry in onActivityResult runs after
            // BasicConfirmActivity returns, outside this stream.
            facebookAccount = user;
        }

        private ObservableSource<Boolean> verifyFacebook(ContactMatchResult user) throws Exception {
            // The first attempt passes false; the confirmed retry for request code 1 passes true.
            return FacebookProfileSync.sync(requireContext(), user, false);
        }

        private void onFacebookVerifyFailed(Throwable throwable) throws Exception {
            // Only a CodedException whose code is 0 asks for confirmation, and its request code 1
            // leads back to onActivityResult. Every other error, including one that is not a
            // CodedException, just shows verify_failed.
            if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 0) {
                BasicConfirmActivity.startForResultFromFragment(this, getString(R.string.this_account_already_verified_format, getString(R.string.Facebook)),
                    getString(R.string.Continue), 1);
            } else {
                ToastUtils.showToast(requireContext(), R.string.verify_failed);
            }
        }

        private void hideFacebookLoginProgressOnTerminate() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        private void hideFacebookLoginProgressOnDispose() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        /**
         * Null until a Facebook sign-in emits; read by request code 1, and a new fragment instance
         * starts with it null again.
         */
        private ContactMatchResult facebookAccount;

        private void confirmRemoveFacebook(DialogInterface dialog, int which) {
            // Second confirmation step; a RESULT_OK with request code 3 starts the Facebook
            // removal stream.
            BasicConfirmActivity.startForResultFromFragment(this, getString(R.string.remove_account_des_format, getString(R.string.Facebook)),
                getString(R.string.yes_remove), 3);
        }

        private static GoogleAccount extractAccount(GoogleSignIn.SignInResult payload) throws Exception {
            // Turns a sign-in error into onError the same way extractMatchResult does, here for
            // Google sign-in results.
            if (payload.getError() != null) {
                throw io.reactivex.exceptions.Exceptions.propagate(payload.getError());
            }
            return payload.getAccount();
        }

        private void showGoogleAccountVerifying(GoogleAccount account) throws Exception {
            ((BaseActivity) requireActivity()).showProgress(getString(R.string.Verifying));
        }

        private void setGoogleAccount(GoogleAccount account) throws Exception {
            googleAccount = account;
        }

        private ObservableSource<Boolean> verifyGoogle(GoogleAccount account) throws Exception {
            // Passes false; the confirmed retry for request code 2 passes true.
            return LoginFlow.login(requireContext(), account, false);
        }

        private void onGoogleVerifyFailed(Throwable throwable) throws Exception {
            // Code 0 leads to confirmation with request code 2; any other error toasts
            // verify_failed.
            if (throwable instanceof CodedException && ((CodedException) throwable).getCode() == 0) {
                BasicConfirmActivity.startForResultFromFragment(this, getString(R.string.this_account_already_verified_format, getString(R.string.Google)),
                    getString(R.string.Continue), 2);
            } else {
                ToastUtils.showToast(requireContext(), R.string.verify_failed);
            }
        }

        private void hideGoogleLoginProgressOnTerminate() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        /**
         * Dispose handler for the Google login stream, paired with
         * hideGoogleLoginProgressOnTerminate.
         */
        private void hideProgress() throws Exception {
            ((BaseActivity) requireActivity()).dismissProgress();
        }

        /**
         * Null until a Google sign-in emits; read by request code 2.
         */
        private GoogleAccount googleAccount;

        private void confirmRemoveGoogle(DialogInterface dialog, int which) {
            // A RESULT_OK with request code 4 starts the Google removal stream.
            BasicConfirmActivity.startForResultFromFragment(this, getString(R.string.remove_account_des_format, getString(R.string.Google)),
                getString(R.string.yes_remove), 4);
        }
    }
}
