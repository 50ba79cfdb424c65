/*
 * Formats, cleans and checks phone number strings; dashes are the only separator handled.
 */
package com.zenrimex.cyvabex.conf.text;

import android.text.TextUtils;

public class PhoneNumberFormatter {

    /**
     * 格式化手机号，中间加横线，最后一位不可以是横线。
     *
     * @param phoneNumber 手机号
     * @return 格式化后的手机号
     */
    public static String formatPhoneNumber(CharSequence phoneNumber) {
        // A null or empty input gives an empty string.
        if (TextUtils.isEmpty(phoneNumber)) return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            // Dashes in the input are kept only at indexes 3 and 7 and dropped elsewhere. Example:
            // 13812345678 becomes 138-123-45678, because a dash is inserted before the last
            // character each time the built text reaches length 4 or 8, and that count already
            // includes the first dash.
            if (i != 3 && i != 7 && phoneNumber.charAt(i) == '-') {
                continue;
            }
            stringBuilder.append(phoneNumber.charAt(i));
            if (stringBuilder.length() == 4 || stringBuilder.length() == 8) {
                if (stringBuilder.charAt(stringBuilder.length() - 1) != '-') {
                    stringBuilder.insert(stringBuilder.length() - 1, '-');
                }
            }
        }
        // A dash left at the end is removed; for example, input 138- gives 138.
        if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == '-') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    public static String stripDashes(String phoneNumber) {
        return phoneNumber == null ? "" : phoneNumber.replace("-", "");
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Counts every character left after removing dashes, not only digits; null counts as empty
        // and fails.
        return stripDashes(phoneNumber).length() >= 10;
    }
}
