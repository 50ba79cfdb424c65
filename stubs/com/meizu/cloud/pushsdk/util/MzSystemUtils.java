/* Stand-in for the Meizu push SDK: a Meizu device is one whose brand or maker is "meizu". */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public final class MzSystemUtils {

    private MzSystemUtils() {
    }

    public static boolean isMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
