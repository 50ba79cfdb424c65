/*
 * Shows the screen where the user enters an SMS code sent to a phone number, sends that code on
 * open and offers a throttled resend with a countdown. Verification itself is handed to a static
 * VerifyMethodConfig, which must be set before the view is created or the screen pops itself.
 * Codes that arrive through RxBus as SmsCodeEvent are typed in and submitted automatically. The
 * countdown, codeType and sending flag live on the fragment, not the view, so they carry over when
 * the view is destroyed and rebuilt.
 */
package com.zenrimex.cyvabex.ui.sms

import com.zenrimex.cyvabex.utils.Logger
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.rx.RxBus
import com.zenrimex.cyvabex.rx.RxCountdown
import com.zenrimex.cyvabex.rx.RxSmsCode
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.sms.SmsCodeEvent
import com.zenrimex.cyvabex.ui.signup.SignUpNavActivity
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.cyvabex.R
import com.cyvabex.databinding.FragmentVerifySmsCodeBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.properties.Delegates
import java.util.concurrent.TimeUnit

class VerifySmsCodeNavFragment : BaseBindingFragment<FragmentVerifySmsCodeBinding>(R.layout.fragment_verify_sms_code) {

    companion object {
        /**
         * Supplies the verification call and the back-navigation rule; sendVerifyRequest is
         * expected to call onStart, then onSuccess or onError.
         */
        interface VerifyMethodConfig {
            fun sendVerifyRequest(
                fragment: VerifySmsCodeNavFragment,
                code: String,
                usage: Int,
                onStart: () -> Unit,
                onSuccess: () -> Unit,
                onError: (Throwable) -> Unit
            )

            fun canLeave(fragment: VerifySmsCodeNavFragment): Boolean
        }

        /**
         * Shared by every instance through the companion, so the last config set applies to all of
         * them.
         */
        private var methodConfig: VerifyMethodConfig? = null
        fun setMethodConfig(config: VerifyMethodConfig?) {
            this.methodConfig = config
        }
    }

    /**
     * Set once the first send is subscribed, so a rebuilt view does not send a second code.
     */
    private var sending = false
    lateinit var displayPhone: String
    lateinit var phoneNumber: String

