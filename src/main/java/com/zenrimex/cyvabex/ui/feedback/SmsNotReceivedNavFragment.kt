/*
 * Shows a feedback form for an SMS that did not arrive and sends it as one text body. The carrier,
 * city and email fields are prefilled from AccountSession when the view is created. Each accepted
 * tap on the submit button hides the keyboard and runs submitFeedback. That method checks the
 * email, saves all three fields back to AccountSession, builds a '#'-delimited body and passes it
 * to FeedbackUtils.send. The feedback type is read from the arguments in onCreate, before any view
 * work uses it.
 */
package com.zenrimex.cyvabex.ui.feedback

import com.zenrimex.cyvabex.utils.ToastUtils
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import androidx.navigation.fragment.findNavController
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.account.AccountSession
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.ToastUtils2
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSmsNotReceivedNavBinding
import com.cyvabex.ui.DisplayNames
import com.cyvabex.ui.FeedbackUtils
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SmsNotReceivedNavFragment : BaseBindingFragment<FragmentSmsNotReceivedNavBinding>(R.layout.fragment_sms_not_received_nav) {

    /**
     * Set from the "arg_type" argument in onCreate and passed to both analytics calls; reading it
     * before onCreate throws.
     */
    lateinit var feedbackType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedbackType = requireArguments().getString("arg_type")!!
        Analytics.trackFeedbackShow(context, feedbackType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These are the values saved by the last submit, so a returning user sees what they typed
        // before.
        binding.etCarrier.setText(AccountSession.getString("feedback_carrier"))
        binding.etCity.setText(AccountSession.getString("feedback_city"))
        binding.etEmail.setText(AccountSession.getString("feedback_email"))

        // throttleFirst drops taps within 1000 ms of an accepted one: taps at 0, 400 and 1200 ms
        // run only twice. Binding to DESTROY_VIEW ends the subscription along with the view
        // binding.
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.btnSubmit)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .doOnNext { KeyboardUtils.hideKeyboard(context) }
                .doOnNext { submitFeedback() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun isToolbarVisible() = false

    override fun getPageName() = "feedback"

    private fun submitFeedback() {
        Analytics.trackFeedbackSubmit(context, feedbackType)

        if (!Patterns.EMAIL_ADDRESS.matcher(binding.etEmail.text).find()) {
            showInvalidEmailDialog()
            return
        }

        val email = binding.etEmail.text.toString()
        val city = binding.etCity.text.toString()
        val carrier = binding.etCarrier.text.toString()

        AccountSession.putString("feedback_email", email)
        AccountSession.putString("feedback_city", city)
        AccountSession.putString("feedback_carrier", carrier)

        // Each field of the feedback body is wrapped in '#' markers
        var body = "#${getString(R.string.feedback_sms_not_received_subject)}#"
        if (!TextUtils.isEmpty(email)) {
            body += "\n\n#${email}#"
        }
        if (!TextUtils.isEmpty(city)) {
            body += "\n#${city}#"
        }
        if (!TextUtils.isEmpty(carrier)) {
            body += "\n#${carrier}#"
        }
        val contacts = DisplayNames.getCurrentUser()
        body += "\n#${contacts}#"
        // Both doOnSubscribe steps run when the subscription starts, so the toast and the
        // navigation up happen without waiting for the send to finish.
        FeedbackUtils.send(body, null)
                .doOnSubscribe { ToastUtils.showToast(context, R.string.feedback_toast_submitted) }
                .doOnSubscribe { findNavController().navigateUp() }
                .subscribe()
    }

    /**
     * The dialog emits a Boolean, and only true emissions get past filter, which then moves focus
     * to the email field.
     */
    private fun showInvalidEmailDialog(): Disposable {
        return RxDialogs.Builder(this)
                .setMessage(getString(R.string.feedback_invalid_email_message))
                .setPositiveText(getString(R.string.feedback_invalid_email_button))
                .build().show()
                .filter { it }
                .doOnNext { binding.etEmail.requestFocus() }
                .subscribe()
    }
}
