/*
 * Gates AvatarPreviewActivity.saveAvatar behind a runtime permission check. requestPermission
 * saves at once when the permissions are already held and otherwise asks the system.
 * handlePermissionResult completes the flow when the system's answer reaches the activity.
 */
package com.zenrimex.cyvabex.avatar;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AvatarPreviewPermissions {

    private static final String[] PERMISSIONS = new String[] {
            ""
    };

    static void requestPermission(AvatarPreviewActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.saveAvatar();
        } else {
            // Request code 1 must match the case in handlePermissionResult, or a later grant is
            // never acted on.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        }
    }

    static void handlePermissionResult(AvatarPreviewActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.saveAvatar();
                } else {
                    // After a denial, the dialog appears only when the system reports that no
                    // rationale should be shown; any other denial does nothing.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                        activity.showStoragePermissionDialog();
                    }
                }
                break;
        }
    }
}
