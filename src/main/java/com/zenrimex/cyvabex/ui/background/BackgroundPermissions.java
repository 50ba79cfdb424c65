/*
 * Checks runtime permissions before opening the gallery or camera, opening at once when they are
 * already held and otherwise requesting them. The activity forwards its permission result to
 * handlePermissionResult, which reopens the matching picker only on a grant.
 */
package com.zenrimex.cyvabex.ui.background;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

final class BackgroundPermissions {
    private static final String[] galleryPermissions = {""};

    private static final String[] cameraPermissions = {"", ""};

    static void checkGalleryPermission(BackgroundCategoryActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, galleryPermissions)) {
            activity.openGallery();
        } else {
            // Request code 3 marks a gallery request; handlePermissionResult uses the same number,
            // separate from the activity-result codes.
            ActivityCompat.requestPermissions(activity, galleryPermissions, 3);
        }
    }

    static void checkCameraPermission(BackgroundCategoryActivity activity) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.openCamera();
        } else {
            // Request code 2 marks a camera request.
            ActivityCompat.requestPermissions(activity, cameraPermissions, 2);
        }
    }

    static void handlePermissionResult(BackgroundCategoryActivity activity, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                // On denial nothing opens and no message is shown; the user stays on the menu.
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openGallery();
                }
                break;
            case 2:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openCamera();
                }
                break;
            default:
                break;
        }
    }
}
