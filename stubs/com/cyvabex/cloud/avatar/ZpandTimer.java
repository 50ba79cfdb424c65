package com.cyvabex.cloud.avatar;

import android.content.Context;

/**
 * Stand-in for the native timer service of the SDK; the stand-in keeps no timers of its own.
 */
public class ZpandTimer {

    public static void init(Context context, String name) {
    }

    public static void setWakeup(boolean enable) {
    }
}
