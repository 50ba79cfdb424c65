package com.zenrimex.cyvabex.ui.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.cyvabex.ui.ThemeDrawables;

import java.util.Locale;

/**
 * Marks where the search key occurs in a search result, in the theme colour.
 */
public class SearchHighlighter {

    /**
     * Every occurrence is marked, ignoring case. A null text gives "", an empty key the text
     * unmarked.
     */
    public static CharSequence highlight(Context context, String text, String key) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = key.toLowerCase(Locale.ROOT);
        int color = ThemeDrawables.getThemeColor(context);
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, start + lowerKey.length());
        }
        return spannable;
    }
}
