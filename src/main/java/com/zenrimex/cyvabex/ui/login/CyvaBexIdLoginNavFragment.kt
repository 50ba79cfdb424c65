/*
 * Runs a login screen from click streams on three controls: password login, a forgot-password
 * action and a switch to phone login. Each stream is throttled and tied to the view's lifetime.
 * Password login checks the ID locally, then calls RxLogin. It ends in completeLogin or in an
 * error-code dialog. Forgot-password branches on the device type into either an ID check plus a
 * reset navigation or social login through a provider, and that path ends on the sign-up screen.
 * disableInputs/enableInputs wrap password login and showForgotLoading/stopForgotLoading wrap
 * social login. Their loading flags also feed handleBackPressed.
 */
package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.utils.AppPrefs
import com.zenrimex.cyvabex.utils.NetworkUtils
import com.zenrimex.cyvabex.utils.Logger
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.os.bundleOf
import com.jakewharton.rxbinding2.view.RxView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zenrimex.cyvabex.FeedbackActivity
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.dialog.SocialLoginDialog
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.facebook.FacebookLogin
import com.zenrimex.cyvabex.google.login.GoogleLogin
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.RxLogin
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.CyvaBexIdUtils
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.cyvabex.R
import com.cyvabex.databinding.CyvaBexIdLoginNavBinding
import com.cyvabex.ui.DisplayNames
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * CyvaBex ID login screen. It handles ID and password login, a forgot-password path, and a switch
 * to phone login. On Kids Pro devices, forgot-password opens password reset; on other devices it
 * offers social login.
 */
class CyvaBexIdLoginNavFragment : BaseBindingFragment<CyvaBexIdLoginNavBinding>(R.layout.fragment_cyvabex_id_login_nav) {

