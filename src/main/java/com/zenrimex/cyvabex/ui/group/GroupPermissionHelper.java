/*
 * Puts three GroupInfoFragment features behind runtime permissions: opening the camera, starting a
 * video call picker and starting a voice call picker. Each request method runs its feature at once
 * when all permissions in its set are already granted. Otherwise it asks the fragment to request
 * them under that feature's own request code. The fragment has to pass its permission results to
 * onPermissionsResult, which maps the code back to the feature, runs it if all were granted, and
 * otherwise may show the matching rationale.
 */
package com.zenrimex.cyvabex.ui.group;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class GroupPermissionHelper {

    private static final String[] audioVideoPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };
    private static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * The camera set adds storage writing to the two call permissions, so granting it also covers
     * the video-call set.
     */
    private static final String[] cameraPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    static void requestCameraPermissions(GroupInfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), cameraPermissions)) {
            fragment.openCamera();
        } else {
            // Codes 36, 37 and 38 must match the cases in onPermissionsResult, since the answer
            // arrives through the fragment's result callback and not here.
            fragment.requestPermissions(cameraPermissions, 38);
        }
    }

    static void requestAudioVideoPermissions(GroupInfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), audioVideoPermissions)) {
            fragment.startVideoCallPicker();
        } else {
            fragment.requestPermissions(audioVideoPermissions, 36);
        }
    }

    static void requestAudioPermissions(GroupInfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), audioPermissions)) {
            fragment.startVoiceCallPicker();
        } else {
            fragment.requestPermissions(audioPermissions, 37);
        }
    }

    static void onPermissionsResult(final GroupInfoFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 36:
                // verifyPermissions needs every entry granted, so denying only the camera of the
                // two video-call permissions still ends in the rationale branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startVideoCallPicker();
                } else {
                    // The rationale shows only when the library reports that no rationale should
                    // be shown, which after a denial usually means the user asked not to be
                    // prompted again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, audioVideoPermissions)) {
                        fragment.showCameraMicPermissionRationale();
                    }
                }
                break;
            case 38:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, cameraPermissions)) {
                        fragment.showCameraPermissionRationale();
                    }
                }
                break;
            case 37:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startVoiceCallPicker();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, audioPermissions)) {
                        fragment.showMicPermissionRationale();
                    }
                }
                break;
            // Codes other than the three are ignored, so the fragment can forward every result
            // here.
            default:
                break;
        }
    }
}
