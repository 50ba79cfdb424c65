// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 19.x, whose legacy API the app
// calls; an ad service, so a plain stand-in that never fills an ad): com.google.android.gms.ads.formats.NativeAdOptions.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN = 0;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_ANY = 1;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT = 3;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_SQUARE = 4;

    private final int mMediaAspectRatio;

    private NativeAdOptions(Builder builder) {
        mMediaAspectRatio = builder.mMediaAspectRatio;
    }

    public static final class Builder {
        private int mMediaAspectRatio = NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN;

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            mMediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
