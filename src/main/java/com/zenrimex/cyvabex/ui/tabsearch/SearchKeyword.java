/*
 * Holds one search keyword string, set once at construction.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

class SearchKeyword {
    private String text;

    SearchKeyword(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }
}
