// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 19.x, whose legacy API the app
// calls; an ad service, so a plain stand-in that never fills an ad): com.google.android.gms.ads.VideoController.
package com.google.android.gms.ads;

public final class VideoController {

    private VideoLifecycleCallbacks mVideoLifecycleCallbacks;

    public VideoController() {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        mVideoLifecycleCallbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
