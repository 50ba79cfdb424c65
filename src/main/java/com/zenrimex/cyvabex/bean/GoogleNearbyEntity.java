package com.zenrimex.cyvabex.bean;

import java.util.List;

/**
 * The reply of the Places "nearbysearch" request: the places around a point.
 */
public class GoogleNearbyEntity {

    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
