/*
 * Maps four InfoFragment actions to the permissions they need: voice call to microphone, video
 * call to microphone and camera, camera to microphone, camera and storage, and regular call to
 * CALL_PHONE. Each request method runs its action at once when every permission in its group is
 * held, and otherwise requests them under its own code from 41 to 44. onRequestPermissionsResult
 * picks the group by code and reruns the action on a grant. After a refusal it shows a rationale
 * or the settings screen only when shouldShowRequestPermissionRationale is false.
 */
package com.zenrimex.cyvabex;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;

final class InfoFragmentPermissions {

    private static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CALL_PHONE_PERMISSIONS = {
            Manifest.permission.CALL_PHONE
    };

    private static final String[] CALL_MEDIA_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private static final String[] MIC_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    static void requestMicrophone(InfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), MIC_PERMISSIONS)) {
            fragment.callVoiceFromInfo();
        } else {
            fragment.requestPermissions(MIC_PERMISSIONS, 44);
        }
    }

    static void requestCallAndCamera(InfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CALL_MEDIA_PERMISSIONS)) {
            fragment.callVideoFromInfo();
        } else {
            fragment.requestPermissions(CALL_MEDIA_PERMISSIONS, 43);
        }
    }

    static void requestMedia(InfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), MEDIA_PERMISSIONS)) {
            fragment.openCamera();
        } else {
            fragment.requestPermissions(MEDIA_PERMISSIONS, 41);
        }
    }

    static void requestCall(InfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CALL_PHONE_PERMISSIONS)) {
            fragment.callRegular();
        } else {
            fragment.requestPermissions(CALL_PHONE_PERMISSIONS, 42);
        }
    }

    static void onRequestPermissionsResult(InfoFragment fragment, int requestCode, int[] grantResults) {
        // These codes must stay equal to the ones passed to requestPermissions above; a result
        // with any other code is ignored.
        switch (requestCode) {
            case 44:
                // verifyPermissions needs every entry in grantResults granted, so for the video
                // group a camera refusal alone counts as a refusal.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.callVoiceFromInfo();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, MIC_PERMISSIONS)) {
                        fragment.showMicrophoneRationale();
                    }
                }
                break;
            case 43:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.callVideoFromInfo();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CALL_MEDIA_PERMISSIONS)) {
                        fragment.showCameraRationale();
                    }
                }
                break;
            case 42:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.callRegular();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CALL_PHONE_PERMISSIONS)) {
                        // Unlike the other groups, a refused phone permission leads straight to
                        // the app settings page instead of a rationale method.
                        fragment.openAppSettings();
                    }
                }
                break;
            case 41:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, MEDIA_PERMISSIONS)) {
                        fragment.showCameraStorageRationale();
                    }
                }
                break;
            default:
                break;
        }
    }
}
