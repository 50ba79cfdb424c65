/* Stand-in for the Geetest one-pass SDK: only its set-up; the checks themselves are made by the
   app's own classes in com.geetest.onepassv2.util. */
package com.geetest.onepassv2;

import android.content.Context;

public class OnePassHelper {

    private static final OnePassHelper INSTANCE = new OnePassHelper();

    public static OnePassHelper with() {
        return INSTANCE;
    }

    public void setLogEnable(boolean enabled, String tag) {
    }

    public void init(Context context) {
    }
}
