/*
 * Mutable wrapper that holds one string in a public field.
 */
package com.zenrimex.cyvabex.realm;

public class TextHolder {
    public String text;
}
