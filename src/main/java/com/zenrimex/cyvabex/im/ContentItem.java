/*
 * Pairs an untyped value with a display label; only code in this package can create one, because
 * the constructor is package-private.
 */
package com.zenrimex.cyvabex.im;

public class ContentItem {
    private Object value;
    private CharSequence label;

    ContentItem(Object value, CharSequence label) {
        this.value = value;
        this.label = label;
    }

    public Object getValue() {
        return value;
    }

    public CharSequence getLabel() {
        return label;
    }
}
