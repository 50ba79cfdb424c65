/*
 * Collects a birthday with a themed date picker and, on submit, takes one of three routes: a
 * dialog pointing to the kids app, navigation to phone sign-up, or a background request for
 * available ids followed by navigation to a confirm-id or set-id screen. The picked date lives in
 * selectedBirthday, and while it is null maxBirthday serves as the default in both the picker and
 * the submit. Both click streams accept at most one tap per second and are disposed when the view
 * is destroyed. Navigation reuses the fragment's own arguments bundle with the birthday added, so
 * keys already in it, such as arg_nickname, travel on.
 */
package com.zenrimex.cyvabex.ui.signup

import com.zenrimex.cyvabex.App
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.analytics.Analytics
import com.zenrimex.cyvabex.config.ConfigManager
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.helpers.ApiClientHelper
import com.zenrimex.cyvabex.model.RateHelper
import com.zenrimex.cyvabex.rx.RxTransformers
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.AgeUtils
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.view.ThemedDatePickerDialog
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSignUpSetBirthdayBinding
import com.cyvabex.ui.DisplayNames
import com.cyvabex.ui.LocaleUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.DateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Sign-up step that collects a birthday and then either recommends the kids app, moves on to phone
 * sign-up, or fetches a suggested CyvaBex id and routes to the confirm-id or set-id screen.
 */
class SignUpSetBirthdayNavFragment : BaseBindingFragment<FragmentSignUpSetBirthdayBinding>(R.layout.fragment_sign_up_set_birthday) {

