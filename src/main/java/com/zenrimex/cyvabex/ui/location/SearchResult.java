package com.zenrimex.cyvabex.ui.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found for one search text; a new instance has no text and no places.
 */
public class SearchResult {
    private String query;
    private List<LocationData> locations = new ArrayList<>();

    public static SearchResult newInstance() {
        return new SearchResult();
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<LocationData> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationData> locations) {
        this.locations = locations;
    }
}
