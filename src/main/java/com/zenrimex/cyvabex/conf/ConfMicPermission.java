/*
 * Microphone permission flow for ConfActivity: it grants at once when RECORD_AUDIO is already
 * held, and otherwise requests it and sorts the result into granted, dialog or leave.
 */
package com.zenrimex.cyvabex.conf;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

final class ConfMicPermission {

    private static final String[] micPermissions = {Manifest.permission.RECORD_AUDIO};

    static void requestMicPermission(ConfActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, micPermissions)) {
            activity.onAudioPermissionGranted();
        } else {
            // Request code 26 must match the check in onRequestPermissionsResult, which ignores
            // all other codes.
            ActivityCompat.requestPermissions(activity, micPermissions, 26);
        }
    }

    static void onRequestPermissionsResult(ConfActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == 26) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.onAudioPermissionGranted();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, micPermissions)) {
                activity.showMicPermissionDialog();
            } else {
                activity.leaveConference();
            }
        }
    }
}
