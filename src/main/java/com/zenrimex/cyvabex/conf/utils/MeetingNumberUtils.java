package com.zenrimex.cyvabex.conf.utils;

/**
 * Meeting numbers: up to 10 digits, shown in groups of 3, 3 and 4 joined by '-' (123-456-7890).
 */
public class MeetingNumberUtils {

    private static final int MIN_DIGITS = 6;
    private static final int MAX_DIGITS = 10;

    /**
     * The number as it is sent: its digits only, at most 10.
     */
    public static String format(String number) {
        return digits(number);
    }

    /**
     * The number as it is shown: its digits (at most 10) in groups of 3, 3 and 4; a separator is
     * put only before a digit that follows it.
     */
    public static String format(CharSequence number) {
        String digits = digits(number);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 6) {
                sb.append('-');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * True when the number has 6 to 10 digits; separators are allowed, other characters are not.
     */
    public static boolean isValid(String number) {
        if (number == null) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                count++;
            } else if (c != '-') {
                return false;
            }
        }
        return count >= MIN_DIGITS && count <= MAX_DIGITS;
    }

    private static String digits(CharSequence number) {
        StringBuilder sb = new StringBuilder();
        if (number != null) {
            for (int i = 0; i < number.length() && sb.length() < MAX_DIGITS; i++) {
                char c = number.charAt(i);
                if (c >= '0' && c <= '9') {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
