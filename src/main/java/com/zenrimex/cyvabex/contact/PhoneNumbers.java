/*
 * Provides plain string helpers for phone numbers and contact lists, with no shared state.
 * normalizeNumberWithCountry rewrites raw numbers into a "+"-prefixed digit string using a calling
 * code, and normalizeNumber supplies that code from App. formatAsYouType drives libphonenumber's
 * AsYouTypeFormatter for display. The other methods match search keys against names, either
 * directly or as pinyin, and count leading records in pre-sorted lists.
 */
package com.zenrimex.cyvabex.contact;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.facebook.FacebookFriend;
import com.zenrimex.cyvabex.model.PhoneNumberFormattingWatcher;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.ui.UiUtils;

import java.util.List;

public class PhoneNumbers {

    /**
     * Checks that the characters of key appear in source in order, though not necessarily next to
     * each other. For example, source "alice bob" with key "lb" finds 'l' at 1 and then 'b' at 6,
     * so it matches. A null or empty key matches, and the comparison is case-sensitive.
     */
    private static boolean containsSubsequence(String source, String key) {
        if (source == null) return false;
        if (key == null) return true;
        if (key.length() > source.length()) return false;

        int sourceOffset = -1;
        for (int i = 0, n = key.length(); i < n; i++) {
            // Each search starts just past the previous hit, which keeps the order and stops one
            // source character from being used twice.
            sourceOffset = source.indexOf(key.charAt(i), sourceOffset + 1);
            if (sourceOffset <= -1) {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesSearchKey(FacebookFriend friend, String key) {
        String name = friend.getName();
        String tonelessName;
        try {
            // The name is converted to pinyin without tone marks and with no separator, so a key
            // can match either that form or the original name. If conversion throws, the original
            // name is used for both checks.
            tonelessName = com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(name, "", com.github.stuxuhai.jpinyin.PinyinFormat.WITHOUT_TONE);
        } catch (Throwable e) {
            // 这里捕获了所有的异常
            tonelessName = name;
            e.printStackTrace();
        }
        return containsSubsequence(tonelessName, key) || containsSubsequence(name, key);
    }

    /**
     * Binary search that counts how many records at the front of the list have a display id
     * accepted by UserIdUtils.isUid. The list must already have all such records first. For
     * example, with 5 records of which the first 2 match: middle 2 fails, so size becomes 2;
     * middle 1 matches, so low becomes 2 and size 0, and the result is 2.
     */
    public static int countLeadingPinned(List<ContactRecord> adapterData) {
        if (adapterData == null || adapterData.size() == 0) {
            return 0;
        }
        // binary search for the first record that does not match
        int size = adapterData.size();
        int low = 0;
        while (size > 0) {
            int half = size >> 1;
            int middle = low + half;
            ContactRecord middleRecord = adapterData.get(middle);
            if (UserIdUtils.isUid(middleRecord.getDisplayId())) {
                low = middle + 1;
                // The tested middle record is dropped from the range along with the left half, so
                // size shrinks by half + 1.
                size = size - half - 1;
            } else {
                size = half;
            }
        }
        return low;
    }

    /**
     * Same search as countLeadingPinned, but it counts leading records for which
     * isRegisteredFriend is true. The list must have those records first.
     */
    public static int countLeadingStarred(List<ContactRecord> adapterData) {
        if (adapterData == null || adapterData.size() == 0) {
            return 0;
        }
        // binary search for the first record that does not match
        int size = adapterData.size();
        int low = 0;
        while (size > 0) {
            int half = size >> 1;
            int middle = low + half;
            ContactRecord middleRecord = adapterData.get(middle);
            if (middleRecord.isRegisteredFriend()) {
                low = middle + 1;
                size = size - half - 1;
            } else {
                size = half;
            }
        }
        return low;
    }

    /**
     * Delegates to normalizeNumberWithCountry, using the code App returns for this context.
     */
    public static String normalizeNumber(Context context, String numberText) {
        String countryName = App.getCountryName(context);
        return normalizeNumberWithCountry(countryName, numberText);
    }

    /**
     * Returns false for null and true for an empty string.
     */
    private static boolean isAllDigits(String theString) {
        if (theString == null) {
            return false;
        }
        for (int i = 0; i < theString.length(); ++i) {
            if (!isDigitChar(theString.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isDigitChar(char theChar) {
        return (theChar >= '0' && theChar <= '9');
    }

    /**
     * 号码处理：
     * <p>
     * 1. 使用"+"作为国际前缀；
     * 2. 如果带国内前缀"0"，去掉；
     * 3. 不能解析且国家码重复时，去掉重复的国家码。
     */
    public static String normalizeNumberWithCountry(String countryName, String numberText) {
        // Null is returned unchanged, and so is any all-digit string of at most 4 characters, such
        // as "110" or "". Longer or non-digit input is rebuilt below.
        if (numberText == null || numberText.length() <= 4 && isAllDigits(numberText)) {
            return numberText;
        }
        if (TextUtils.isEmpty(countryName)) {
            countryName = "";
        } else if (countryName.startsWith("+")) {
            // The code is used as bare digits because a single "+" is prepended later.
            countryName = countryName.substring(1);
        }
        int offset = 0;
        StringBuilder strippedNumber = new StringBuilder();
        // An international "00" prefix becomes "+" and the code is not added. For example, "0049
        // 30 123" becomes "+4930123".
        if (numberText.startsWith("00")) {
            strippedNumber.append("+");
            offset = 2;
        } else if (numberText.startsWith("+")) {
            strippedNumber.append("+");
            offset = 1;
        } else {
            // A number without an international prefix gets "+" and the code. If the code is
            // empty, no "+" is added and the result is digits only.
            if (countryName.length() > 0) {
                strippedNumber.append("+");
                strippedNumber.append(countryName);
                if ("1".equals(countryName) && numberText.startsWith("1")) {
                    // 国家码为 1 时去掉开头的 1
                    offset = 1;
                }
            }
            // 去掉前缀 "0"
            if (numberText.startsWith("0")) {
                // Any leading "0" is treated as a trunk prefix and skipped, which also covers the
                // NANP case above.
                offset = 1;
            }
        }
        // Only digits from offset onward are copied, so spaces, dashes, brackets and a second "+"
        // are dropped.
        for (int i = offset; i < numberText.length(); i++) {
            char cur = numberText.charAt(i);
            if (isDigitChar(cur)) {
                strippedNumber.append(cur);
            }
        }
        String normalized = strippedNumber.toString();
        if (!UiUtils.isValidNumber(normalized)) {
            // The fallback runs only when the result is invalid and begins with the code twice.
            // For example, code "86" with "+868613800138000" becomes "+8613800138000". With an
            // empty code, the prefix is just "+" and the string is rebuilt unchanged.
            String prefix = "+" + countryName + countryName;
            if (normalized.startsWith(prefix)) {
                // 不能解析的号码，可能带双重前缀，去掉之后可能可以解析
                normalized = "+" + normalized.substring(countryName.length() + 1);
            }
        }
        return normalized;
    }

    /**
     * 输入手机号的格式化显示
     *
     * @param countryName 国家码
     * @param numberText  用户输入的电话号码
     */
    public static String formatAsYouType(String countryName, String numberText) {
        // The result falls back to numberText when an exception happens before digit extraction.
        // That includes a null numberText, which then returns null.
        String formatedTxt = numberText;
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            com.google.i18n.phonenumbers.AsYouTypeFormatter formatter = phoneNumberUtil.getAsYouTypeFormatter(countryName);
            boolean isNationalPrefixPresent = PhoneNumberFormattingWatcher.isTrunkPrefixRegion(countryName);
            if (isNationalPrefixPresent) {
                // For regions where PhoneNumberFormattingWatcher reports a trunk prefix, a '0' is
                // fed first so the digits are formatted in national form. The first output
                // character is removed later.
                formatter.inputDigit('0');
            }
            // 提取数字
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < numberText.length(); i++) {
                if (numberText.charAt(i) >= '0' && numberText.charAt(i) <= '9') {
                    builder.append(numberText.charAt(i));
                }
            }
            String number = builder.toString();
            // If formatting throws partway, the caller gets the bare digits.
            formatedTxt = number;
            // 格式化
            String streamFomat = "";
            for (int i = 0; i < number.length(); i++) {
                // AsYouTypeFormatter is stateful and returns the whole formatted text after each
                // digit, so only the last return value is kept.
                streamFomat = formatter.inputDigit(number.charAt(i));
            }
            // 提取本地号码
            if (!TextUtils.isEmpty(streamFomat)) {
                if (isNationalPrefixPresent) {
                    streamFomat = streamFomat.substring(1);
                }
                // 去掉最后一个空格
                if (streamFomat.endsWith(" ")) {
                    streamFomat = streamFomat.substring(0, streamFomat.length() - 1);
                }
            }
            // Input with no digits returns "".
            formatedTxt = streamFomat;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatedTxt;
    }

    /**
     * 提取数字，以及可能存在的 "+" 前缀
     */
    public static String extractDialable(String source) {
        // Keeps every digit, plus a "+" only when nothing has been kept yet, so at most one "+"
        // and only in front. For example, " +1 (650) 253-0000" becomes "+16502530000", and "1+2"
        // becomes "12". Null or empty input returns "".
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            if (isDigitChar(source.charAt(i))) {
                builder.append(source.charAt(i));
            } else if (builder.length() == 0 && source.charAt(i) == '+') {
                builder.append(source.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * Source must not be null, since there is no empty check here.
     */
    public static String extractDigits(String source) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) >= '0' && source.charAt(i) <= '9') {
                builder.append(source.charAt(i));
            }
        }
        return builder.toString();
    }
}
