package com.zenrimex.cyvabex;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for the QR scan entry of SuggestionsFragment. It asks through the
 * fragment, so the answer returns to the fragment with request code 62.
 */
final class SuggestionsFragmentPermissions {

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCameraPermission(SuggestionsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireContext(), CAMERA_PERMISSIONS)) {
            fragment.openQrScanner();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 62);
        }
    }

    static void onRequestPermissionsResult(SuggestionsFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 62) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            fragment.openQrScanner();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
            fragment.showPermissionDialog();
        }
    }
}