    // Default birthday offered by the picker: 12 or 18 years before today
    private val maxBirthday = Calendar.getInstance().apply {
        val age = if (DeviceUtils.isYoungerRegion()) 12 else 18
        // Only the year changes, so the default keeps today's month, day and time of day; with age
        // 18, year Y becomes Y − 18.
        this[Calendar.YEAR] = this[Calendar.YEAR] - age
    }
    /**
     * Null until the user confirms a date in the picker.
     */
    private var selectedBirthday: Calendar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On a fresh view nothing is picked yet, so the layout's own text stays until a date is
        // chosen.
        updateBirthdayText()
        // throttleFirst accepts a tap and ignores further taps for 1000 ms, so a quick double tap
        // opens only one picker.
        RxView.clicks(binding.tvBirthday).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .doOnNext { showDatePicker() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        RxView.clicks(binding.btnSubmit).throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .doOnNext { submitBirthday() }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    override fun getPageName(): String? = "signUpSetBirthday"

    private fun updateBirthdayText() {
        selectedBirthday?.let { binding.tvBirthday.text = formatDate(it) }
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // The picker opens on the previous choice, or on the default when nothing has been picked.
        val birthday = selectedBirthday ?: maxBirthday
        calendar.timeInMillis = birthday.timeInMillis
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val selected = Calendar.getInstance()
            // Starting from the default copies its time of day, so picking the default's own day
            // gives exactly the same millis and is logged as "auto" at submit.
            selected.timeInMillis = maxBirthday.timeInMillis
            selected[Calendar.YEAR] = year
            // The picker reports a zero-based month, which matches Calendar.MONTH, so it is stored
            // unchanged.
            selected[Calendar.MONTH] = month
            selected[Calendar.DAY_OF_MONTH] = dayOfMonth
            this.selectedBirthday = selected
            updateBirthdayText()
        }
        val dialog = ThemedDatePickerDialog(
            requireContext(),
            listener,
            calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])
        dialog.show()
    }

    private fun submitBirthday() {
        val birthday = (selectedBirthday ?: maxBirthday).timeInMillis
        val age = AgeUtils.ageOf(birthday)
        // Users young enough are offered the kids app instead of signing up here
        if (App.isKidsMode() && age <= AgeUtils.MAX_KIDS_AGE) {
            // Only a positive answer (true) passes the filter and opens the store; this dialog
            // stream is not bound to the view's lifecycle.
            RxDialogs.Builder(this)
                .setTitle(getString(R.string.kids_app_recommend_title, DisplayNames.getAppName(requireContext()), "CyvaBex Kids"))
                .setMessage(getString(R.string.kids_app_recommend_message, "CyvaBex Kids"))
                .setPositiveText(getString(R.string.kids_app_download))
                .build()
                .show()
                .doOnNext { Analytics.logKidsDialogResult(context, it) }
                .filter { it }
                .doOnNext { RateHelper.openStoreFor(activity, "com.cyvabex.kids.android") }
                .doOnSubscribe { Analytics.logBirthdaySubmit(context, "alert") }
                .subscribe()
        } else {
            // "auto" when the submitted millis equal the default, which covers both no pick and
            // picking the default's day; any other date logs "custom".
            Analytics.logBirthdaySubmit(context, if (birthday == maxBirthday.timeInMillis) "auto" else "custom")
            (App.isKidsMode() && DeviceUtils.isPhoneSignUpEnabled()).let { isPhoneSignUp ->
                Observable.just(isPhoneSignUp)
                        .flatMap { isPhone ->
                            if (isPhone) {
                                Observable.just(true)
                                        .doOnNext {
                                            // The existing arguments are changed in place, and
                                            // requireArguments throws if the fragment was given
                                            // none.
                                            val args = requireArguments()
                                            args.putLong("arg_birthday", birthday)
                                            navigate(R.id.action_to_phone_sign_up, args)
                                        }
                            } else {
                                // The id request runs after observeOnIo, and results return to the
                                // main thread before analytics and navigation touch the UI.
                                Observable.just(requireContext())
                                        .compose(RxTransformers.observeOnIo())
                                        .flatMap {
                                            ApiClientHelper.getInstance()
                                                    .getAvailableCyvaBexIds(
                                                        it, birthday.toString(),
                                                        requireArguments().getString("arg_nickname"))
                                        }
                                        .timeout(ConfigManager.getInstance().requestTimeout, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnNext { Analytics.logAvailableIds(context, it.size) }
                                        .map {
                                            // Only the first suggested id is used, and an empty
                                            // list becomes "".
                                            if (it.isNotEmpty()) {
                                                return@map it[0]
                                            }
                                            return@map ""
                                        }
                                        .doOnError {
                                            // Errors are logged and then replaced with "", so a
                                            // timeout or failed request lands on the set-id screen
                                            // just as an empty result does.
                                            if (it is TimeoutException) {
                                                Analytics.logTimeout(context)
                                            } else {
                                                Analytics.logError(context)
                                            }
                                        }
                                        .onErrorReturnItem("")
                                        .compose(RxTransformers.observeOnMain())
                                        .doOnNext {
                                            val args = requireArguments()
                                            args.putLong("arg_birthday", birthday)
                                            args.putString("arg_cyvabex_id", it)
                                            // A non-empty id leads to the screen that confirms it;
                                            // an empty one leads to entering an id by hand.
                                            if (it.isNotEmpty()) {
                                                navigate(R.id.action_to_confirm_cyvabex_id, args)
                                            } else {
                                                navigate(R.id.action_to_set_cyvabex_id, args)
                                            }
                                        }
                                        .doOnSubscribe { Analytics.logSubscribeStart() }
                                        .doOnSubscribe { setLoadingState() }
                            }
                        }
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe()
            }
        }
    }

    /**
     * Runs when the id request is subscribed, so the date field cannot be tapped and the button
     * shows progress while the request is in flight.
     */
    private fun setLoadingState() {
        binding.tvBirthday.isEnabled = false
        binding.btnSubmit.showLoading()
    }

    override fun isBackEnabled(): Boolean = false

    companion object {
        /**
         * Uses the medium date style of the app's current locale rather than the device default.
         */
        private fun formatDate(calendar: Calendar): String? {
            val dateFormat = DateFormat.getDateInstance(
                DateFormat.MEDIUM, LocaleUtil.currentLocale())
            return dateFormat.format(calendar.timeInMillis)
        }
    }
}
