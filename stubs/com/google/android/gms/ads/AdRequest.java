// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 19.x, whose legacy API the app
// calls; an ad service, so a plain stand-in that never fills an ad): com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
