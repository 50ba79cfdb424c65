/*
 * Drives the phone-and-password sign-in screen. It keeps the selected country's ISO code, dialing
 * prefix and name in fields, shows them on the country row, and passes them with the typed number
 * to the login, forgot-password and sign-up flows. Each button click is throttled and runs one
 * RxJava chain bound to the view's lifetime. Each chain disables the inputs while it runs, maps
 * server error codes to dialogs and re-enables the inputs afterwards. When login does not find an
 * account, the user is offered sign-up. Forgot-password and sign-up both register a callback with
 * VerifySmsCodeNavFragment before navigating there, so the code entered on that screen comes back
 * to verifySmsCode here.
 */
package com.zenrimex.cyvabex.ui.login

import com.zenrimex.cyvabex.utils.NetworkUtils
import com.zenrimex.cyvabex.utils.Logger
import com.zenrimex.cyvabex.utils.ToastUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.zenrimex.cyvabex.CountryListActivity
import com.zenrimex.cyvabex.FeedbackActivity
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.contact.PhoneNumberFormatter
import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.helpers.ApiClientHelper
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.plus.PremiumDialog
import com.zenrimex.cyvabex.plus.PremiumDialogLauncher
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.rx.RxAccount
import com.zenrimex.cyvabex.rx.RxLogin
import com.zenrimex.cyvabex.rx.RxPhoneVerification
import com.zenrimex.cyvabex.rx.RxSmsToken
import com.zenrimex.cyvabex.rx.RxSmsVerify
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.session.SessionManager
import com.zenrimex.cyvabex.callbacks.PurchaseSourceHelper
import com.zenrimex.cyvabex.stats.LoginStats
import com.zenrimex.cyvabex.ui.sms.VerifySmsCodeNavFragment
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.IdentityHelper
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.cyvabex.R
import com.cyvabex.cloud.lemon.Mtc
import com.cyvabex.databinding.PhoneLoginBinding
import com.cyvabex.ui.DisplayNames
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Function
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The country fields are set in onCreate and onActivityResult and are read by every flow below.
 * They live on the fragment instance, not on its views.
 */
class PhoneLoginNavFragment : BaseBindingFragment<PhoneLoginBinding>(R.layout.fragmentPhoneLogin) {

    /**
     * Together with checkedPhoneNumber, this records the account type and number for which cliOpen
     * and cliStart last succeeded. When both match, forgotPassword and signUpWithPhone skip
     * reopening the client.
     */
    private var loginType: String = ""
    private var checkedPhoneNumber: String = ""
    private var countryIso: String = ""
    private var countryCallingCode: String = ""
    private var countryName: String = ""
    /**
     * Holds countryInfo.phoneNumber from onCreate. Its only use is as the first text of the phone
     * field.
     */
    private var defaultCountryIso: String = ""

    /**
     * Guards the initial setText so it runs only on the first onViewCreated of this instance. A
     * later view on the same fragment keeps whatever the field already holds.
     */
    private var countryInitialized = false

    companion object {
        /**
         * Matched in onActivityResult to tell the country picker's result apart from other
         * results.
         */
        private const val REQUEST_CODE_COUNTRY_LIST = 1
    }

    override fun getPageName(): String = "phoneLogin"

    override fun isToolbarVisible(): Boolean = false

