/*
 * Response to an event enquiry whose payload DataBean holds an optional offer and a discover
 * string. OfferBean describes one offer: link, icon and animation addresses, an animation name, an
 * aspect ratio and an expiry value. Most setters return this so calls chain. setAnimationName
 * returns void and must stand as its own statement.
 */
package zalroren.model;

import androidx.annotation.NonNull;

public class EnquireEventResponse extends BaseResponse<EnquireEventResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        // Wraps the base result, reason and data text; the DataBean part comes from
        // DataBean.toString below.
        return "QuireEventResponse{" +
                super.toString() +
                "}";
    }

    /**
     * Payload type bound to T; getData() on the enclosing response returns an instance of it, or
     * null when the response carried none.
     */
    public static class DataBean {

        /**
         * Null when the response holds no offer, so callers check before reading OfferBean fields.
         */
        private OfferBean offer;
        private String discover;

        public OfferBean getOffer() {
            return offer;
        }

        /**
         * Returns this so that a call such as new DataBean().setOffer(o).setDiscover(d) chains.
         */
        public DataBean setOffer(OfferBean offer) {
            this.offer = offer;
            return this;
        }

        public String getDiscover() {
            return discover;
        }

        public DataBean setDiscover(String discover) {
            this.discover = discover;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "offer=" + offer +
                    ", discover='" + discover + '\'' +
                    '}';
        }

        /**
         * One offer's display data; numeric fields default to 0 when not set.
         */
        public static class OfferBean {
            private String linkUrl;
            private String iconUrl;
            private String animationUrl;
            private String animationName;
            /**
             * A primitive double, so an offer with no ratio reads as 0.0 rather than null.
             */
            private double aspectRatio;
            /**
             * A primitive long, defaulting to 0 when never set.
             */
            private long expireTime;

            public String getAnimationName() {
                return animationName;
            }

            /**
             * Unlike the other setters this returns void, so it cannot appear inside a chain.
             */
            public void setAnimationName(String animationName) {
                this.animationName = animationName;
            }

            public String getAnimationUrl() {
                return animationUrl;
            }

            public OfferBean setAnimationUrl(String animationUrl) {
                this.animationUrl = animationUrl;
                return this;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public OfferBean setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
                return this;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public OfferBean setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
                return this;
            }

            public double getAspectRatio() {
                return aspectRatio;
            }

            public OfferBean setAspectRatio(double aspectRatio) {
                this.aspectRatio = aspectRatio;
                return this;
            }

            public long getExpireTime() {
                return expireTime;
            }

            public OfferBean setExpireTime(long expireTime) {
                this.expireTime = expireTime;
                return this;
            }

            @NonNull
            @Override
            public String toString() {
                // Lists the fields in a different order from their declaration, starting with the
                // animation name.
                return "OfferBean{" +
                        "animationName='" + animationName + '\'' +
                        ", animationUrl='" + animationUrl + '\'' +
                        ", iconUrl='" + iconUrl + '\'' +
                        ", linkUrl='" + linkUrl + '\'' +
                        ", aspectRatio=" + aspectRatio +
                        ", expireTime=" + expireTime +
                        '}';
            }
        }
    }
}
