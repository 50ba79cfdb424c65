/*
 * Runs log export behind the WRITE_EXTERNAL_STORAGE permission for AdvancedSettingsFragment.
 * requestStoragePermission exports at once when the permission is held, or else asks for it with
 * request code 0. onStoragePermissionResult receives the answer and exports on a grant.
 */
package com.zenrimex.cyvabex.settings;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0;

    private static final String[] storagePermissions = { "android.permission.WRITE_EXTERNAL_STORAGE" };

    static void requestStoragePermission(AdvancedSettingsActivity.AdvancedSettingsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions)) {
            fragment.exportLogs();
        } else {
            fragment.requestPermissions(storagePermissions, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    static void onStoragePermissionResult(AdvancedSettingsActivity.AdvancedSettingsFragment fragment, int requestCode,
                                          @NonNull int[] grantResults) {
        // Results under any other request code are ignored.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.exportLogs();
            } else {
                // After a denial, the fragment's requestStoragePermission is called again only
                // when shouldShowRequestPermissionRationale returns false.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions)) {
                    fragment.requestStoragePermission();
                }
            }
        }
    }
}
