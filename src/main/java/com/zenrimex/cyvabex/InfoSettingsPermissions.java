/*
 * Runs InfoSettingsActivity's call flow once CALL_PHONE is held, requesting it under code 45 when
 * missing and handling the matching result.
 */
package com.zenrimex.cyvabex;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;

import androidx.core.app.ActivityCompat;

final class InfoSettingsPermissions {

    private static final String[] CALL_PHONE_PERMISSION = {
            Manifest.permission.CALL_PHONE
    };

    static void requestCallPhone(InfoSettingsActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CALL_PHONE_PERMISSION)) {
            activity.startCallFlow();
        } else {
            // The result returns under 45, which onRequestPermissionsResult checks before acting;
            // changing only one side leaves the call flow unreachable after a request.
            ActivityCompat.requestPermissions(activity, CALL_PHONE_PERMISSION, 45);
        }
    }

    static void onRequestPermissionsResult(InfoSettingsActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 45) {
            return;
        }
        // After a refusal, showCallRationale runs for only one outcome of the second check; the
        // other outcome does nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.startCallFlow();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CALL_PHONE_PERMISSION)) {
            activity.showCallRationale();
        }
    }
}
