/*
 * Runtime-permission gate for CallActivity: each request method calls the activity's matching
 * action at once when the permissions are already held, or asks the system with its own request
 * code. onPermissionResult, which needs the activity's result forwarded to it, maps the code back
 * to the same action on a grant. On a denial it shows a settings dialog when the system will no
 * longer show a rationale, or calls a denial callback otherwise.
 */
package com.zenrimex.cyvabex.call;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

final class CallPermissionRequester {

    /**
     * Request codes tell the pending requests apart when the result arrives, so each must stay
     * distinct among these six.
     */
    private static final int REQUEST_CAMERA = 5;
    private static final int REQUEST_CAMERA_AND_MICROPHONE = 6;
    private static final int REQUEST_MICROPHONE = 7;
    private static final int REQUEST_CALL = 8;
    private static final int REQUEST_MICROPHONE_FOR_RECORDING = 9;
    private static final int REQUEST_STORAGE = 10;

    /**
     * Each request has its own array, so the rationale check on denial uses the same set that was
     * requested; several arrays hold the same permissions.
     */
    private static final String[] cameraPermission = new String[]{Manifest.permission.CAMERA};
    private static final String[] audioAndCameraPermissions = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};
    private static final String[] audioPermission = new String[]{Manifest.permission.RECORD_AUDIO};
    private static final String[] cameraAndAudioPermissions = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};
    private static final String[] audioOnlyPermission = new String[]{Manifest.permission.RECORD_AUDIO};
    private static final String[] storagePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Voice call path: microphone only, with REQUEST_MICROPHONE.
     */
    static void requestAudioForCall(CallActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, audioPermission)) {
            activity.startVoiceCall();
        } else {
            ActivityCompat.requestPermissions(activity, audioPermission, REQUEST_MICROPHONE);
        }
    }

    /**
     * A grant, now or later, calls startVoiceCallOnAnswer; the separate code keeps this result
     * apart from the plain voice-call request.
     */
    static void requestAudioForRecording(CallActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, audioOnlyPermission)) {
            activity.startVoiceCallOnAnswer();
        } else {
            ActivityCompat.requestPermissions(activity, audioOnlyPermission,
                    REQUEST_MICROPHONE_FOR_RECORDING);
        }
    }

    /**
     * Needs both audio and camera; a partial grant counts as a denial in onPermissionResult.
     */
    static void requestAudioAndCamera(CallActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, audioAndCameraPermissions)) {
            activity.startVideoCall();
        } else {
            ActivityCompat.requestPermissions(activity, audioAndCameraPermissions,
                    REQUEST_CAMERA_AND_MICROPHONE);
        }
    }

    /**
     * Same permissions as requestAudioAndCamera but a separate code, so the result leads to
     * startVideoCallOnAnswer instead of startVideoCall.
     */
    static void requestCallPermissions(CallActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, cameraAndAudioPermissions)) {
            activity.startVideoCallOnAnswer();
        } else {
            ActivityCompat.requestPermissions(activity, cameraAndAudioPermissions,
                    REQUEST_CALL);
        }
    }

    /**
     * Camera only; a grant turns video on through onVideoEnabled.
     */
    static void requestCamera(CallActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, cameraPermission)) {
            activity.onVideoEnabled();
        } else {
            ActivityCompat.requestPermissions(activity, cameraPermission, REQUEST_CAMERA);
        }
    }

    /**
     * A grant leads to showSavingDoodle.
     */
    static void requestStorage(CallActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, storagePermission)) {
            activity.showSavingDoodle();
        } else {
            ActivityCompat.requestPermissions(activity, storagePermission, REQUEST_STORAGE);
        }
    }

    /**
     * 处理权限请求结果
     */
    static void onPermissionResult(CallActivity activity, int requestCode, int[] grantResults) {
        // Codes not listed here fall through the switch and are ignored.
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onVideoEnabled();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraPermission)) {
                    activity.showCameraOnlyPermissionDialog();
                } else {
                    activity.postCameraEvent();
                }
                break;
            }
            case REQUEST_CAMERA_AND_MICROPHONE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startVideoCall();
                } else {
                    // The rationale check covers both permissions, so denying only one of them
                    // still lands here.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, audioAndCameraPermissions)) {
                        activity.showCameraPermissionDialog();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            }
            case REQUEST_MICROPHONE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startVoiceCall();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, audioPermission)) {
                        activity.showMicPermissionDialog();
                    } else {
                        activity.onMicDenied();
                    }
                }
                break;
            }
            case REQUEST_MICROPHONE_FOR_RECORDING: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startVoiceCallOnAnswer();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, audioOnlyPermission)) {
                        activity.showMicPermissionDialog();
                    } else {
                        activity.onMicDenied();
                    }
                }
                break;
            }
            case REQUEST_CALL: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startVideoCallOnAnswer();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, cameraAndAudioPermissions)) {
                        activity.showCameraPermissionDialog();
                    } else {
                        activity.onCameraDenied();
                    }
                }
                break;
            }
            case REQUEST_STORAGE: {
                // A denial here has no follow-up, and showSavingDoodle is not called.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.showSavingDoodle();
                }
                break;
            }
        }
    }
}
