/* Stand-in for the Huawei HMS Ads SDK: the options of a native ad request. */
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {

    private NativeAdConfiguration() {
    }

    public static final class Builder {
        public Builder setChoicesPosition(int position) {
            return this;
        }

        public Builder setRequestCustomDislikeThisAd(boolean request) {
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
