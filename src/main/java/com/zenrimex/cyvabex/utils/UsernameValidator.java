/*
 * Checks a username against fixed rules in a set order and stores the first rule that fails as
 * errorCode, which getErrorMessage then turns into a localized message. One instance is shared
 * through getInstance, so errorCode and the cached word lists are shared by all callers. The
 * reserved-name and bad-word arrays are loaded from resources on first use and kept for the life
 * of the instance.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsernameValidator {
    /**
     * validate sets only TAKEN, SHORT, LONG, ILLEGAL and LETTER; VALID and ERROR reach errorCode
     * only through setErrorCode.
     */
    public static final int VALID = 0;
    public static final int TAKEN = 1;
    public static final int SHORT = 2;
    public static final int LONG = 3;
    public static final int ILLEGAL = 4;
    public static final int LETTER = 5;
    public static final int ERROR = 6;
    private String[] reservedNames;
    private String[] badWords;
    private int errorCode = -1;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Checks run in order: first character, allowed characters, length, then reserved names and
     * bad words, so "a b" fails as ILLEGAL before its length is checked. An empty name sets -1,
     * for which getErrorMessage returns null.
     */
    public boolean validate(Context context, String username, boolean longNameSupported) {
        if (TextUtils.isEmpty(username)) {
            errorCode = -1;
            return false;
        }

        // The first character must be an ASCII letter, so "9abc" fails with LETTER.
        String firstCharacter = String.valueOf(username.charAt(0));
        if (!isLettersOnly(firstCharacter)) {
            errorCode = LETTER;
            return false;
        }
        // After the first character, only ASCII letters, digits, underscore, hyphen and dot are
        // allowed.
        if (!isValidCharacters(username)) {
            errorCode = ILLEGAL;
            return false;
        }

        // The minimum length is 6 when long names are supported and 3 otherwise, e.g. "abcd" is
        // SHORT only in the first case; the maximum is 16 either way.
        if (longNameSupported ? username.length() < 6 : username.length() < 3) {
            errorCode = SHORT;
            return false;
        }
        if (username.length() > 16) {
            errorCode = LONG;
            return false;
        }
        // Both a reserved name and a bad word report TAKEN.
        if (isReservedName(context, username) || containsBadWord(context, username)) {
            errorCode = TAKEN;
            return false;
        }

        return true;
    }

    /**
     * Any errorCode without a case, such as -1, leaves the result null.
     */
    public String getErrorMessage(Context context, String username) {
        String error = null;
        switch (errorCode) {
            case UsernameValidator.VALID:
                error = context.getString(R.string.Username_available);
                break;
            case UsernameValidator.TAKEN:
                error = context.getString(R.string.Username_is_taken_format, username);
                break;
            case UsernameValidator.SHORT:
                error = context.getString(R.string.Username_is_too_short);
                break;
            case UsernameValidator.LONG:
                error = context.getString(R.string.Username_is_too_long);
                break;
            case UsernameValidator.ILLEGAL:
                error = context.getString(R.string.Username_nonstandard_characters);
                break;
            case UsernameValidator.LETTER:
                error = context.getString(R.string.Username_start_with_letter);
                break;
            case UsernameValidator.ERROR:
                error = context.getString(R.string.Network_failed_try_again_later);
                break;
        }
        return error;
    }

    private boolean isReservedName(Context context, String username) {
        if (reservedNames == null) {
            reservedNames = context.getResources().getStringArray(R.array.reserved_username);
        }

        for (String name : reservedNames) {
            // Reserved names must match exactly, including case.
            if (TextUtils.equals(name, username)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsBadWord(Context context, String username) {
        if (badWords == null) {
            badWords = context.getResources().getStringArray(R.array.bad_words_username);
        }

        for (String word : badWords) {
            // Bad words match as case-sensitive substrings anywhere in the name.
            if (username.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private boolean isLettersOnly(final String username) {
        Pattern pattern = Pattern.compile("^[a-zA-Z]+$");
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }

    private boolean isValidCharacters(final String username) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z_\\-.]+$");
        Matcher matcher = pattern.matcher(username);
        return matcher.matches();
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final UsernameValidator instance = new UsernameValidator();
    }

    public static UsernameValidator getInstance() {
        return InstanceHolder.instance;
    }
}
