package com.zenrimex.cyvabex.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.os.bundleOf
import com.e.a.b.a_2
import com.g.a.b_2
import com.zenrimex.cyvabex.FeedbackActivity
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.callbacks.Analytics
import com.zenrimex.cyvabex.dialog.SocialLoginDialog
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.exception.MtcException
import com.zenrimex.cyvabex.facebook.FacebookLoginHelper
import com.zenrimex.cyvabex.google.login.GoogleLoginHelper
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.RxLogin
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.CyvaBexIdValidator
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.LogUtil
import com.cyvabex.AppRes.LayoutIds
import com.cyvabex.AppRes.StringIds
import com.cyvabex.AppRes.ViewIds
import com.cyvabex.databinding.CyvaBexIdLoginNavBinding
import com.cyvabex.ui.DisplayNames
import io.a.l
import java.util.concurrent.TimeUnit

/**
 * CyvaBex ID login screen. It handles ID and password login, a forgot-password path, and a switch
 * to phone login. On Kids Pro devices, forgot-password opens password reset; on other devices it
 * offers social login.
 */
class CyvaBexIdLoginNavFragment : BaseBindingFragment<CyvaBexIdLoginNavBinding>(LayoutIds.fragment_cyvabex_id_login_nav) {

    override val pageName: String? = "cyvaBexIdLogin"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.onCyvaBexIdLoginShow(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The password end icon is visible only while the password field has focus.
        binding.etPassword.setOnFocusChangeListener { _, hasFocus ->
            binding.tilPasswordContainer.setEndIconVisible(hasFocus)
        }
        // The listener fires only on later focus changes, so the current state is applied once
        // here.
        binding.tilPasswordContainer.setEndIconVisible(binding.etPassword.hasFocus())

        // Taps within 1000 ms of the first are dropped, so a burst of taps starts one login. The
        // subscription ends when the view is destroyed.
        a_2.a(binding.plbLogin)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { login2() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // forgot password
        a_2.a(binding.plbForgotPassword)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { loginWithKidsCheck() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()


        // to phone login
        a_2.a(binding.tvToPhoneLogin)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .flatMap { b_2(requireActivity()).c("android.permission.READ_PHONE_STATE") }
            .doOnNext { navigate(ViewIds.action_to_phone_login) }
            .compose<Any>(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    // true while a login request is running
    override fun isBusy(): Boolean {
        // plbForgotPassword also shows loading during social login, so that counts as busy too.
        return binding.plbLogin.isLoading || binding.plbForgotPassword.isLoading
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    /**
     * The ID is validated before any request is made. An invalid ID shows a dialog and returns
     * with the inputs untouched.
     */
    private fun login2() {
        val username = binding.etCyvaBexId.text.toString()
        val password = binding.etPassword.text.toString()
        val err = CyvaBexIdValidator.validate(
            requireContext(),
            username,
            false
        )
        // Any nonzero validator result is treated the same way, and the specific code is not
        // shown.
        if (err != 0) {
            RxDialogs.Builder(this)
                .setMessage(getString(StringIds.invalid_cyvabex_id))
                .setPositiveButton(getString(StringIds.ok))
                .build()
                .show()
                .subscribe()
            return
        }
        // The request runs on the IO thread and the result is handled on the main thread. The
        // doOnSubscribe steps run at subscription, so inputs are disabled before the request
        // starts.
        l.just(true)
            .compose(RxTransformers.subscribeOnIo())
            .flatMap {
                // The account type is "username". The password is sent exactly as typed, with no
                // trimming.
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
                val code = e.getStatCode()
                Analytics.onCyvaBexIdLoginFail(context, code)
                // Code 57604 bypasses showLoginError, so the network check there does not apply to
                // it.
                if (code == 57604) {
                    showAccountDialog(username)
                } else {
                    showLoginError(code)
                }
            }
            .onErrorResumeNext(l.empty())
            .doOnSubscribe { KeyboardUtils.hideKeyboard(context) }
            .doOnSubscribe { disableInputs() }
            .doOnSubscribe { Analytics.onCyvaBexIdLoginStart(context) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * On Kids Pro devices, this checks the entered ID and opens reset password with it. On other
     * devices, it shows the social login picker.
     */
    fun loginWithKidsCheck() {
        l.just(DeviceUtils.isKidsPro())
            .flatMap { isKidsPro ->
                if (isKidsPro) {
                    Analytics.onKidsForgotPasswordClick(context)
                    val et = binding.etCyvaBexId
                    l.just(et.text.toString())
                        .flatMap { email ->
                            if (TextUtils.isEmpty(email)) {
                                // An empty ID shows a prompt and then ends without a value, so
                                // nothing navigates.
                                RxDialogs.Builder(this)
                                    .setMessage(
                                        getString(
                                            StringIds.please_enter_format,
                                            getString(StringIds.cyvabex_id)
                                        )
                                    )
                                    .setPositiveButton(getString(StringIds.ok))
                                    .build()
                                    .show()
                                    .flatMap(CyvaBexIdLoginNavFragmentEmptyLoginMapper)
                            } else if (CyvaBexIdValidator.validate(
                                    context,
                                    email, false
                                ) != 0
                            ) {
                                // An invalid ID records the dialog show. "Got it" is recorded only
                                // when the dialog emits true. Either way the path ends empty.
                                RxDialogs.Builder(this)
                                    .setMessage(
                                        getString(
                                            StringIds.invalid_format,
                                            getString(StringIds.cyvabex_id)
                                        )
                                    )
                                    .setPositiveButton(getString(StringIds.ok))
                                    .build()
                                    .show()
                                    .doOnSubscribe { Analytics.onKidsInvalidIdShow(context) }
                                    .filter(CyvaBexIdLoginNavFragmentGotItFilter)
                                    .doOnNext { Analytics.onKidsInvalidIdGotIt(context) }
                                    .flatMap(CyvaBexIdLoginNavFragmentEmptyNextMapper)
                            } else {
                                l.just(email)
                            }
                        }
                        .doOnNext { email ->
                            navigate(ViewIds.action_to_reset_password, bundleOf(
                                "arg_cyvabex_id" to email))
                        }
                } else {
                    // Negative picker results are dropped. 1 means Facebook, 2 means Huawei, and
                    // any other non-negative value means Google.
                    SocialLoginDialog.show(
                        requireContext(),
                        StringIds.social_login_title,
                        SocialLoginDialog.createAdapter(requireContext())
                    )
                        .filter(CyvaBexIdLoginNavFragmentNonNegativeFilter)
                        .doOnNext { p1 ->

                            if (p1 != null && p1 == 1) {
                                socialLogin("facebook")
                            } else if (p1 != null && p1 == 2) {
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
     * Any platform other than "facebook" or "huawei" uses the Google name and the Google helper.
     */
    private fun socialLogin(platform: String) {
        var name = getString(StringIds.Google)
        if ("facebook" == platform) {
            name = getString(StringIds.Facebook)
        } else if ("huawei" == platform) {
            name = getString(StringIds.Huawei)
        }
        // The provider name is captured here for the cancel and unavailable messages.
        val socialName = name
        l.just(platform)
            .flatMap {
                if ("facebook" == it) {
                    return@flatMap FacebookLoginHelper(requireActivity())
                        .login()
                } else if ("huawei" == it) {
                    return@flatMap HuaweiLoginHelper.getInstance().login(requireActivity()
                    )
                } else {
                    return@flatMap GoogleLoginHelper(requireActivity())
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
                val code = e.getStatCode()
                // -138 shows the cancel message and 1 shows the unavailable message, both naming
                // the provider. Every other code goes to showLoginError.
                if (code == -138) {
                    showMessage(getString(StringIds.social_login_canceled_format, socialName))
                } else if (code != 1) {
                    showLoginError(code)
                } else {
                    showMessage(getString(StringIds.social_account_unavailable_format, socialName))
                }
            }
            .onErrorResumeNext(l.empty())
            .doOnSubscribe { showForgotLoading() }
            .doFinally { stopForgotLoading() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Without a network connection, the check-network message is shown whatever the code. For
     * example, code 42 while online shows the login_failed text followed by " (code:42)" and is
     * logged.
     */
    private fun showLoginError(code: Int) {
        val resend = getString(StringIds.check_network_and_try_again)
        if (!DisplayNames.isNetworkConnected(requireContext())) {
            showMessage(resend)
            return
        }
        var msg: String
        when (code) {
            57603 -> msg = getString(StringIds.wrong_password_description)
            57622 -> msg = getString(StringIds.Your_account_has_been_deleted)
            57621 -> msg = getString(
                StringIds.login_restricted_format,
                DisplayNames.getLoginAccount(requireContext()),
                getString(StringIds.official_email)
            )
            // Code 5 shows the feedback dialog instead of a message.
            5 -> {
                showFeedbackDialog()
                return
            }
            else -> {
                LogUtil.logEvent("login_fail:statCode=$code", "login_fail")
                msg = getString(StringIds.login_failed) +
                    " " + "(code:" + code + ")"
            }
        }
        showMessage(msg)
    }

    /**
     * tip is the typed ID, placed before the account error text.
     */
    private fun showAccountDialog(tip: String) {
        RxDialogs.Builder(this)
            .setTitle(getString(StringIds.account_error_title))
            .setMessage(tip + " " + getString(StringIds.account_error_message))
            .setPositiveButton(getString(StringIds.ok))
            .build()
            .show()
            .subscribe()
    }

    /**
     * Only a false result from the dialog opens FeedbackActivity, with extra_login_step set to 4.
     */
    private fun showFeedbackDialog() {
        RxDialogs.Builder(this)
            .setTitle(getString(StringIds.login_trouble_title))
            .setMessage(getString(StringIds.login_trouble_message))
            .setPositiveButton(getString(StringIds.ok))
            .setNegativeButton(getString(StringIds.feedback))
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

    private fun showMessage(msg: String) {
        RxDialogs.Builder(this)
            .setMessage(msg)
            .setPositiveButton(getString(StringIds.ok))
            .build()
            .show()
            .subscribe()
    }

    /**
     * This mirrors enableInputs; login2 uses both around a request.
     */
    private fun disableInputs() {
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
     * Used during social login. The forgot button carries the loading state and the login button
     * is disabled.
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
        // The login button is re-enabled only when both the ID and the password are non-blank.
        binding.plbLogin.setEnabled(!binding.etCyvaBexId.text.isNullOrBlank() && !binding.etPassword.text.isNullOrBlank())
        binding.tvToPhoneLogin.setEnabled(true)
    }

    /**
     * A Kids Pro device with an incomplete profile is sent to complete it without finishing.
     * Otherwise the screen returns RESULT_OK with no data and finishes.
     */
    private fun completeLogin() {
        if (DeviceUtils.isKidsPro()) {
            if (!JTProfileManager.getInstance().isProfileComplete()) {
                navigate(ViewIds.action_to_complete_profile)
                return
            }
        }
        setResult(Activity.RESULT_OK, null as Intent?)
        finish()
    }

    private fun openSignUp() {
        // "login" is passed as arg_from.
        navigate(ViewIds.action_to_sign_up, bundleOf(
            "arg_from" to "login"))
    }

}
