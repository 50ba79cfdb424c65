/*
 * TextAppearanceSpan subtype that passes family, style, size, text colour and link colour straight
 * to its superclass.
 */
package com.zenrimex.cyvabex.view.spantextview;

import android.content.res.ColorStateList;
import android.text.style.TextAppearanceSpan;

public class HintSpan extends TextAppearanceSpan {

    public HintSpan(String family, int style, int textSize, ColorStateList textColor, ColorStateList textColorLink) {
        super(family, style, textSize, textColor, textColorLink);
    }
}
