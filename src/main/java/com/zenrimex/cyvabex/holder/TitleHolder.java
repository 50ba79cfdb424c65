/*
 * Wraps one title string that is set in the constructor and never reassigned.
 */
package com.zenrimex.cyvabex.holder;

public class TitleHolder {

    private String title;

    public TitleHolder(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
