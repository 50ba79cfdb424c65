/*
 * Queries Google Play services availability once, keeps the result for the process, and reports it
 * to PlayServiceTracker when first built. isResolvable uses that stored code to decide whether to
 * show the library's error dialog.
 */
package com.zenrimex.cyvabex.manager;

import android.app.Activity;
import android.content.Context;

import com.zenrimex.cyvabex.analytics.PlayServiceTracker;

public class PlayServicesChecker {

    private static PlayServicesChecker instance;

    private int resultCode;

    private PlayServicesChecker(Context context) {
        // The code is never re-queried, so later changes on the device are not seen by this
        // instance.
        resultCode = queryResultCode(context);
        PlayServiceTracker.reportPlayServiceStatus(context, resultCode);
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isResolvable(Activity activity, int requestCode) {
        // 0 is the library's success value; both 0 and 1 return false without showing a dialog.
        if (resultCode == 0 || resultCode == 1) {
            return false;
        }
        com.google.android.gms.common.GoogleApiAvailability googleAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        if (!googleAvailability.isUserResolvableError(resultCode)) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (!googleAvailability.showErrorDialogFragment(activity, resultCode, requestCode)) {
            return false;
        }
        return true;
    }

    private static int queryResultCode(Context context) {
        com.google.android.gms.common.GoogleApiAvailability googleAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        return googleAvailability.isGooglePlayServicesAvailable(context);
    }


    public static PlayServicesChecker getInstance(Context context) {
        PlayServicesChecker instance0 = instance;
        if (instance0 == null) {
            synchronized (PlayServicesChecker.class) {
                instance0 = instance;
                if (instance0 == null) {
                    // Only the first caller's context is used, and later contexts are ignored.
                    instance = instance0 = new PlayServicesChecker(context.getApplicationContext());
                }
            }
        }
        return instance0;
    }
}
