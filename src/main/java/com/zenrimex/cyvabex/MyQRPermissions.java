/*
 * Gates the QR scanner behind the camera permission. requestCamera starts the scan straight away
 * when the permission is held, and otherwise requests it with code 61. onPermissionsResult must
 * receive the activity's permission result, and it starts the scan when the permission is granted.
 */
package com.zenrimex.cyvabex;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MyQRPermissions {

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCamera(MyQRActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.startScanActivity();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 61);
        }
    }

    static void onPermissionsResult(MyQRActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 61:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startScanActivity();
                } else {
                    // After a refusal, the rationale screen is shown only when the system reports
                    // that it would not show its own rationale, which follows a never-ask-again
                    // refusal.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                        activity.showCameraRationale();
                    }
                }
                break;
            default:
        }
    }
}
