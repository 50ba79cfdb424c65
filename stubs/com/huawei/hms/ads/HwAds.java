/* Stand-in for the Huawei HMS Ads SDK: initialising does nothing; every ad request answers no fill. */
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    private HwAds() {
    }

    public static void init(Context context) {
    }
}
