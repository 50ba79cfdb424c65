/*
 * Returns the Editable's text with leading and trailing whitespace trimmed, or an empty string
 * when the Editable is null or empty.
 */
package com.cyvabex.ui;

import android.text.Editable;
import android.text.TextUtils;

public class EditableTextUtils {
    public static String getTrimmedText(Editable editable) {
        if (editable == null) {
            return "";
        }
        String text = editable.toString();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.trim();
    }
}
