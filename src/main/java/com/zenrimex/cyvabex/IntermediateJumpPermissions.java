/*
 * Gates IntermediateJumpEmptyActivity on write access to external storage. The granted callback
 * runs at once when access is held; otherwise the request goes out under code 46.
 */
package com.zenrimex.cyvabex;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;

import androidx.core.app.ActivityCompat;

final class IntermediateJumpPermissions {

    private static final String[] STORAGE_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStorage(IntermediateJumpEmptyActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSION)) {
            activity.onStoragePermissionGranted();
        } else {
            // 46 must match the check in onRequestPermissionsResult, which returns without acting
            // for any other code.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSION, 46);
        }
    }

    static void onRequestPermissionsResult(IntermediateJumpEmptyActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 46) {
            return;
        }
        // Every result with code 46 ends in exactly one call: granted on a grant, otherwise
        // never-ask-again or denied depending on the second check.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.onStoragePermissionGranted();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSION)) {
            activity.onStoragePermissionNeverAskAgain();
        } else {
            activity.onStoragePermissionDenied();
        }
    }
}
