/*
 * Gets the camera permission for the native discover list and opens the QR scanner once it is
 * held. The scanner opens straight away if the permission is already granted, or after the system
 * dialog reports a grant.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class DiscoverCameraPermission {

    private static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    static void requestCameraPermission(DiscoverFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openScanQr();
        } else {
            // Request code 32 is matched again in handlePermissionResult to pick out this
            // request's answer.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 32);
        }
    }

    static void handlePermissionResult(DiscoverFragment fragment, int requestCode, int[] grantResults) {
        // Results with any other request code are ignored.
        if (requestCode == 32) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.openScanQr();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showCameraPermissionTip();
            }
        }
    }
}
