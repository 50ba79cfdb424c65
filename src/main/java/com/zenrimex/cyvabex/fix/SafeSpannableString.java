package com.zenrimex.cyvabex.fix;

import android.text.SpannableString;

import com.zenrimex.cyvabex.utils.Logger;

/**
 * A SpannableString whose setSpan ignores (and logs, under the owner's tag) a span that falls
 * outside the text instead of throwing, as happens with a translation shorter than expected.
 */
public class SafeSpannableString extends SpannableString {
    private final String tag;

    public SafeSpannableString(CharSequence source, String tag) {
        super(source);
        this.tag = tag;
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        try {
            super.setSpan(what, start, end, flags);
        } catch (IndexOutOfBoundsException e) {
            Logger.error(tag, "setSpan " + start + ".." + end + " out of " + length() + ": " + e.getMessage());
        }
    }
}
