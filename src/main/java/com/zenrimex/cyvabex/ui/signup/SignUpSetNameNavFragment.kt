/*
 * Handles the nickname step of sign-up. When the terms text is visible, the two document names
 * inside that sentence become tappable links that open their pages in a web view. The Next button,
 * limited to one tap per second, hides the keyboard and then either moves to the birthday step
 * with the typed nickname or asks the user to agree first. Agreement is read from the checkbox
 * only when Next is tapped.
 */
package com.zenrimex.cyvabex.ui.signup

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.os.bundleOf
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.WebViewActivity
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSignUpSetNameBinding
import java.util.concurrent.TimeUnit

class SignUpSetNameNavFragment : BaseBindingFragment<FragmentSignUpSetNameBinding>(R.layout.fragment_sign_up_set_name) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (binding.tvTermsPrivacy.visibility == View.VISIBLE) {
            val terms = getString(R.string.Terms)
            val privacy = getString(R.string.Privacy_policy)
            val trp = getString(R.string.I_have_read_terms_privacy, terms, privacy)
            // Each index is the first occurrence of that name in the formatted sentence; a name
            // starting at 16 with length 5 gets a span over characters 16 to 20.
            val termsIndex = trp.indexOf(terms)
            val privacyIndex = trp.indexOf(privacy)
            val spannableString = SpannableString(trp)
            val termsSpan: ClickableSpan =
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(requireActivity(), getString(R.string.terms_url), terms)
                    }
                }
            val privacySpan: ClickableSpan =
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.start(requireActivity(), getString(R.string.privacy_policy_url), privacy)
                    }
                }
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the name out of the link.
            spannableString.setSpan(
                termsSpan, termsIndex, termsIndex + terms.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                privacySpan, privacyIndex, privacyIndex + privacy.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvTermsPrivacy.let {
                it.text = spannableString
                // ClickableSpan taps only fire when a LinkMovementMethod is set, and the
                // transparent highlight hides the pressed-link background.
                it.movementMethod = LinkMovementMethod.getInstance()
                it.highlightColor = Color.TRANSPARENT
            }
        }

        RxView.clicks(binding.btnNext).throttleFirst(
            1000L,
            TimeUnit.MILLISECONDS
        )
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { submitNickname() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun getPageName(): String? = "signUpSetName"

    private fun submitNickname() {
        Analytics.logNicknameSubmit(context)
        if (binding.cbTermsPrivacy.isChecked) {
            // The nickname is passed exactly as typed, without trimming and possibly empty.
            navigate(
                R.id.action_to_set_birthday, bundleOf(
                    "arg_nickname" to binding.etNickName.text.toString()
                )
            )
        } else {
            showTermsRequiredDialog()
        }
    }

    private fun showTermsRequiredDialog() {
        val terms = getString(R.string.Terms)
        val privacy = getString(R.string.Privacy_policy)
        // The dialog's result is ignored, so subscribing only shows it and the user stays on this
        // step.
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.agree_terms_privacy_required, terms, privacy))
            .setMessage(getString(R.string.terms_privacy_required_message))
            .build()
            .show()
            .subscribe()
    }

    override fun isBackEnabled(): Boolean = false
}
