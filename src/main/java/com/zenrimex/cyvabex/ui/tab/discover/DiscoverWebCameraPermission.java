/*
 * Gets the camera permission for the web discover page and opens the QR scanner once it is held.
 * The scanner opens straight away if the permission is already granted, or after the system dialog
 * reports a grant.
 */
package com.zenrimex.cyvabex.ui.tab.discover;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class DiscoverWebCameraPermission {

    private static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    static void requestCameraPermission(DiscoverWebFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openScanQr();
        } else {
            // Request code 33 differs from the native list's 32, so each fragment reacts only to
            // its own request.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 33);
        }
    }

    static void handlePermissionResult(DiscoverWebFragment fragment, int requestCode, int[] grantResults) {
        // Results with any other request code are ignored.
        if (requestCode == 33) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.openScanQr();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                fragment.showCameraPermissionTip();
            }
        }
    }
}
