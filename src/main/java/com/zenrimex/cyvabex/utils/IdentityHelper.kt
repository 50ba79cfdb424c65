package com.zenrimex.cyvabex.utils

import android.content.Context
import android.text.TextUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zenrimex.cyvabex.errors.MtcException
import com.zenrimex.cyvabex.model.CountryManager
import com.cyvabex.ui.UiUtils
import java.util.Locale

/**
 * The country and phone number a phone login starts with, and phone numbers in the form the
 * account service takes.
 */
object IdentityHelper {

    /**
     * countryCode is the calling code without "+" (e.g. "86"); phoneNumber is the national number
     * of this device's SIM card when it belongs to that country, else "".
     */
    class CountryInfo(val countryIso: String, val countryName: String, val countryCode: String, val phoneNumber: String)

    /**
     * The China version always starts with China. Otherwise the country is the SIM's or network's,
     * then the device locale's, then "US".
     */
    @JvmStatic
    fun getCountryInfo(context: Context, isChinaVersion: Boolean): CountryInfo {
        var iso = if (isChinaVersion) "CN" else UiUtils.getCountryCode(context)
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().country
        }
        if (TextUtils.isEmpty(iso)) {
            iso = "US"
        }
        iso = iso.uppercase(Locale.US)
        var phoneNumber = ""
        val simNumber = UiUtils.getSimNumber(context)
        if (!TextUtils.isEmpty(simNumber)) {
            try {
                val util = PhoneNumberUtil.getInstance()
                val parsed = util.parse(simNumber, iso)
                if (util.getRegionCodeForNumber(parsed) == iso) {
                    phoneNumber = parsed.nationalNumber.toString()
                }
            } catch (e: NumberParseException) {
                // an unreadable SIM number is not offered
            }
        }
        return CountryInfo(iso, CountryManager.getCountryDisplayName(context, iso),
            CountryManager.getDialCodeByCountry(context, iso), phoneNumber)
    }

    /**
     * The number in E.164 form, e.g. "+86" and "138 0013 8000" give "+8613800138000". An invalid
     * number throws MtcException.
     */
    @JvmStatic
    fun formatPhoneNumber(callingCode: String, number: String): String {
        val util = PhoneNumberUtil.getInstance()
        try {
            val parsed = util.parse(callingCode + number, null)
            if (!util.isValidNumber(parsed)) {
                throw MtcException("invalid phone number")
            }
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            throw MtcException(e)
        }
    }
}
