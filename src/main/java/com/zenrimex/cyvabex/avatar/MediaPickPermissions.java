/*
 * Runs MediaPickActivity's media loading and camera opening only once the needed runtime
 * permissions are held. Each check either calls the activity straight away or asks the system
 * under its own request code. handlePermissionResult, which the activity forwards from
 * onRequestPermissionsResult, then either resumes the action or falls back to the no-permission
 * panel or the denial dialog.
 */
package com.zenrimex.cyvabex.avatar;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MediaPickPermissions {

    /**
     * Loading media needs WRITE_EXTERNAL_STORAGE; without it the activity shows its no-permission
     * panel instead of the grid.
     */
    private static final String[] LOAD_MEDIA_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] OPEN_CAMERA_PERMISSIONS = new String[] {
            "",
            ""
    };

    /**
     * Separate codes let handlePermissionResult tell the two requests apart; any other code is
     * ignored.
     */
    private static final int REQ_CODE_OPEN_CAMERA = 50;
    private static final int REQ_CODE_LOAD_MEDIA = 51;

    static void loadMediaWithPermissionCheck(MediaPickActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, LOAD_MEDIA_PERMISSIONS)) {
            activity.loadMedia();
        } else {
            ActivityCompat.requestPermissions(activity, LOAD_MEDIA_PERMISSIONS, REQ_CODE_LOAD_MEDIA);
        }
    }

    static void openCameraWithPermissionCheck(MediaPickActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, OPEN_CAMERA_PERMISSIONS)) {
            activity.openCamera();
        } else {
            ActivityCompat.requestPermissions(activity, OPEN_CAMERA_PERMISSIONS, REQ_CODE_OPEN_CAMERA);
        }
    }

    static void handlePermissionResult(MediaPickActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE_OPEN_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openCamera();
                } else {
                    // The camera denial dialog appears only when the system reports that no
                    // rationale should be shown; any other denial does nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, OPEN_CAMERA_PERMISSIONS)) {
                        activity.showPermissionDeniedDialog();
                    }
                }
                break;
            case REQ_CODE_LOAD_MEDIA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.loadMedia();
                } else {
                    // A storage denial always switches to the no-permission panel, from which the
                    // user can open app settings.
                    activity.showNoPermission();
                }
                break;
        }
    }
}