    /**
     * Elapsed-realtime stamp from onDestroyView; zero means there is no pause to subtract.
     */
    private var lastPauseTime: Long = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (methodConfig == null) {
            Logger.info("VerifySmsCodeNavFragment", "methodConfig is null, popBackStack")
            findNavController().popBackStack()
            return
        }
        // For example, 40 seconds left and a rebuilt view 15 seconds later gives 25; a gap longer
        // than the remainder is clamped to 0.
        if (!sending) sendCode()
        // Take the time spent away from the view off the remaining countdown
        val intervalSeconds = if (lastPauseTime > 0) {
            ((SystemClock.elapsedRealtime() - lastPauseTime) / 1000).toInt()
        } else {
            0
        }
        countdown -= intervalSeconds
        if (countdown < 0) countdown = 0
        binding.tvPhoneNumber.text = displayPhone
        // Subscribing here starts the countdown at once, before any click on resend.
        RxView.clicks(binding.tvResend)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { resendCode() }
            .doOnSubscribe { startCountdown() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        RxView.clicks(binding.tvVerify)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { verifyCode() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        RxView.clicks(binding.tvNotReceive)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { navigateNext() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // Only codes for this number and the current codeType are used, and none while a
        // verification is loading.
        RxBus.getInstance().observeType(SmsCodeEvent::class.java)
            .filter {
                it.phoneNumber == phoneNumber && it.codeType == codeType
            }
            .filter {
                !binding.tvVerify.isLoading
            }
            .doOnNext {
                binding.etSmsCode.setText(it.code)
            }
            .doOnNext {
                binding.etSmsCode.setSelection(binding.etSmsCode.length())
            }
            .doOnNext {
                // Goes through the verify click stream, so the 1 second throttle and keyboard
                // hiding apply to auto-filled codes too.
                binding.tvVerify.performClick()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        KeyboardUtils.showKeyboardDelayed(binding.etSmsCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lastPauseTime = SystemClock.elapsedRealtime()
    }

    /**
     * Replaced by the value emitted from a send or resend, and passed as the usage argument when
     * verifying.
     */
    private var codeType = 1

    private fun sendCode() {
        // Errors are cast to MtcException for the dialog and then swallowed, so the stream just
        // completes.
        RxSmsCode
            .send(requireActivity(), phoneNumber, usage)
            .doOnNext { codeType = it }
            .doOnError { showSendError(it as MtcException) }
            .onErrorResumeNext(Observable.empty())
            .doOnSubscribe { sending = true }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun resendCode() {
        RxSmsCode.resend(requireActivity(), phoneNumber, usage)
            .doOnNext { codeType = it }
            .doOnError { showSendError(it as MtcException) }
            .onErrorResumeNext(Observable.empty())
            .doOnSubscribe { countdown = 60; lastPauseTime = 0; codeType = 1 }
            .doOnSubscribe { startCountdown() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun showSendError(e: MtcException) {
        // These three codes get the "too frequent" dialog, with a wait text built from the plural
        // for 1; any other code gets the network dialog.
        if (e.code == 3002 ||
            e.code == 3003 ||
            e.code == 4
        ) {
            showErrorDialog(
                title = getString(R.string.Try_again_later),
                message = getString(
                    R.string.Too_frequent_format, resources.getQuantityString(R.plurals.retry_wait_time, 1, 1.toString())
                )
            )
        } else {
            showErrorDialog(
                title = getString(R.string.send_sms_code_fail),
                message = getString(R.string.Please_check_the_network_and_try_again)
            )
        }
    }

    private fun showErrorDialog(title: String, message: String?) {
        RxDialogs.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(getString(R.string.ok))
            .build()
            .show()
            .subscribe()
    }

    private var countdown = 60

    /**
     * Picks up the current countdown value, so a rebuilt view resumes from what was left.
     */
    private fun startCountdown() {
        Observable.just(countdown)
            .flatMap {
                if (it == 0) Observable.empty<Long>()
                RxCountdown.start(1000, it * 1000L)
            }
            .map { it / 1000 }
            .doOnNext { countdown = it.toInt() }
            .filter { it > 0 }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                binding.tvResend.text = "$it " + getString(R.string.resend_countdown_suffix)
                binding.tvResend.isEnabled = false
            }
            .doOnComplete {
                binding.tvResend.setText(R.string.resend)
                // Resend stays disabled while a verification is still loading.
                binding.tvResend.isEnabled = !binding.tvVerify.isLoading
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    lateinit var type: String
    lateinit var from: String
    private var usage by Delegates.notNull<Int>()

    /**
     * Missing string arguments make the !! throw; a missing usage becomes -1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireArguments().let {
            displayPhone = it.getString("arg_display_phone")!!
            phoneNumber = it.getString("arg_phone_number")!!
            usage = it.getInt("arg_usage", -1)
            type = it.getString("arg_type")!!
            from = it.getString("arg_from")!!
        }
        Analytics.trackVerifyCodeShow(context, type, from)
    }

    override fun getPageName(): String {
        return "verifyCode"
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    private fun verifyCode() {
        // Throws if methodConfig was cleared after the view was created.
        methodConfig!!.sendVerifyRequest(
            this,
            code = binding.etSmsCode.text.toString(),
            usage = codeType,
            onStart = {
                disableInputs()
            },
            onSuccess = {
                Analytics.trackVerifyCodeResult(context, type, from, "ok")
            },
            onError = {
                Analytics.trackVerifyCodeResult(
                    context,
                    type,
                    from,
                    if ((it as MtcException).code == 2) "incorrect" else "fail"
                )
                enableInputs()
            })
    }

    private fun navigateNext() {
        Analytics.trackNotReceiveCodeClick(context, type, from)
        // The sign-up host uses its own action id; any other host uses the general one.
        val action = if (context is SignUpNavActivity) R.id.action_sign_up_to_sms_not_received else R.id.action_to_sms_not_received
        navigate(action, bundleOf("arg_type" to type))
    }

    /**
     * Locks all inputs and shows the loading state; the auto-fill filter and the countdown
     * completion both read that loading state.
     */
    private fun disableInputs() {
        binding.etSmsCode.isEnabled = false
        binding.tvResend.isEnabled = false
        binding.tvVerify.showLoading()
        binding.tvNotReceive.isEnabled = false
    }

    private fun enableInputs() {
        binding.etSmsCode.isEnabled = true
        binding.tvResend.isEnabled = true
        binding.tvVerify.hideLoading()
        binding.tvNotReceive.isEnabled = true
    }

    override fun onBackPressed(): Boolean {
        // While verification is loading this returns true without asking the config.
        if (!binding.tvVerify.isLoading) {
            return methodConfig!!.canLeave(this)
        }
        return true
    }

    fun showChangePhoneNumberDialog() {
        RxDialogs.Builder(this)
            .setMessage(getString(R.string.change_phone_number_message))
            .setPositiveText(getString(R.string.change_phone_number))
            .setNegativeText(getString(R.string.cancel))
            .build()
            .show()
            .filter { it }
            .doOnNext { findNavController().navigateUp() }
            .subscribe()
    }
}
