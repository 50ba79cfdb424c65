/*
 * Models the JSON reply of a single-place lookup, with its name, address and geometry.
 */
package com.zenrimex.cyvabex.bean;

/**
 * The reply of the Places "details" request: one place.
 */
public class GoogleSearchEntity {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String name;
        private String formatted_address;
        /**
         * Reuses the geometry type of GoogleSearchDetailsEntity, so both replies expose a location
         * the same way.
         */
        private GoogleSearchDetailsEntity.GeometryBean geometry;

        public String getName() {
            return name;
        }

        public String getFormatted_address() {
            return formatted_address;
        }

        public GoogleSearchDetailsEntity.GeometryBean getGeometry() {
            return geometry;
        }
    }
}
