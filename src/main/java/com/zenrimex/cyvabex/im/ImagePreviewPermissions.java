/*
 * Gates image and video saving in ImagePreviewActivity on write-storage permission. A check method
 * saves at once when the permission is held, and otherwise asks the system using its own request
 * code. The activity must forward its permission result to onStorageResult, which maps that code
 * back to the matching save or to the rationale screen. Codes 39 and 40 must stay distinct and
 * match between the request and result paths.
 */
package com.zenrimex.cyvabex.im;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ImagePreviewPermissions {
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] storagePermissionsAlt = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void checkImageStorage(ImagePreviewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
            target.saveImage();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissions, 39);
        }
    }

    static void checkVideoStorage(ImagePreviewActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermissionsAlt)) {
            target.saveVideo();
        } else {
            ActivityCompat.requestPermissions(target, storagePermissionsAlt, 40);
        }
    }

    static void onStorageResult(ImagePreviewActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 39: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.saveImage();
                } else {
                    // After a denial, the rationale screen appears only when the system says no
                    // rationale should be shown, which Android reports once the user has chosen
                    // not to be asked again. Otherwise nothing happens.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                        target.showStoragePermissionRationale();
                    }
                }
                break;
            }
            case 40: {

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.saveVideo();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissionsAlt)) {
                        target.showStoragePermissionRationale();
                    }
                }
                break;
            }
            // Results from other request codes are ignored, so the activity can pass every result
            // through here.
            default:
                break;
        }
    }
}
