/*
 * Wraps one text string that is fixed at construction and read through its getter.
 */
package com.zenrimex.cyvabex.holder;

public class TextHolder {

    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
