package com.zenrimex.cyvabex.ui.location;

/**
 * Posted on RxBus with the text of the location search box each time it changes.
 */
public class SearchQueryEvent {
    private final String query;

    public SearchQueryEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
