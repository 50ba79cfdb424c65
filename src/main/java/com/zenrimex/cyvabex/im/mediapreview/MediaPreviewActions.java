package com.zenrimex.cyvabex.im.mediapreview;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Saves the previewed picture or video once the storage permission is there, and asks for it
 * otherwise; the user saves again after granting it.
 */
final class MediaPreviewActions {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void saveImage(BaseMediaPreviewFragment fragment) {
        save(fragment, 41);
    }

    static void saveVideo(BaseMediaPreviewFragment fragment) {
        save(fragment, 42);
    }

    private static void save(BaseMediaPreviewFragment fragment, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(fragment.requireContext(), STORAGE_PERMISSIONS)) {
            fragment.saveMedia();
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS, requestCode);
        }
    }
}
