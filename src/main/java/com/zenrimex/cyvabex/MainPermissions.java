/*
 * Gates MainActivity's QR scanner on the camera permission, opening it at once when held and
 * requesting it under code 49 otherwise.
 */
package com.zenrimex.cyvabex;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;

import androidx.core.app.ActivityCompat;

final class MainPermissions {

    private static final String[] CAMERA_PERMISSION = {
            Manifest.permission.CAMERA
    };

    static void requestCamera(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSION)) {
            activity.openQrScanner();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSION, 49);
        }
    }

    /**
     * Any code other than 49 returns at once, so this can be passed every permission result the
     * activity receives.
     */
    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 49) {
            return;
        }
        // After a refusal, showCameraPermissionDialog runs for only one outcome of the second
        // check; the other outcome does nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.openQrScanner();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSION)) {
            activity.showCameraPermissionDialog();
        }
    }
}
