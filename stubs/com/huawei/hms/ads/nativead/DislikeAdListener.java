/* Stand-in for the Huawei HMS Ads SDK: called when the user dislikes a native ad. */
package com.huawei.hms.ads.nativead;

public interface DislikeAdListener {
    void onAdDisliked();
}
