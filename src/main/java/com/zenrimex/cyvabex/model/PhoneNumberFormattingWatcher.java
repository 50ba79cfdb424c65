/*
 * Reformats phone-number text as the user types, using libphonenumber's AsYouTypeFormatter for one
 * region. On each change, afterTextChanged feeds every digit of the text into a cleared formatter.
 * It remembers where the digit before the cursor lands, replaces the whole text and puts the
 * cursor back there. The updating flag keeps the replace from re-entering the watcher.
 */
package com.zenrimex.cyvabex.model;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberFormattingWatcher implements TextWatcher {

    /**
     * For these regions a leading '0' is fed in before the digits and stripped from the output,
     * and the remembered cursor is moved back one to match.
     */
    private static final String[] TRUNK_PREFIX_REGIONS = {
            "GB", "SA", "AE", "BR", "IN",
            "FR", "VN", "TH", "IQ", "IT",
            "DE", "KR", "PK", "TW", "NL",
            "GG", "IM", "JE",
    };
    private String regionCode;
    private boolean updating = false;
    private AsYouTypeFormatter formatter;

    public PhoneNumberFormattingWatcher(final String regionCode) {
        // A null region is rejected; the no-argument constructor uses the device locale's country.
        if (regionCode == null) {
            throw new IllegalArgumentException();
        }

        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
        this.regionCode = regionCode;
    }

    public PhoneNumberFormattingWatcher() {
        this(Locale.getDefault().getCountry());
    }

    public synchronized void afterTextChanged(Editable editable) {
        if (updating) {
            return;
        }

        String formattedNumber = formatInput(editable, Selection.getSelectionEnd(editable));
        // Null when the text holds no digits; the text is then left as typed.
        if (formattedNumber == null) {
            return;
        }
        updating = true;
        int cp = formatter.getRememberedPosition();

        if (isTrunkPrefixRegion(regionCode)) {
            cp--;
        }

        editable.replace(0, editable.length(), formattedNumber, 0, formattedNumber.length());
        // Skipped when the position is negative, such as 0 shifted back by the trunk adjustment.
        if (cp >= 0) {
            Selection.setSelection(editable, cp);
        }
        updating = false;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    private String formatInput(CharSequence input, int cursorPos) {
        formatter.clear();
        final boolean isTrunkRegion = isTrunkPrefixRegion(regionCode);

        // Finds the last digit at or before the cursor; it is -1 when there is none, so no
        // position is remembered.
        int lastPos = cursorPos - 1;
        while (lastPos >= 0 && !isDigit(input.charAt(lastPos))) {
            lastPos--;
        }

        String processed = null;
        if (isTrunkRegion) {
            formatter.inputDigit('0');
        }

        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (isDigit(ch)) {
                if (lastPos == i) {
                    processed = formatter.inputDigitAndRememberPosition(ch);
                } else {
                    processed = formatter.inputDigit(ch);
                }
            }
        }

        if (!TextUtils.isEmpty(processed)) {
            if (isTrunkRegion) {
                processed = processed.substring(1);
            }
            // A trailing space in the formatter output is dropped.
            if (processed.endsWith(" ")) {
                processed = processed.substring(0, processed.length() - 1);
            }
        }
        return processed;

    }

    public static boolean isTrunkPrefixRegion(String regionCode) {
        for (int i = 0; i < TRUNK_PREFIX_REGIONS.length; i++) {
            if (TextUtils.equals(TRUNK_PREFIX_REGIONS[i], regionCode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }
}
