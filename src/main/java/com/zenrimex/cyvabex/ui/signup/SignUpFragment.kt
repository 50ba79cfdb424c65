package com.zenrimex.cyvabex.ui.signup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding2.view.RxView
import com.zenrimex.cyvabex.CountryListActivity
import com.zenrimex.cyvabex.base.BaseBindingFragment
import com.zenrimex.cyvabex.contact.PhoneNumberFormatter
import com.zenrimex.cyvabex.dialog.rx.RxDialogs
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.rx.lifecycle.FragmentEvent
import com.zenrimex.cyvabex.utils.DeviceUtils
import com.zenrimex.cyvabex.utils.IdentityHelper
import com.zenrimex.cyvabex.utils.KeyboardUtils
import com.zenrimex.cyvabex.utils.ToastUtils
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSignUpPhoneBinding
import java.util.concurrent.TimeUnit

/**
 * The phone-number step of a sign-up flow: the country, the number and a next button. Next checks
 * the number and hands over to onNext, which a subclass fills in, usually with showVerifySms and the
 * code page. phoneNumber is the entered number in E.164 form, e.g. "+8613800138000", and
 * displayPhone the same for reading, e.g. "+86 138 0013 8000"; both are set before onNext runs.
 */
open class SignUpFragment : BaseBindingFragment<FragmentSignUpPhoneBinding>(R.layout.fragment_sign_up_phone) {

    var phoneNumber: String = ""
        private set
    var displayPhone: String = ""
        private set

    private var countryIso = ""
    private var countryCallingCode = ""
    private var countryName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val countryInfo = IdentityHelper.getCountryInfo(requireContext(), DeviceUtils.isChina())
        countryIso = countryInfo.countryIso
        countryName = countryInfo.countryName
        countryCallingCode = if (countryInfo.countryCode.isNotEmpty()) "+${countryInfo.countryCode}" else ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showCountry()
        RxView.clicks(binding.tvCountryCode)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { startActivityForResult(Intent(requireContext(), CountryListActivity::class.java), REQUEST_CODE_COUNTRY_LIST) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        RxView.clicks(binding.btnNext)
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .doOnNext { KeyboardUtils.hideKeyboard(context) }
            .doOnNext { next() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_COUNTRY_LIST || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val country = data.getParcelableExtra<CountryManager.Country>("extra_country") ?: return
        countryIso = country.isoCode
        countryName = country.displayName
        countryCallingCode = country.dialCode
        showCountry()
    }

    /**
     * Ends the page's time on screen whenever it leaves the screen.
     */
    override fun onPause() {
        onPageLeave()
        super.onPause()
    }

    open fun onPageLeave() {
    }

    /**
     * Runs once a valid number is entered and next is tapped.
     */
    open fun onNext() {
    }

    /**
     * Asks whether the code may be sent to displayPhone: shown runs when the user agrees,
     * dismissed when the user goes back to edit the number.
     */
    fun showVerifySms(displayPhone: String, shown: () -> Unit, dismissed: () -> Unit) {
        RxDialogs.Builder(this)
            .setTitle(getString(R.string.confirmPhoneNumberTitle))
            .setMessage(getString(R.string.confirmPhoneNumberMessage, displayPhone))
            .setPositiveText(getString(R.string.ok))
            .setNegativeText(getString(R.string.edit))
            .build()
            .show()
            .doOnNext { if (it) shown() else dismissed() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * fragment hosts the dialog, e.g. the code page while it is in front.
     */
    fun showErrorDialog(message: String, fragment: Fragment = this) {
        RxDialogs.Builder(fragment)
            .setMessage(message)
            .setPositiveText(getString(R.string.ok))
            .build()
            .show()
            .subscribe()
    }

    private fun showCountry() {
        binding.tvCountryCode.text = getString(R.string.countryNameAndCode, countryName, countryCallingCode)
        binding.etPhoneNumber.setCountryIso(countryIso)
    }

    private fun next() {
        val number = binding.etPhoneNumber.phoneNumber
        try {
            phoneNumber = IdentityHelper.formatPhoneNumber(countryCallingCode, number)
        } catch (e: MtcException) {
            ToastUtils.showToast(context, R.string.invalidPhoneNumber)
            return
        }
        displayPhone = countryCallingCode + " " + PhoneNumberFormatter.format(countryIso, number)
        onNext()
    }

    companion object {
        private const val REQUEST_CODE_COUNTRY_LIST = 1
    }
}
