package com.welronia.yp.onepass;

import android.util.Log;

/**
 * The SDK's log: written only while QPOnePass.logEnabled is set, under the tag "welronia_log".
 */
class Logger {

    static void log(String message) {
        if (QPOnePass.logEnabled) {
            Log.d("welronia_log", message);
        }
    }
}
