/*
 * String helpers for dropping control and noncharacter code units, a negated empty check, and
 * uppercase pinyin conversion.
 */
package com.zenrimex.cyvabex.utils;

import android.text.TextUtils;

public class StringUtils {
    public static String stripInvalidChars(String s) {
        StringBuilder sb = new StringBuilder();
        // Works per UTF-16 char, so each half of a surrogate pair is tested and kept on its own.
        // Tab, LF and CR survive, while other codes at or below 31, such as the bell character,
        // are dropped. A null input throws.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c % 65536 == 65535 || c % 65536 == 65534 // 0xFDD0 .. 0xFDEF are non-chars.
                    || (c > 0xFDD0 && c < 0xFDEF) || (c <= 31 && c != 9 && c != 10 && c != 13)) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Null or empty input gives an empty result. Otherwise the text becomes toneless pinyin joined
     * with no separator and uppercased. Any Throwable from the library returns the input
     * unchanged.
     */
    public static String toPinyin(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(s, "", com.github.stuxuhai.jpinyin.PinyinFormat.WITHOUT_TONE).toUpperCase();
        } catch (Throwable t) {
            return s;
        }
    }
}
