/* Stand-in for the Huawei HMS Ads SDK: the callbacks of a banner or native ad load. */
package com.huawei.hms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
