/*
 * Routes microphone and phone-call permission checks for MinCallActivity. Each request method
 * calls the activity's granted callback at once when the permission is already held; otherwise it
 * asks the system with its own request code. onPermissionsResult maps that code back to granted,
 * denied or never-ask-again callbacks. The activity must forward its permission results here,
 * because codes 59 and 60 are the only link between a request and its answer.
 */
package com.zenrimex.cyvabex;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MinCallPermissions {

    private static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    private static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};

    static void requestRecordAudio(MinCallActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, RECORD_AUDIO_PERMISSIONS)) {
            activity.onRecordAudioGranted();
        } else {
            // Code 60 must match the record-audio case in onPermissionsResult, where the answer
            // arrives later through the activity.
            ActivityCompat.requestPermissions(activity, RECORD_AUDIO_PERMISSIONS, 60);
        }
    }


    static void requestCallPhone(MinCallActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CALL_PHONE_PERMISSIONS)) {
            activity.onCallPhoneGranted();
        } else {
            ActivityCompat.requestPermissions(activity, CALL_PHONE_PERMISSIONS, 59);
        }
    }


    static void onPermissionsResult(MinCallActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 59:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onCallPhoneGranted();
                } else {
                    // A refused call-phone request reaches the activity only when the system no
                    // longer offers a rationale; a plain refusal produces no callback in this
                    // branch.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CALL_PHONE_PERMISSIONS)) {
                        activity.onCallPhoneNeverAskAgain();
                    }
                }
                break;

            case 60:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onRecordAudioGranted();
                } else {
                    // Unlike the call-phone case, record audio separates a permanent refusal from
                    // an ordinary one that may be asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, RECORD_AUDIO_PERMISSIONS)) {
                        activity.onRecordAudioNeverAskAgain();
                    } else {
                        activity.onRecordAudioDenied();
                    }
                }
                break;
            // Results for request codes other than 59 and 60 pass through with no effect.
            default:
        }
    }
}
