/*
 * Formats a phone number as it is edited in an Editable field. After each edit, every dial
 * character is fed again into a libphonenumber as-you-type formatter, and the whole text is
 * replaced with the result. The region comes from the calling code found in the text. A new
 * formatter is built only when that region changes; otherwise the old one is cleared and reused.
 * The dial character just before the cursor is remembered, so the cursor can be put back at its
 * place in the formatted text.
 */
package global.juscall.android.phone;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.model.CountryManager;

public class PhoneNumberFormatWatcher implements TextWatcher {

    /**
     * This flag is true while this watcher rewrites the text. The replace call fires
     * afterTextChanged again, and the flag makes that nested call return at once.
     */
    private boolean updating = false;
    private String lastRegion = "";
    private String regionCode = "";
    /**
     * The first formatter uses an empty region code and is replaced once a calling code gives a
     * region.
     */
    private com.google.i18n.phonenumbers.AsYouTypeFormatter formatter = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }

        String formatted = formatText(s, Selection.getSelectionEnd(s));

        if (formatted != null) {
            updating = true;
            // This must be read before the replace, and it is a position in the formatted string.
            int position = formatter.getRememberedPosition();
            s.replace(0, s.length(), formatted, 0, formatted.length());
            if (position >= 0) {
                Selection.setSelection(s, position);
            }

            updating = false;
        }
    }

    // Re-feeds all dial characters into the formatter, remembering the one just before the cursor.
    private String formatText(CharSequence text, int position) {
        // The formatter is rebuilt only when the calling code changes. This drops any digits it
        // held for the old region.
        String region = CountryManager.getCallingCodeOf(text.toString());
        if (!TextUtils.equals(lastRegion, region)) {
            lastRegion = region;
            regionCode = CountryManager.getCountryNameByCode(App.getInstance(), lastRegion);
            formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
        } else {
            formatter.clear();
        }

        // This walks left from the cursor to the nearest dial character. For example, with text
        // "12a3" and the cursor at 3, it starts at index 2 ('a') and stops at index 1 ('2'). If
        // there is no dial character, it ends at -1 and nothing in the text is remembered.
        int currentPosition = Math.min(position, text.length()) - 1;
        while(currentPosition >= 0) {
            if (isDialChar(text.charAt(currentPosition))) {
                break;
            } else {
                currentPosition--;
            }
        }

        String formattedText = "";
        // If the text does not start with '+', one is fed in first and remembered, so the number
        // is always read as international. A later remembered digit takes the place of this one.
        if (text.length() == 0 || text.charAt(0) != '+') {
            formattedText = formatter.inputDigitAndRememberPosition('+');
        }

        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            if (isDialChar(c)) {
                if (index == currentPosition) {
                    formattedText = formatter.inputDigitAndRememberPosition(c);
                } else {
                    formattedText = formatter.inputDigit(c);
                }
            }
        }

        // Only one trailing space is dropped, so a separator the formatter added at the end does
        // not follow the digits.
        if (!TextUtils.isEmpty(formattedText) && formattedText.endsWith(" ")) {
            formattedText = formattedText.substring(0, formattedText.length() - 1);
        }

        return formattedText;
    }

    private static boolean isDialChar(char c) {
        return (c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#';
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
}
