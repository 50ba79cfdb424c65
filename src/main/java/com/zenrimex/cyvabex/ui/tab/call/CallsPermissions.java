/*
 * Gates video and audio calls on runtime permissions: each request method starts the call at once
 * when every needed permission is held, otherwise asks the system with request code 14 (microphone
 * plus camera) or 15 (microphone only). The fragment must forward its permission result here with
 * the same code, so that a full grant starts the matching call.
 */
package com.zenrimex.cyvabex.ui.tab.call;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CallsPermissions {

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    private static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    static void requestCallPermissions(CallsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.startVideoCall();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 14);
        }
    }

    static void requestAudioPermissions(CallsFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), AUDIO_PERMISSIONS)) {
            fragment.startAudioCall();
        } else {
            fragment.requestPermissions(AUDIO_PERMISSIONS, 15);
        }
    }

    static void onPermissionResult(CallsFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 14:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startVideoCall();
                } else {
                    // On denial, a tip is shown only when the system would no longer show a
                    // rationale.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                        fragment.showCameraPermissionTip();
                    }
                }
                break;
            case 15:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.startAudioCall();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, AUDIO_PERMISSIONS)) {
                        fragment.showMicPermissionTip();
                    }
                }
                break;
        }
    }

}
