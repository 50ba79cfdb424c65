/*
 * Lets the user pick and confirm a password, shows a live check mark for the minimum length, and
 * submits the result. Typing and focus changes update isLengthValid and switch the length
 * indicator between its three states. A throttled submit click runs submit(), which validates the
 * input and then either calls proceed() directly or first sends the password change and saves it
 * to the profile. proceed() picks the next screen from the host activity and device type. On one
 * sign-up path, checkMayKnow() chooses a destination from local Realm data, falling back to
 * finishing with RESULT_OK.
 */
package com.zenrimex.cyvabex.ui.password

import com.zenrimex.cyvabex.Permissions
import com.cyvabex.ui.UiUtils
import android.app.Activity
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.notify.ToastNotifier
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.RealmProvider
import com.zenrimex.cyvabex.realm.RecommendContactStorage
import com.zenrimex.cyvabex.rx.UeRequests
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.ui.login.LoginNavActivity
import com.zenrimex.cyvabex.ui.signup.SignUpNavActivity
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.DrawableUtils
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.LayoutDirectionUtils
import com.cyvabex.R
import com.cyvabex.databinding.FragmentPasswordBinding
import com.cyvabex.ui.MtcDelegate
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class PasswordNavFragment : BaseBindingFragment<FragmentPasswordBinding>(R.layout.fragment_password_nav) {

    // States of the password length condition view
    private var normalState = 0
    private val selectedState = 1
    /**
     * setConditionState turns these into view flags: 0 is enabled and unselected, 1 is enabled and
     * selected, 2 is not enabled.
     */
    private val disabledState = 2

    /**
     * Set from the required "arg_from" argument in onViewCreated and passed as the page key to
     * every Analytics call.
     */
    lateinit var from: String
    /**
     * Written by the text watcher and read by the focus listener and by submit(), so it always
     * reflects the last edit.
     */
    private var isLengthValid = false
    /**
     * matches() needs the whole text to match, so "abc12" fails and "abc123" passes; "." skips
     * line breaks, so text containing one fails.
     */
    private val lengthRegex = Regex(".{6,}")

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun isNavEnabled(): Boolean {
        return true
    }

    override fun getNavRoute(): String {
        return "setPassword"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the argument bundle lacks "arg_from".
        this.from = requireArguments().getString("arg_from")!!
        Analytics.onPageShow(context, from)
        // The 6 shown here is the same minimum that lengthRegex enforces.
        binding.tvConditionLength.text = getString(R.string.password_condition_length, 6)
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no impl
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no impl
            }

            override fun afterTextChanged(s: Editable?) {
                isLengthValid = lengthRegex.matches(s.toString())
                // A valid length shows as selected whatever the focus; otherwise the indicator
                // falls back to normal while the user types.
                val state = if (isLengthValid) selectedState else normalState
                setConditionState(binding.tvConditionLength, state)
            }
        })
        binding.etPassword.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            binding.tilPasswordContainer.isEndIconVisible = hasFocus
            // The indicator is only changed here while the length is invalid, so a met condition
            // keeps its selected look when focus leaves; a short password shows as disabled after
            // blur.
            if (!isLengthValid) {
                val state = if (hasFocus) normalState else disabledState
                setConditionState(binding.tvConditionLength, state)
            }
            // The container is selected only when focus has left and the length is still invalid.
            binding.tilPasswordContainer.isSelected = !hasFocus && !isLengthValid
        }
        // The listener fires only on later focus changes, so the end icon's visibility is set once
        // here to match the current focus.
        binding.tilPasswordContainer.isEndIconVisible = binding.etPassword.hasFocus()
        // Without this state-list drawable, the selected and enabled flags set by
        // setConditionState would not change the icon.
        setConditionDrawable(binding.tvConditionLength)

        binding.etConfirmPassword.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            binding.tilConfirmPasswordContainer.isEndIconVisible = hasFocus
        }
        binding.tilConfirmPasswordContainer.isEndIconVisible = binding.etConfirmPassword.hasFocus()

        // throttleFirst keeps the first click and drops any others within one second. The keyboard
        // is hidden before submit() runs, and the stream is disposed when the view is destroyed.
        com.jakewharton.rxbinding2.view.RxView.clicks(binding.btnSubmit)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .doOnNext {
                KeyboardUtils.hideKeyboard(context)
            }
            .doOnNext {
                submit()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun submit() {
        Analytics.onSubmit(context, from)

        var reason: String? = null
        var errorMessage: String? = null
        val psw = binding.etPassword.text.toString()
        val confirmPsw = binding.etConfirmPassword.text.toString()
        // The mismatch check runs first, so if the entries differ and are also too short, only the
        // mismatch message is shown.
        if (!TextUtils.equals(psw, confirmPsw)) {
            errorMessage = getString(R.string.password_not_match)
            reason = "unmatched"
        } else if (!isLengthValid) {
            errorMessage = getString(R.string.password_condition_length, 6)
            reason = "less8"
        }

        // errorMessage and reason are always set together, so both !! operators hold whenever this
        // branch is taken.
        if (!TextUtils.isEmpty(errorMessage)) {
            Analytics.onSubmitError(context, from, reason)
            showReasonDialog(errorMessage!!, reason!!)
            return
        }

        // On sign-up, on a tablet with phone support, no request is sent. proceed() then forwards
        // the password in the arguments to the next screen.
        if (context is SignUpNavActivity && DeviceUtils.isTablet() && DeviceUtils.isPhoneSupported()) {
            proceed()
            return
        }

        val profileManager = JTProfileManager.getInstance(context)

        // Inputs are disabled on subscribe. On error the inputs are re-enabled, the failure is
        // logged and shown, and the stream completes empty, so proceed() does not run. On success
        // the new password is saved to the profile and proceed() runs, with the inputs left
        // disabled.
        UeRequests.changePassword(profileManager.profile.password, psw)
            .compose(RxTransformers.observeOnMain())
            .doOnError { throwable -> enableInputs() }
            .doOnError { throwable -> Analytics.onSubmitError(getContext(), from, "fail") }
            .doOnError { throwable -> showNetworkError() }
            .onErrorResumeNext(Observable.empty())
            .doOnNext { analyticsReportMap -> Analytics.onSubmitSuccess(getContext(), from) }
            .doOnNext { analyticsReportMap -> JTProfileManager.edit(getContext()).setPassword(psw).apply() }
            .compose(RxTransformers.observeOnMain())
            .doOnNext { analyticsReportMap -> proceed() }
            .doOnSubscribe { throwable -> disableInputs() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun proceed() {
        // Sign-up on a tablet goes to password sign-up. Without phone support it goes to done;
        // otherwise checkMayKnow() decides. Tablets in the login or set-password flows move to
        // their next step while no password is set. Every other case finishes.
        if (activity is SignUpNavActivity) {
            if (DeviceUtils.isTablet()) {
                // apply() adds "arg_password" to this fragment's own argument bundle and passes
                // that same bundle on, so "arg_from" travels with it.
                navigate(R.id.action_sign_up_with_password, requireArguments().apply {
                    putString("arg_password", binding.etPassword.text.toString())
                })
            } else if (!DeviceUtils.isPhoneSupported()) {
                navigate(R.id.action_sign_up_done)
            } else {
                checkMayKnow()
            }
        } else if (DeviceUtils.isTablet()) {
            val profileManager = JTProfileManager.getInstance()
            if (!profileManager.isPasswordSet()) {
                if (activity is LoginNavActivity) {
                    navigate(R.id.action_login_next)
                    return
                } else if (activity is SetPasswordActivity) {
                    navigate(R.id.action_set_password_next)
                    return
                }
            }
            finishWithResult()
        } else {
            finishWithResult()
        }

    }

    private fun showReasonDialog(message: String, reason: String) {
        val dialog = RxDialogs.Builder(this)
            .setMessage(message)
            .setPositiveText(getString(R.string.ok))
            .build()
        // The filter lets only true values through, so the confirm event is logged only when the
        // dialog emits true.
        dialog.show()
            .filter { value -> value }
            .doOnNext { value -> Analytics.onReasonDialogConfirm(context, reason) }
            .subscribe()
    }

    private fun showNetworkError() {
        val message: String
        // Connectivity is checked when the error is shown, which decides between the offline
        // message and the service-unavailable message.
        if (!MtcDelegate.isNetworkAvailable(context)) {
            message = getString(R.string.network_unavailable)
        } else {
            message = getString(R.string.service_temporarily_unavailable)
        }
        val dialog = RxDialogs.Builder(this)
            .setTitle(getString(R.string.set_password_failed))
            .setMessage(message)
            .setPositiveText(getString(R.string.ok))
            .build()
        dialog.show()
            .subscribe()
    }

    private fun disableInputs() {
        binding.etPassword.isEnabled = false
        binding.etConfirmPassword.isEnabled = false
        binding.btnSubmit.showLoading()
    }

    private fun enableInputs() {
        binding.etPassword.isEnabled = true
        binding.etConfirmPassword.isEnabled = true
        binding.btnSubmit.hideLoading()
    }

    /**
     * Each icon is a tinted copy, so the three tints do not affect each other.
     */
    private fun setConditionDrawable(textView: TextView) {
        val normalDrawable = DrawableUtils.tintDrawableCopy(ContextCompat.getDrawable(requireContext(), R.drawable.ic_condition_check),
            ColorUtils2.getColor(requireContext(), android.R.attr.textColorSecondary))
        val selectedDrawable = DrawableUtils.tintDrawableCopy(ContextCompat.getDrawable(requireContext(), R.drawable.ic_condition_check),
            ColorUtils2.getColor(requireContext(), R.attr.conditionSelectedColor))
        val disableDrawable = DrawableUtils.tintDrawableCopy(ContextCompat.getDrawable(requireContext(), R.drawable.ic_condition_disabled),
            ColorUtils2.getColor(requireContext(), R.attr.conditionDisabledColor))

        val stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first matching entry, so disabled wins over selected; for
        // example, enabled=false with selected=true shows the disabled icon. The empty set is the
        // fallback.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        stateListDrawable.addState(intArrayOf(), normalDrawable)
        // When LayoutDirectionUtils reports RTL, the icon goes at the relative start. Otherwise
        // UiUtils.isRtl decides whether it sits on the right or the left.
        if (LayoutDirectionUtils.isRtl()) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(stateListDrawable, null, null, null)
        } else {
            val rtl = UiUtils.isRtl(context)
            textView.setCompoundDrawablesWithIntrinsicBounds(if (rtl) null else stateListDrawable, null, if (rtl) stateListDrawable else null, null)
        }
    }

    private fun setConditionState(textView: TextView, state: Int) {
        textView.isSelected = state == selectedState
        textView.isEnabled = state != disabledState
    }

    private fun checkMayKnow() {
        // The refresh emits a Boolean success flag for MayKnowFetcher. Any failure there switches
        // to the contact-permission path. If that path fails too, for example with no contacts,
        // the screen finishes with RESULT_OK. Otherwise each emitted id is passed to navigate().
        ToastNotifier.requestRefresh("serverFriendRefresh", true)
            .flatMap(MayKnowFetcher)
            .onErrorResumeNext(Function<Throwable, ObservableSource<Int>> {
                Observable.just(Permissions.hasPermission(requireContext(), "android.permission.READ_CONTACTS"))
                    .flatMap(ContactPermissionMapper)
            })
            .doOnNext { navigate(it) }
            .doOnError { finishWithResult() }
            .onErrorResumeNext(Observable.empty())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun finishWithResult() {
        // Reports RESULT_OK with no data, then finishes.
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    private object MayKnowFetcher : Function<Boolean, ObservableSource<out Int>> {
        @Throws(Exception::class)
        override fun apply(success: Boolean): ObservableSource<out Int> {
            // Throwing here hands control to the onErrorResumeNext fallback in checkMayKnow().
            if (!success) {
                throw MtcException("fetch fail")
            }
            return Observable.just(true)
                .map(MayKnowResultMapper)
                .compose(RxTransformers.applySchedulers())
        }

        private object MayKnowResultMapper : Function<Boolean, Int> {
            @Throws(Exception::class)
            override fun apply(success: Boolean): Int {
                // use() closes the Realm instance even when the empty-result exception is thrown.
                return RealmProvider.getInstance().use { realm ->
                    val mayKnows = RecommendContactStorage.queryPeopleYouMayKnow(realm)
                    if (mayKnows.isEmpty())
                        throw MtcException("no may know data")
                    R.id.action_to_may_know
                }
            }
        }
    }

    private object ContactPermissionMapper : Function<Boolean, ObservableSource<out Int>> {
        @Throws(Exception::class)
        override fun apply(isGranted: Boolean): ObservableSource<out Int> {
            // Without the contacts permission, the permission screen is chosen directly and no
            // Realm query runs.
            return if (isGranted) Observable.just(isGranted)
                .map(ContactExistenceCheck)
                .compose(RxTransformers.applySchedulers())
            else Observable.just(R.id.action_to_contact_permission)
        }

        private object ContactExistenceCheck : Function<Boolean, Int> {
            @Throws(Exception::class)
            override fun apply(isGranted: Boolean): Int {
                // No stored contacts throws, which makes checkMayKnow() finish. If no contact is
                // invited, the invite screen is chosen; otherwise the contacts screen.
                return RealmProvider.getInstance().use { realm ->
                    val contacts = realm.where(Contact::class.java).findAll()
                    if (contacts.isEmpty())
                        throw MtcException("no contact data")
                    if (contacts.none { it.isInvited() })
                        R.id.action_to_invite_contacts
                    else R.id.action_to_contacts
                }
            }
        }
    }
}