    /**
     * Fixed page name handed to the base fragment.
     */
    override fun getPageName(): String? = "cyvaBexIdLogin"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The show event is logged in onCreate, so it fires once per fragment instance, not each
        // time the view is rebuilt from the back stack.
        Analytics.onCyvaBexIdLoginShow(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener only fires when focus changes, so the line after it sets the end icon's
        // starting state from the current focus.
        binding.etPassword.setOnFocusChangeListener { _, hasFocus ->
            binding.tilPasswordContainer.setEndIconVisible(hasFocus)
        }
        binding.tilPasswordContainer.setEndIconVisible(binding.etPassword.hasFocus())

        // throttleFirst drops any tap within 1000 ms of the last accepted one, so a quick double
        // tap starts only one request. bindUntilEvent disposes the stream at DESTROY_VIEW, before
        // the binding's views go away. The phone-login stream below navigates once the
        // READ_PHONE_STATE request emits, whatever the answer was.
        RxView.clicks(binding.plbLogin)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { loginWithPassword() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // forgot password
        RxView.clicks(binding.plbForgotPassword)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { loginWithKidsCheck() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()


        // to phone login
        RxView.clicks(binding.tvToPhoneLogin)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .flatMap { RxPermissions(requireActivity()).request("android.permission.READ_PHONE_STATE") }
            .doOnNext { navigate(R.id.action_to_phone_login) }
            .compose<Any>(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    // true while a login request is running
    override fun handleBackPressed(): Boolean {
        return binding.plbLogin.isLoading || binding.plbForgotPassword.isLoading
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    /**
     * Reads both fields, rejects a bad ID locally, then runs the server login. On success it moves
     * on through completeLogin. On failure it re-enables the inputs and shows a dialog picked by
     * the error code.
     */
    private fun loginWithPassword() {
        val username = binding.etCyvaBexId.text.toString()
        val password = binding.etPassword.text.toString()
        // Only the ID is checked here. Any non-zero result counts as invalid, and the password
        // goes to the server as typed, even when it is empty.
        val err = CyvaBexIdUtils.check(
            requireContext(),
            username,
            false
        )
        // Returning here means no request is sent and the inputs are never disabled, so nothing
        // needs to be restored.
        if (err != 0) {
            RxDialogs.Builder(this)
                .setMessage(getString(R.string.invalid_cyvabex_id))
                .setPositiveText(getString(R.string.ok))
                .build()
                .show()
                .subscribe()
            return
        }
        // just(true) is only a seed, so the login starts at subscription. The doOnSubscribe steps
        // below run at that point in written order: hide the keyboard, disable the inputs, log the
        // start.
        Observable.just(true)
            .compose(RxTransformers.subscribeOnIo())
            .flatMap {
                // A success first logs analytics and then resets the session through the reset
                // consumer. Both steps happen before completeLogin runs.
                RxLogin.login(
                    requireContext(),
                    "username",
                    username,
                    password,
                    null
                )
                    .doOnNext { Analytics.onCyvaBexIdLoginSuccess(context) }
                    .doOnNext(CyvaBexIdLoginNavFragmentResetConsumer)
            }
            .compose(RxTransformers.observeOnMain())
            .doOnNext { completeLogin() }
            .doOnError { enableInputs() }
            .doOnError { t: Throwable? ->
                val e = t as MtcException
                // Code 57604 shows the account dialog prefixed with the typed ID. Every other
                // code, such as 57603, goes to showLoginError.
                val code = e.code
                Analytics.onCyvaBexIdLoginFail(context, code)
                if (code == 57604) {
                    showAccountDialog(username)
                } else {
                    showLoginError(code)
                }
            }
            .onErrorResumeNext(Observable.empty())
            .doOnSubscribe { KeyboardUtils.hideKeyboard(context) }
            .doOnSubscribe { disableInputs() }
            .doOnSubscribe { Analytics.onCyvaBexIdLoginStart(context) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Called by the forgot-password button. The device type is read once per click.
     */
    fun loginWithKidsCheck() {
        Observable.just(DeviceUtils.isKidsPro())
            .flatMap { isKidsPro ->
                if (isKidsPro) {
                    Analytics.onKidsForgotPasswordClick(context)
                    val et = binding.etCyvaBexId
                    // The ID text is read when the click is handled, not when the stream is built.
                    Observable.just(et.text.toString())
                        .flatMap { email ->
                            if (TextUtils.isEmpty(email)) {
                                // For an empty ID, the dialog's result is mapped to an empty
                                // stream, so nothing reaches navigate.
                                RxDialogs.Builder(this)
                                    .setMessage(
                                        getString(
                                            R.string.please_enter_format,
                                            getString(R.string.cyvabex_id)
                                        )
                                    )
                                    .setPositiveText(getString(R.string.ok))
                                    .build()
                                    .show()
                                    .flatMap(CyvaBexIdLoginNavFragmentEmptyLoginMapper)
                            } else if (CyvaBexIdUtils.check(
                                    requireContext(),
                                    email, false
                                ) != 0
                            ) {
                                // For an invalid ID, the show event is logged on subscription.
                                // Only a true result passes the got-it filter and is logged, and
                                // both outcomes then become an empty stream, so navigation never
                                // happens.
                                RxDialogs.Builder(this)
                                    .setMessage(
                                        getString(
                                            R.string.invalid_format,
                                            getString(R.string.cyvabex_id)
                                        )
                                    )
                                    .setPositiveText(getString(R.string.ok))
                                    .build()
                                    .show()
                                    .doOnSubscribe { Analytics.onKidsInvalidIdShow(context) }
                                    .filter(CyvaBexIdLoginNavFragmentGotItFilter)
                                    .doOnNext { Analytics.onKidsInvalidIdGotIt(context) }
                                    .flatMap(CyvaBexIdLoginNavFragmentEmptyNextMapper)
                            } else {
                                // Only an ID that passed the check reaches navigate, and it is
                                // passed as arg_cyvabex_id.
                                Observable.just(email)
                            }
                        }
                        .doOnNext { email ->
                            navigate(R.id.action_to_reset_password, bundleOf(
                                "arg_cyvabex_id" to email))
                        }
                } else {
                    // Negative choices are dropped. Choice 1 picks "facebook" and 2 picks
                    // "huawei". Any other non-negative choice picks "google", so a choice of 0
                    // starts Google login.
                    SocialLoginDialog.show(
                        requireContext(),
                        R.string.social_login_title,
                        SocialLoginDialog.createAdapter(requireContext())
                    )
                        .filter(CyvaBexIdLoginNavFragmentNonNegativeFilter)
                        .doOnNext { choice ->

                            if (choice != null && choice == 1) {
                                socialLogin("facebook")
                            } else if (choice != null && choice == 2) {
                                socialLogin("huawei")
                            } else {
                                socialLogin("google")
                            }
                        }
                }
            }
            .subscribe()
    }

    /**
     * Any platform string other than "facebook" or "huawei" gets the Google display name and the
     * Google login path.
     */
    private fun socialLogin(platform: String) {
        var name = getString(R.string.Google)
        if ("facebook" == platform) {
            name = getString(R.string.Facebook)
        } else if ("huawei" == platform) {
            name = getString(R.string.Huawei)
        }
        // A val copy of the display name, for use in the error messages below.
        val socialName = name
        // The provider login's result supplies the account type and access token for the server
        // login. A success resets the session through the clear consumer and then opens sign-up.
        Observable.just(platform)
            .flatMap {
                if ("facebook" == it) {
                    return@flatMap FacebookLogin(requireActivity())
                        .login()
                } else if ("huawei" == it) {
                    return@flatMap HuaweiLoginHelper.getInstance().login(requireActivity()
                    )
                } else {
                    return@flatMap GoogleLogin(requireActivity())
                        .login()
                }
            }
            .compose(RxTransformers.subscribeOnIo())
            .flatMap { result ->
                RxLogin.login(
                    requireContext(),
                    result.getAccountType(),
                    result.getAccessToken()
                )
                    .doOnNext(CyvaBexIdLoginNavFragmentClearConsumer)

            }
            .compose(RxTransformers.observeOnMain())
            .doOnNext { openSignUp() }
            .doOnError { t: Throwable? ->
                val e = t as MtcException
                val code = e.code
                // -138 shows the canceled message and exactly 1 shows the unavailable message. Any
                // other code goes to showLoginError, so 57622 shows the deleted-account text.
                if (code == -138) {
                    showMessage(getString(R.string.social_login_canceled_format, socialName))
                } else if (code != 1) {
                    showLoginError(code)
                } else {
                    showMessage(getString(R.string.social_account_unavailable_format, socialName))
                }
            }
            .onErrorResumeNext(Observable.empty())
            .doOnSubscribe { showForgotLoading() }
            .doFinally { stopForgotLoading() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * A missing network overrides every code and shows the check-network message.
     */
    private fun showLoginError(code: Int) {
        val resend = getString(R.string.check_network_and_try_again)
        if (!NetworkUtils.isNetworkConnected(requireContext())) {
            showMessage(resend)
            return
        }
        var msg: String
        // Known codes get fixed texts. Code 5 opens the feedback dialog instead of a message. Any
        // other code is logged and shown with the code appended, so 42 becomes the login_failed
        // text followed by " (code:42)".
        when (code) {
            57603 -> msg = getString(R.string.wrong_password_description)
            57622 -> msg = getString(R.string.Your_account_has_been_deleted)
            // The restricted-login text is filled from the stored logged-in user and the official
            // email string.
            57621 -> msg = getString(
                R.string.login_restricted_format,
                AppPrefs.getLoginedUser(requireContext()),
                getString(R.string.official_email)
            )
            5 -> {
                showFeedbackDialog()
                return
            }
            else -> {
                Logger.logUi("login_fail:statCode=$code", "login_fail")
                msg = getString(R.string.login_failed) +
                    " " + "(code:" + code + ")"
            }
        }
        showMessage(msg)
    }

    /**
     * The typed ID is placed in front of the account error message.
     */
    private fun showAccountDialog(tip: String) {
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.account_error_title))
            .setMessage(tip + " " + getString(R.string.account_error_message))
            .setPositiveText(getString(R.string.ok))
            .build()
            .show()
            .subscribe()
    }

    /**
     * Offers OK and Feedback. Only a false result from the dialog starts FeedbackActivity, and a
     * true result is dropped.
     */
    private fun showFeedbackDialog() {
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.login_trouble_title))
            .setMessage(getString(R.string.login_trouble_message))
            .setPositiveText(getString(R.string.ok))
            .setNegativeText(getString(R.string.feedback))
            .build()
            .show()
            .filter(CyvaBexIdLoginNavFragmentNotFeedbackFilter)
            .doOnNext {
                val intent = Intent(requireContext(), FeedbackActivity::class.java)
                intent.putExtra("extra_login_step", 4)
                startActivity(intent)
            }
            .subscribe()
    }

    /**
     * Shows a single-button dialog and ignores its result.
     */
    private fun showMessage(msg: String) {
        RxDialogs.Builder(this)
            .setMessage(msg)
            .setPositiveText(getString(R.string.ok))
            .build()
            .show()
            .subscribe()
    }

    /**
     * This mirrors enableInputs; loginWithPassword uses both around a request.
     */
    private fun disableInputs() {
        // The login button shows its spinner instead of being disabled. That spinner is the flag
        // handleBackPressed reads.
        binding.plbLogin.showLoading()
        binding.etCyvaBexId.setEnabled(false)
        binding.tilPasswordContainer.setEnabled(false)
        binding.plbForgotPassword.setEnabled(false)
        binding.tvToPhoneLogin.setEnabled(false)
    }

    private fun enableInputs() {
        binding.plbLogin.hideLoading()
        binding.etCyvaBexId.setEnabled(true)
        binding.tilPasswordContainer.setEnabled(true)
        binding.plbForgotPassword.setEnabled(true)
        binding.tvToPhoneLogin.setEnabled(true)
    }

    /**
     * Mirrors disableInputs, but here the forgot button shows the spinner and the login button is
     * disabled.
     */
    private fun showForgotLoading() {
        binding.plbForgotPassword.showLoading()
        binding.etCyvaBexId.setEnabled(false)
        binding.tilPasswordContainer.setEnabled(false)
        binding.plbLogin.setEnabled(false)
        binding.tvToPhoneLogin.setEnabled(false)
    }

    private fun stopForgotLoading() {
        binding.plbForgotPassword.hideLoading()
        binding.etCyvaBexId.setEnabled(true)
        binding.tilPasswordContainer.setEnabled(true)
        // Unlike enableInputs, the login button comes back only when both fields hold non-blank
        // text, so a blank password keeps it disabled.
        binding.plbLogin.setEnabled(!binding.etCyvaBexId.text.isNullOrBlank() && !binding.etPassword.text.isNullOrBlank())
        binding.tvToPhoneLogin.setEnabled(true)
    }

    /**
     * On Kids Pro devices with an incomplete profile, the screen navigates to profile completion
     * and does not finish. In every other case it returns RESULT_OK with no data and finishes.
     */
    private fun completeLogin() {
        if (DeviceUtils.isKidsPro()) {
            if (!JTProfileManager.getInstance().isProfileComplete()) {
                navigate(R.id.action_to_complete_profile)
                return
            }
        }
        setResult(Activity.RESULT_OK, null as Intent?)
        finish()
    }

    /**
     * arg_from = "login" tells the sign-up screen where it was opened from.
     */
    private fun openSignUp() {
        navigate(R.id.action_to_sign_up, bundleOf(
            "arg_from" to "login"))
    }

}
