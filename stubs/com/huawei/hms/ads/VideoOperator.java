/* Stand-in for the Huawei HMS Ads SDK: controls the video of a native ad. */
package com.huawei.hms.ads;

public interface VideoOperator {

    boolean hasVideo();

    void setVideoLifecycleListener(VideoLifecycleListener listener);

    abstract class VideoLifecycleListener {
        public void onVideoEnd() {
        }
    }
}
