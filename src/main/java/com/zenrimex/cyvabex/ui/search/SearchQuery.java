/*
 * Holds one query string, fixed at construction and read through getQuery.
 */
package com.zenrimex.cyvabex.ui.search;

public class SearchQuery {
    private String query;

    public SearchQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