    /**
     * Returns true while either button's spinner is active. The spinners are turned on by
     * startLoginLoading and startForgotPasswordLoading and turned off by the matching stop
     * methods.
     */
    override fun handleBackPressed(): Boolean = binding.plbLogin.isLoading || binding.plbForgotPassword.isLoading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginStats.onPhoneLoginShown(context)
        val countryInfo = IdentityHelper.getCountryInfo(requireContext(), isChinaVersion = DeviceUtils.isChina())
        countryIso = countryInfo.countryIso
        countryName = countryInfo.countryName
        // An empty country code gives an empty prefix rather than a bare "+". For example, code 44
        // becomes "+44".
        countryCallingCode = if (countryInfo.countryCode.isNotEmpty()) "+${countryInfo.countryCode}" else ""
        defaultCountryIso = countryInfo.phoneNumber
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The watcher is added before the first setText below, so the initial country also sets
        // the forgot-password visibility. onActivityResult sets this text again, which re-runs the
        // check for each newly picked country.
        binding.tvCountryCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateForgotPasswordVisibility()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.tvCountryCode.text = getString(R.string.countryNameAndCode, countryName, countryCallingCode)
        // throttleFirst drops repeat taps within 1 s, so quick double taps open only one country
        // list. The subscription ends at DESTROY_VIEW.
        binding.tvCountryCode.clicks()
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { openCountryList() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // 设置国家代码
        binding.etPhoneNumber.setCountryIso(countryIso)
        // Guards the initial setText described on the countryInitialized field.
        if (!countryInitialized) {
            countryInitialized = true
            binding.etPhoneNumber.setText(defaultCountryIso)
        }

        // 设置密码输入框焦点变化监听
        binding.etPassword.setOnFocusChangeListener { _, hasFocus ->
            binding.tilPasswordContainer.isEndIconVisible = hasFocus
        }
        // Sets the starting icon state, because the focus listener only reacts to later focus
        // changes.
        binding.tilPasswordContainer.isEndIconVisible = binding.etPassword.hasFocus()

        // 登录按钮
        binding.plbLogin.clicks()
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { login() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // 忘记密码按钮
        binding.plbForgotPassword.clicks()
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { forgotPassword() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Only an OK result for the country-list request is handled, so a cancelled picker keeps the
     * current country. The intent and its extra_country value are force-unwrapped, so an OK result
     * must carry them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_COUNTRY_LIST) {
            val country = data!!.getParcelableExtra<CountryManager.Country>("extra_country")!!
            countryIso = country.isoCode
            countryCallingCode = country.dialCode
            countryName = country.displayName
            // Setting this text fires the watcher, which re-evaluates forgot-password visibility
            // for the new dial code.
            binding.tvCountryCode.text =
                getString(R.string.countryNameAndCode, country.displayName, country.dialCode)
            binding.etPhoneNumber.setCountryIso(country.isoCode)
        }
    }

    private fun updateForgotPasswordVisibility() {
        // The button is hidden only when DeviceUtils.isChina() is true and the prefix differs from
        // "+86". For example, on such a device "+1" hides it and "+86" shows it.
        binding.plbForgotPassword.visibility = if (DeviceUtils.isChina() && countryCallingCode != "+86") {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun openCountryList() {
        startActivityForResult(Intent(requireContext(), CountryListActivity::class.java), REQUEST_CODE_COUNTRY_LIST)
    }

    /**
     * Password login runs as one chain. It fetches a login token on the IO scheduler and
     * translates the token errors, some into retries, some into sign-up, some into new codes. It
     * then calls RxLogin.login and finishes on success. Loading starts on subscribe. Any error
     * stops the loading and shows a dialog, then onErrorResumeNext ends the chain quietly.
     */
    private fun login() {
        val phoneNumber: String
        // An MtcException here means the number cannot be formatted with the current prefix. A
        // toast is shown and no request starts.
        try {
            phoneNumber = IdentityHelper.formatPhoneNumber(
                countryCallingCode,
                binding.etPhoneNumber.phoneNumber
            )
        } catch (e: MtcException) {
            ToastUtils.showToast(context, R.string.invalidPhoneNumber)
            return
        }

        // This variable is captured by the lambdas below. The retry may switch it to
        // "verifiedPhone", and both RxLogin.login and signUpWithPhone then read the switched
        // value.
        var accountType = "phone"

        // The initial true only starts the chain. observeOnIo moves the token fetch off the main
        // thread.
        Observable.just(true)
            .compose(RxTransformers.observeOnIo())
            .flatMap {
                Observable.just(context)
                    .doOnNext { LoginStats.onFetchTokenStart(context) }
                    .flatMap { ctx ->
                        ApiClientHelper.getInstance().fetchLoginToken(
                            ctx,
                            0,
                            phoneNumber,
                            accountType,
                            binding.etPassword.text.toString(),
                            null
                        )
                    }
                    .doOnNext { LoginStats.onFetchTokenEnd(context) }
                    .doOnError { e ->
                        if ((e as MtcException).code == -152) {
                            // -152 is recorded as a network error in the stats before retryWhen
                            // decides whether to retry. Every other code is recorded as a finished
                            // fetch.
                            LoginStats.onFetchTokenNetworkError(context)
                        } else {
                            LoginStats.onFetchTokenEnd(context)
                        }
                    }
                    // 错误码 11 时改用 verifiedPhone 重试；-152 且网络可用时重试一次
                    .retryWhen { throwableObservable ->
                        var retried = false
                        // retried is created once per retryWhen subscription, which limits the
                        // -152 retry to one attempt. An emitted value resubscribes the token
                        // fetch, and an error ends the retries. Example: code 11 with type "phone"
                        // waits 1 s, switches the type to "verifiedPhone" and retries. A second 11
                        // now carries type "verifiedPhone", so it falls through to the error
                        // branch.
                        throwableObservable.flatMap<Any> { e ->
                            val exception = e as MtcException
                            if (exception.code == 11 && "phone" == accountType) {
                                Observable.timer(1000L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap {
                                        // The switch happens before markVerified's result triggers
                                        // the resubscription, so the repeated fetch already uses
                                        // the new type.
                                        accountType = "verifiedPhone"
                                        RxPhoneVerification.markVerified("verifiedPhone", phoneNumber)
                                    }
                                    .map { true }
                            } else if (exception.code == -152 && !retried &&
                                NetworkUtils.isNetworkConnected(context)
                            ) {
                                // A -152 retries after 1 s only when the network is connected and
                                // no -152 retry has happened yet. A second -152 is passed on to
                                // the next handler.
                                Observable.timer(1000L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext { retried = true }
                            } else {
                                Observable.error<Any>(e)
                            }
                        }
                    }
                    .onErrorResumeNext(Function<Throwable, ObservableSource<Boolean>> { e ->
                        if ((e as MtcException).code == -152 && NetworkUtils.isNetworkConnected(context)) {
                            // A -152 that survives the retry while the network is up becomes code
                            // 10, which the next handler routes to sign-up.
                            Observable.error(MtcException(10))
                        } else {
                            Observable.error(e)
                        }
                    })
                    .onErrorResumeNext(Function<Throwable, ObservableSource<Boolean>> { e ->
                        when ((e as MtcException).code) {
                            -160 -> Observable.just(true)
                            // -160 is treated as a successful fetch, so login proceeds. 9 and 11
                            // are remapped to 57603 and 57604. The outer doOnError turns these
                            // into the password-error message and the account-not-exist dialog.
                            9 -> Observable.error(MtcException(57603))
                            // Code 10 completes without emitting, so RxLogin.login never runs and
                            // the outer doOnError is skipped. That is why loading is stopped here.
                            // doFinally then opens the sign-up dialog with the current
                            // accountType.
                            10 -> Observable.empty<Boolean>()
                                .doOnSubscribe { stopLoginLoading() }
                                .doOnSubscribe { LoginStats.onLoginFail(context, 10) }
                                .doFinally { signUpWithPhone(accountType, phoneNumber) }
                            11 -> Observable.error(MtcException(57604))
                            else -> Observable.error(e)
                        }
                    })
            }
            .flatMap {
                // Runs with the accountType as left by the retry. The session is reset only after
                // a successful login.
                RxLogin.login(
                    requireContext(),
                    accountType,
                    phoneNumber,
                    binding.etPassword.text.toString(),
                    countryCallingCode
                )
                    .doOnNext { LoginStats.onLoginSuccess(context) }
                    .doOnNext { SessionManager.getInstance().reset() }
            }
            .doOnNext { onLoginSuccess(false) }
            .doOnError { stopLoginLoading() }
            .doOnError { e ->
                val code = (e as MtcException).code
                // 57604 comes either from code 11 or from a failed retry with type
                // "verifiedPhone". It opens the account-not-exist dialog, and every other code
                // goes to handleLoginError.
                LoginStats.onLoginFail(context, code)
                if (code == 57604) {
                    showAccountNotExistDialog()
                } else {
                    handleLoginError(code)
                }
            }
            .onErrorResumeNext(Observable.empty<Boolean>())
            .doOnSubscribe { KeyboardUtils.hideKeyboard(context) }
            .doOnSubscribe { startLoginLoading() }
            .doOnSubscribe { LoginStats.onLoginStart(context) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Checks that the number has an account and asks the user to confirm the number, running a
     * membership check inside that dialog when needed. It then registers the SMS callback and
     * opens the verify screen with usage 2. Errors before the dialog stop the loading state and
     * reach the doOnError below. Errors inside the dialog step become dialogs plus a false, which
     * the filter drops.
     */
    private fun forgotPassword() {
        val phoneNumber: String
        try {
            phoneNumber = IdentityHelper.formatPhoneNumber(
                countryCallingCode,
                binding.etPhoneNumber.phoneNumber
            )
        } catch (e: MtcException) {
            ToastUtils.showToast(context, R.string.invalidPhoneNumber)
            return
        }

        // This may be replaced by the type that checkPhoneAccount reports. The callback below
        // captures the variable, so verifySmsCode sees the replaced value.
        var accountType = "phone"

        Observable.just(phoneNumber)
            .compose(RxTransformers.observeOnIo())
            .doOnNext {
                // The client is opened and started only when the number or type differs from the
                // last successful open. A failure throws -151 or -142, which handleLoginError
                // shows. The cache fields are written only after both calls succeed.
                if (checkedPhoneNumber != phoneNumber || loginType != accountType) {
                    if (DisplayNames.cliOpen(requireContext(), accountType, phoneNumber) == null) {
                        throw Exceptions.propagate(MtcException(-151, "cliOpen fail"))
                    }
                    if (DisplayNames.cliStart(requireContext()) != Mtc.ZOK) {
                        throw Exceptions.propagate(MtcException(-142, "cliStart fail"))
                    }
                    JTProfileManager.edit(context).setCountryCode(countryCallingCode).apply()
                    loginType = accountType
                    checkedPhoneNumber = phoneNumber
                }
            }
            .flatMap { RxAccount.checkPhoneAccount(phoneNumber) }
            .doOnNext {
                // first false means the number has no account; 57604 routes to the
                // account-not-exist dialog in doOnError.
                if (!it.first) {
                    throw Exceptions.propagate(MtcException(57604, "account not exist"))
                }
            }
            .doOnNext {
                // it.second is the account type returned by checkPhoneAccount. A different value
                // is saved to the profile and used for the rest of this flow.
                if (accountType != it.second) {
                    accountType = it.second
                    JTProfileManager.edit(context).setAccountType(it.second).apply()
                }
            }
            .doOnNext { stopForgotPasswordLoading() }
            .doOnError { stopForgotPasswordLoading() }
            .flatMap {
                // Loading has already been stopped when the confirm dialog appears. The dialog's
                // positive action supplies the Boolean that the rest of the flow filters on.
                LoginStats.onForgotPasswordStart(context, "phone")
                showConfirmDialog(getDisplayPhone(), object : ConfirmDialogButtonClickFunction() {
                    override fun confirm(fragment: BasicConfirmDialogFragment): Observable<Boolean> {
                        // Membership is checked only when the device is not a China build and the
                        // number does not start with "+86". In that case the dialog shows its own
                        // spinner and cannot be cancelled. Otherwise confirm passes true straight
                        // through.
                        return Observable.just(fragment).flatMap { dialog ->
                            if (!DeviceUtils.isChina() && !phoneNumber.startsWith("+86")) {
                                dialog.showLoading()
                                dialog.isCancelable = false
                                ApiClientHelper.getInstance()
                                    .checkMembership(requireContext(), phoneNumber, null, 2)
                            } else {
                                Observable.just(true)
                            }
                        }
                    }
                })
                    .doOnNext { LoginStats.onMembershipChecked(context, it, "phone") }
                    .filter { it }
                    .onErrorResumeNext(Function<Throwable, ObservableSource<Boolean>> { throwable ->
                        when (val code = (throwable as MtcException).code) {
                            -152 -> Observable.just(false).doFinally {
                                // The false is dropped by the filter, so the flow stops after this
                                // message.
                                showErrorDialog(getString(R.string.checkNetworkAndTryAgain))
                            }
                            // Shows the account-not-exist dialog and emits false after the dialog
                            // emits, which ends the flow.
                            4017 -> accountNotExistDialog().map { false }
                            // 3004 offers a purchase and 3005 a renewal. The flow continues only
                            // if showPremiumConfirm emits true.
                            3004 -> showPremiumConfirm(false)
                            3005 -> showPremiumConfirm(true)
                            else -> Observable.just(false).doFinally {
                                // Any other code gets the generic message with the code appended,
                                // for example " (code:7)".
                                showErrorDialog(getString(R.string.unknownError) + " (code:" + code + ")")
                            }
                        }
                    })
                    .filter { it }
            }
            .doOnNext {
                // The callback is registered before navigating because the verify screen calls
                // back into this fragment to run verifySmsCode. canLeave pops the verify screen
                // and reports the back press as handled.
                VerifySmsCodeNavFragment.setMethodConfig(object : VerifySmsCodeNavFragment.Companion.VerifyMethodConfig {
                    // Passes isSignUp false, so a successful verification leads to
                    // navigateToOtherLogin.
                    override fun sendVerifyRequest(
                        fragment: VerifySmsCodeNavFragment,
                        smsCode: String,
                        verifyType: Int,
                        onVerifyStart: () -> Unit,
                        onVerifySuccess: () -> Unit,
                        onVerifyFail: (Throwable) -> Unit
                    ) {
                        verifySmsCode(
                            fragment, accountType, phoneNumber, smsCode, verifyType,
                            false, onVerifyStart, onVerifySuccess, onVerifyFail
                        )
                    }

                    override fun canLeave(fragment: VerifySmsCodeNavFragment): Boolean {
                        fragment.findNavController().popBackStack()
                        return true
                    }
                })
                // Usage 2 and "forgotPassword" are the only differences in arguments from the
                // sign-up navigation, which sends 7 and "others".
                navigate(
                    R.id.verifySmsCode,
                    bundleOf(
                        "arg_phone_number" to phoneNumber,
                        "arg_display_phone" to getDisplayPhone(),
                        "arg_usage" to 2,
                        "arg_type" to "phone",
                        "arg_from" to "forgotPassword"
                    )
                )
            }
            .doOnError { e ->
                val code = (e as MtcException).code
                // Same split as in login: 57604, either from checkPhoneAccount or from the cache
                // step, opens the account-not-exist dialog.
                if (code == 57604) {
                    showAccountNotExistDialog()
                } else {
                    handleLoginError(code)
                }
            }
            .onErrorResumeNext(Observable.empty<Boolean>())
            .doOnSubscribe { KeyboardUtils.hideKeyboard(context) }
            .doOnSubscribe { startForgotPasswordLoading() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Starts from the login chain's doFinally after code 10. It asks whether to sign up, confirms
     * the number, opens the client if needed, then opens the verify screen with usage 7. A false
     * from either dialog is filtered out and ends the chain without an error. No loading state is
     * shown in this flow.
     */
    private fun signUpWithPhone(accountType: String, phoneNumber: String) {
        showSignUpDialog()
            .filter { it }
            .flatMap { showConfirmDialog(getDisplayPhone()) }
            .filter { it }
            .doOnNext {
                // Same open/start cache check as in forgotPassword. A failure goes to
                // handleLoginError through doOnError.
                if (checkedPhoneNumber != phoneNumber || loginType != accountType) {
                    if (DisplayNames.cliOpen(requireContext(), accountType, phoneNumber) == null) {
                        throw Exceptions.propagate(MtcException(-151, "cliOpen fail"))
                    }
                    if (DisplayNames.cliStart(requireContext()) != Mtc.ZOK) {
                        throw Exceptions.propagate(MtcException(-142, "cliStart fail"))
                    }
                    JTProfileManager.edit(context).setCountryCode(countryCallingCode).apply()
                    loginType = accountType
                    checkedPhoneNumber = phoneNumber
                }
            }
            .doOnNext {
                VerifySmsCodeNavFragment.setMethodConfig(object : VerifySmsCodeNavFragment.Companion.VerifyMethodConfig {
                    override fun sendVerifyRequest(
                        fragment: VerifySmsCodeNavFragment,
                        smsCode: String,
                        verifyType: Int,
                        onVerifyStart: () -> Unit,
                        onVerifySuccess: () -> Unit,
                        onVerifyFail: (Throwable) -> Unit
                    ) {
                        // isSignUp true makes a successful verification end in
                        // onLoginSuccess(true).
                        verifySmsCode(
                            fragment, accountType, phoneNumber, smsCode, verifyType,
                            true, onVerifyStart, onVerifySuccess, onVerifyFail
                        )
                    }

                    // Returns false without popping anything, unlike the forgot-password callback,
                    // which pops the verify screen and returns true.
                    override fun canLeave(fragment: VerifySmsCodeNavFragment): Boolean {
                        return false
                    }
                })
                navigate(
                    R.id.verifySmsCode,
                    bundleOf(
                        "arg_phone_number" to phoneNumber,
                        "arg_display_phone" to getDisplayPhone(),
                        "arg_usage" to 7,
                        "arg_type" to "phone",
                        "arg_from" to "others"
                    )
                )
            }
            .doOnError { e -> handleLoginError((e as MtcException).code) }
            .onErrorResumeNext(Observable.empty<Boolean>())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Verifies the SMS code and exchanges the result for a token login. It then completes the
     * login and branches on isSignUp on the main thread. The verify screen's callbacks report
     * start, success and failure. Error dialogs appear on that screen's fragment, and the
     * subscription ends with that fragment's view rather than this one.
     */
    private fun verifySmsCode(
        fragment: VerifySmsCodeNavFragment,
        accountType: String,
        phoneNumber: String,
        smsCode: String,
        verifyType: Int,
        isSignUp: Boolean,
        onVerifyStart: () -> Unit,
        onVerifySuccess: () -> Unit,
        onVerifyFail: (Throwable) -> Unit
    ) {
        RxSmsVerify.verify(fragment.activity, phoneNumber, smsCode, verifyType, 0, accountType, phoneNumber)
            .flatMap { RxSmsToken.login(it, accountType, phoneNumber) }
            .doOnNext { onVerifySuccess() }
            .doOnError { onVerifyFail(it) }
            .doOnError { e ->
                if (!NetworkUtils.isNetworkConnected(requireContext())) {
                    // Without a network this message replaces the code-based one, whatever the
                    // code is.
                    showErrorDialog(getString(R.string.checkNetworkAndTryAgain), fragment)
                    return@doOnError
                }
                // Codes 2 and 3 get their own messages. Any other code shows the generic message
                // with its number.
                when (val code = (e as MtcException).code) {
                    2 -> showErrorDialog(getString(R.string.incorrectVerificationCode), fragment)
                    3 -> showErrorDialog(getString(R.string.codeExpiredDescription), fragment)
                    else -> showErrorDialog(
                        getString(R.string.unknownError) + " (code:" + code + ")",
                        fragment
                    )
                }
            }
            .flatMap {
                // Runs only after both the verification and the token login have emitted. An
                // earlier error skips it.
                RxLogin.loginAfterVerify(requireContext())
                    .doOnNext { SessionManager.getInstance().reset() }
            }
            .compose(RxTransformers.observeOnMain())
            .doOnNext {
                // Sign-up passes true, so onLoginSuccess can choose afterSignUp. Forgot-password
                // moves on to the reset-password screen instead.
                if (isSignUp) {
                    onLoginSuccess(true)
                } else {
                    navigateToOtherLogin()
                }
            }
            .onErrorResumeNext(Observable.empty<Boolean>())
            .doOnSubscribe { onVerifyStart() }
            .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * An offline device always gets the network message, even for 57603. Code 5 shows the feedback
     * prompt instead of a message. Codes not listed are logged and shown as the generic message
     * with their number, for example " (code:42)".
     */
    private fun handleLoginError(code: Int) {
        val networkError = getString(R.string.checkNetworkAndTryAgain)
        if (!NetworkUtils.isNetworkConnected(requireContext())) {
            showErrorDialog(networkError)
            return
        }
        if (code != 5) {
            val message = when (code) {
                57603 -> getString(R.string.passwordErrorDescription)
                57621 -> getString(
                    R.string.loginBlockedDescription,
                    DisplayNames.getAppName(requireContext()),
                    getString(R.string.officialEmail)
                )
                57622 -> getString(R.string.accountDeleted)
                else -> {
                    // Only unlisted codes are logged, so the named cases leave no log entry.
                    Logger.logUi("login_fail:statCode=$code", "login_fail")
                    getString(R.string.unknownError) + " (code:" + code + ")"
                }
            }
            showErrorDialog(message)
            return
        }
        showFeedbackPrompt()
    }

    /**
     * Emits the user's choice. signUpWithPhone continues only on true, the button that offers
     * sign-up with a phone number.
     */
    private fun showSignUpDialog(): Observable<Boolean> {
        return RxDialogs.Builder(this)
            .setTitle(getString(R.string.notRegisteredTitle))
            .setMessage(getString(R.string.notRegisteredMessage, DisplayNames.getAppName(requireContext())))
            .setPositiveText(
                getString(
                    R.string.signUpWith,
                    getString(R.string.phoneNumber).lowercase(Locale.getDefault())
                )
            )
            .setNegativeText(getString(R.string.cancel))
            .build()
            .show()
    }

    /**
     * forgotPassword passes a click function for the positive button so the membership check runs
     * from the dialog. signUpWithPhone relies on the default null.
     */
    private fun showConfirmDialog(
        message: String,
        positiveClickFunction: ConfirmDialogButtonClickFunction? = null
    ): Observable<Boolean> {
        return RxDialogs.Builder(this)
            .setTitle(getString(R.string.confirmPhoneNumberTitle))
            .setMessage(getString(R.string.confirmPhoneNumberMessage, message))
            .setPositiveText(getString(R.string.ok))
            .setNegativeText(getString(R.string.edit))
            .setPositiveClickFunction(positiveClickFunction)
            .build()
            .show()
    }

    /**
     * Subscribes right away and ties the dialog to the view's lifetime. Callers use it from
     * doOnError, where a returned Observable would be dropped.
     */
    private fun showAccountNotExistDialog() =
        accountNotExistDialog()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

    /**
     * The message starts with the formatted number from getDisplayPhone. forgotPassword maps this
     * dialog's result to false for the 4017 case.
     */
    private fun accountNotExistDialog(): Observable<Boolean> {
        return RxDialogs.Builder(this)
            .setTitle(getString(R.string.accountNotExistTitle))
            .setMessage(getDisplayPhone() + " " + getString(R.string.accountNotExistMessage))
            .setPositiveText(getString(R.string.ok))
            .build()
            .show()
    }

    /**
     * f lets verifySmsCode show the dialog on the verify screen rather than on this fragment. The
     * subscription is not tied to a lifecycle.
     */
    private fun showErrorDialog(message: String, f: Fragment = this) {
        RxDialogs.Builder(f)
            .setMessage(message)
            .setPositiveText(getString(R.string.ok))
            .build()
            .show()
            .subscribe()
    }

    /**
     * Only the negative button, which emits false, passes the filter and opens FeedbackActivity
     * with extra_login_step 4. OK just closes the dialog.
     */
    private fun showFeedbackPrompt() {
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.loginTroubleTitle))
            .setMessage(getString(R.string.loginTroubleMessage))
            .setPositiveText(getString(R.string.ok))
            .setNegativeText(getString(R.string.feedback))
            .build()
            .show()
            .filter { isNotFeedback -> !isNotFeedback }
            .doOnNext {
                val intent = Intent(requireContext(), FeedbackActivity::class.java)
                intent.putExtra("extra_login_step", 4)
                startActivity(intent)
            }
            .subscribe()
    }

    /**
     * isVipExpired picks the renewal wording used for 3005 or the purchase wording used for 3004.
     * Cancel emits false. Confirm returns whatever the premium dialog launcher emits, and
     * forgotPassword continues only on true.
     */
    private fun showPremiumConfirm(isVipExpired: Boolean): Observable<Boolean> {
        val message = if (isVipExpired) {
            getString(R.string.vipExpiredMessage, getString(R.string.renewPremium))
        } else {
            getString(R.string.becomePremiumMember)
        }
        val positive: String =
            if (isVipExpired) {
                getString(R.string.renewPremium)
            } else {
                getString(R.string.purchase)
            }
        return RxDialogs.Builder(this)
            .setMessage(message)
            .setPositiveText(positive)
            .setNegativeText(getString(R.string.cancel))
            .build()
            .show()
            .flatMap {
                if (!it) {
                    Observable.just(false)
                } else {
                    val context = requireContext()
                    val activity = requireActivity()
                    PremiumDialogLauncher(
                        context,
                        PremiumDialog::class.java,
                        activity.supportFragmentManager,
                        PremiumDialog.createArguments(6, PurchaseSourceHelper.create("phone", "login"))
                    )
                        .show()
                }
            }
    }

    /**
     * Locks every other input while the login button spins. stopLoginLoading reverses each of
     * these changes.
     */
    private fun startLoginLoading() {
        binding.plbLogin.showLoading()
        binding.tvCountryCode.isEnabled = false
        binding.etPhoneNumber.isEnabled = false
        binding.tilPasswordContainer.isEnabled = false
        binding.plbForgotPassword.isEnabled = false
    }

    private fun stopLoginLoading() {
        binding.plbLogin.hideLoading()
        binding.tvCountryCode.isEnabled = true
        binding.etPhoneNumber.isEnabled = true
        binding.tilPasswordContainer.isEnabled = true
        binding.plbForgotPassword.isEnabled = true
    }

    /**
     * Mirrors startLoginLoading, but the spinner is on the forgot-password button and the login
     * button is disabled.
     */
    private fun startForgotPasswordLoading() {
        binding.plbLogin.isEnabled = false
        binding.tvCountryCode.isEnabled = false
        binding.etPhoneNumber.isEnabled = false
        binding.tilPasswordContainer.isEnabled = false
        binding.plbForgotPassword.showLoading()
    }

    /**
     * Unlike stopLoginLoading, this re-enables login only when both phone and password are
     * non-blank. For example, an empty password leaves login disabled.
     */
    private fun stopForgotPasswordLoading() {
        binding.plbLogin.isEnabled =
            !binding.etPhoneNumber.text.isNullOrBlank() && !binding.etPassword.text.isNullOrBlank()
        binding.tvCountryCode.isEnabled = true
        binding.etPhoneNumber.isEnabled = true
        binding.tilPasswordContainer.isEnabled = true
        binding.plbForgotPassword.hideLoading()
    }

    /**
     * When profile setup is enabled and the profile is incomplete, this navigates to afterSignUp
     * if isVip is true, otherwise to afterLogin. In every other case it sets RESULT_OK and calls
     * finish.
     */
    private fun onLoginSuccess(isVip: Boolean) {
        if (DeviceUtils.isProfileSetupEnabled()) {
            if (!JTProfileManager.getInstance().isProfileComplete()) {
                navigate(if (isVip) R.id.afterSignUp else R.id.afterLogin)
                return
            }
        }
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    private fun navigateToOtherLogin() {
        // Reached only from the forgot-password verification. The "login" argument tells the reset
        // screen where it came from.
        navigate(R.id.resetPassword, bundleOf("arg_from" to "login"))
    }

    /**
     * Builds the prefix, a space and the number formatted for the current ISO code. The confirm
     * dialogs, the account-not-exist dialog and the verify-screen arguments all use this text.
     */
    private fun getDisplayPhone(): String {
        return countryCallingCode + " " + PhoneNumberFormatter.format(countryIso, binding.etPhoneNumber.phoneNumber)
    }
}
