/*
 * Derives a one-character avatar label and a stable avatar color from a name or key. getInitial
 * strips punctuation and symbols from the text. It then picks the last digit for numeric text, the
 * last character for text containing Chinese, or the first character otherwise. getAvatarColor
 * hashes a key into a color array, which is loaded from resources once and kept in a static cache.
 */
package com.cyvabex.view;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cyvabex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AvatarHelper {
    
    private static int[] colorCache;
    
    public static String getInitial(String name) {
        String trimmed = (name != null) ? name.trim() : null;
        if (TextUtils.isEmpty(trimmed)) {
            return "";
        }
        // Fallback for when stripping leaves nothing, so "!!" returns "!".
        final String defaultValue = trimmed.substring(trimmed.length() - 1);
        
        trimmed = trimmed.replaceAll("\\p{P}|\\p{S}", "").trim(); // Remove punctuation marks and symbols
        if (TextUtils.isEmpty(trimmed)) {
            return defaultValue;
        }
        
        // Digits and spaces only, so "138 0013" gives "3".
        if (isNumeric(trimmed)) {
            return findLastDigit(trimmed, defaultValue);
        }
        
        boolean isChinese = false;
        try {
            // Any Throwable, including a class that cannot load, leaves isChinese false, so the
            // name falls through to its first character.
            isChinese = com.github.stuxuhai.jpinyin.ChineseHelper.containsChinese(trimmed);
        } catch (Throwable e) {
        }
        if (isChinese) {
            return trimmed.substring(trimmed.length() - 1);
        }
        
        return trimmed.substring(0, 1);
    }
    
    private static boolean isNumeric(String str) {
        Pattern p = Pattern.compile("^[+]?[0-9 ]+$");
        Matcher m = p.matcher(str);
        return m.matches();
    }
    
    private static String findLastDigit(String str, String defaultValue) {
        for (int i = str.length() - 1; i >= 0; i--) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                return str.substring(i, i + 1);
            }
        }
        return defaultValue;
    }

    public static int getAvatarColor(Resources rs, String key) {
        if (colorCache == null) {
            colorCache = rs.getIntArray(R.array.avatar_colors);
        }
        // Sums char codes so that equal keys always get the same color, and a null or empty key
        // maps to index 0. For example, "ab" sums to 195, and with 8 colors it picks index 3.
        int sum = 0;
        if (!TextUtils.isEmpty(key)) {
            for (int i = 0; i < key.length(); i++) {
                sum += key.charAt(i);
            }
        }
        return colorCache[sum % colorCache.length];
    }

}
