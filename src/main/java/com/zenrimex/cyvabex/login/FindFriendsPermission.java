/*
 * Gates FindFriendsActivity's contact features behind the READ_CONTACTS runtime permission and
 * reports back through one of three activity callbacks. request either proceeds at once or asks
 * the system. The activity must forward its permission result to onRequestResult, which separates
 * allowed, denied and never-ask-again.
 */
package com.zenrimex.cyvabex.login;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

final class FindFriendsPermission {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
    };

    /**
     * With READ_CONTACTS already held, onContactsAllowed runs at once. Otherwise the request uses code 35,
     * which onRequestResult must match.
     */
    static void request(FindFriendsActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, PERMISSIONS)) {
            activity.onContactsAllowed();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 35);
        }
    }

    static void onRequestResult(FindFriendsActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
        // Only request code 35 is handled; results for any other code are ignored.
        case 35:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.onContactsAllowed();
            } else {
                // After a denial, a false rationale flag means the user chose not to be asked
                // again, so the activity gets a separate callback for that case.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                    activity.onContactsNeverAskAgain();
                } else {
                    activity.onContactsDenied();
                }
            }
            break;
        }
    }
}
