/* Stand-in for the jndcrash native crash reporter: starting the out-of-process daemon starts the
   app's NDCrashService and succeeds; there is no native code behind it. */
package ru.ivanarh.jndcrash;

import android.content.Context;
import android.content.Intent;

public final class NDCrash {

    private NDCrash() {
    }

    public static NDCrashError initializeOutOfProcess(Context context, String crashReportPath,
                                                      NDCrashUnwinder unwinder,
                                                      Class<? extends NDCrashService> serviceClass) {
        context.startService(new Intent(context, serviceClass)
                .putExtra(NDCrashService.EXTRA_REPORT_PATH, crashReportPath)
                .putExtra(NDCrashService.EXTRA_UNWINDER, unwinder.ordinal()));
        return NDCrashError.ok;
    }
}
