/*
 * Models the JSON reply of a text place search. It nests candidates, then geometry, then location
 * to reach a coordinate, and each level can be null when the reply leaves it out.
 */
package com.zenrimex.cyvabex.bean;

import java.util.List;

/**
 * The reply of the Places "findplacefromtext" request: the candidate places with the fields that
 * were asked for.
 */
public class GoogleSearchDetailsEntity {

    private List<CandidatesBean> candidates;

    public List<CandidatesBean> getCandidates() {
        return candidates;
    }

    public static class CandidatesBean {
        private String name;
        /**
         * Snake case matches the reply's JSON key for the readable address.
         */
        private String formatted_address;
        private GeometryBean geometry;

        public String getName() {
            return name;
        }

        public String getFormatted_address() {
            return formatted_address;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }
    }

    public static class GeometryBean {
        private LocationBean location;

        public LocationBean getLocation() {
            return location;
        }
    }

    public static class LocationBean {
        /**
         * Latitude and longitude in degrees. As primitives, they stay 0.0 when the reply omits
         * them.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
