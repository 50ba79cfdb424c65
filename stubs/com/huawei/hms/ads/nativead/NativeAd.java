/* Stand-in for the Huawei HMS Ads SDK: a loaded native ad. The stand-in loader never fills, so
   no native ad is ever made. */
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoOperator;

public abstract class NativeAd {

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getTitle();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract VideoOperator getVideoOperator();

    public abstract void setDislikeAdListener(DislikeAdListener listener);
}
