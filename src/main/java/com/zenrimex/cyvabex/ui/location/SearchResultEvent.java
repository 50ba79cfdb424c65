package com.zenrimex.cyvabex.ui.location;

import java.util.List;

/**
 * A search result on its way to the list of the search screen.
 */
public class SearchResultEvent {
    private final SearchResult result;

    public SearchResultEvent(SearchResult result) {
        this.result = result;
    }

    public String getQuery() {
        return result.getQuery();
    }

    public List<LocationData> getLocations() {
        return result.getLocations();
    }
}
