/*
 * Tokenizer for a MultiAutoCompleteTextView that splits text at any of a set of separator
 * characters. The start and end finders bound the token around the cursor, and terminateToken
 * appends a separator and a space when the token lacks one. Example with ',' and ';': in "a, bo"
 * with the cursor at 5, the start scan stops at 2 and skips the space to 3, the end scan returns
 * 5, and "bo" terminates as "bo, ".
 */
package com.zenrimex.cyvabex.view.spantextview;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class SeparatorTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    ArrayList<Character> separators;

    /**
     * The array must hold at least one character, since terminateToken reads separators.get(0)
     * whenever the text does not already end in a separator.
     */
    SeparatorTokenizer(char[] separators) {
        this.separators = new ArrayList<>(separators.length);
        for (char separator : separators) {
            this.separators.add(separator);
        }
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        while (i > 0 && !separators.contains(text.charAt(i - 1))) {
            i--;
        }
        // Skips spaces after the separator, but never past the cursor.
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (separators.contains(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        if (i > 0 && separators.contains(text.charAt(i - 1))) {
            return text;
        } else {
            String separator = "";
            // A leading space separator is passed over when another one exists: ' ' and ',' give
            // ", " while ' ' alone gives two spaces.
            if (separators.size() > 1 && separators.get(0) == ' ') {
                separator += separators.get(1);
            } else {
                separator += separators.get(0);
            }
            separator += " ";
            // Spanned input is rebuilt as a SpannableString with its spans copied over, so
            // existing spans survive the added text.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + separator);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + separator;
            }
        }
    }
}
