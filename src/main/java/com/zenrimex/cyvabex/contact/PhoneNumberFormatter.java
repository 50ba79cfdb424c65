package com.zenrimex.cyvabex.contact;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a phone number for display in international form, e.g. "+8613812345678" gives
 * "+86 138 1234 5678". isoCode is the region used when the number has no country code; a number
 * that does not parse comes back unchanged.
 */
public class PhoneNumberFormatter {

    public static String format(String isoCode, String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(number, isoCode), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return number;
        }
    }
}
