/* Stand-in for the Huawei HMS Ads SDK: a banner ad view. loadAd answers no fill: the listener's
   onAdFailed(AdParam.ErrorCode.NO_AD) runs on the main thread. */
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {

    private AdListener adListener = new AdListener();
    private boolean loading;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize size) {
    }

    public void setBannerRefresh(long seconds) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Never requests an ad, unlike the real view: the listener always gets NO_AD on the main
     * thread, and isLoading is true only until that post runs.
     */
    public void loadAd(AdParam param) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            adListener.onAdFailed(AdParam.ErrorCode.NO_AD);
        });
    }
}
