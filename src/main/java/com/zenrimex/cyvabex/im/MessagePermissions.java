/*
 * Guards MessageActivity's camera, calling, recording and media actions behind runtime
 * permissions. Each request method runs its action at once when every listed permission is held,
 * and otherwise asks the system with its own request code. The activity must forward results to
 * onPermissionResult, which runs the same action on a grant or shows a tip on a denial. Two
 * requests need data beyond the activity, so they park a GrantableRequest in a static slot that
 * the result handler runs and then clears. Request codes 52 to 58 must match in both halves.
 */
package com.zenrimex.cyvabex.im;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.zenrimex.cyvabex.calllog.CallLog;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MessagePermissions {
    private static final String[] allPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * cameraAndAudio and videoCallPermissions list the same two permissions, and audioPermission
     * and audioOnlyPermissions hold the same single one. Each flow still uses its own array and
     * request code.
     */
    private static final String[] cameraAndAudio = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    private static final String[] audioPermission = {Manifest.permission.RECORD_AUDIO};
    private static final String[] callPhonePermission = {Manifest.permission.CALL_PHONE};
    private static final String[] storagePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] videoCallPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    private static final String[] audioOnlyPermissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Each static slot holds one pending action. A second request made before the result replaces
     * the first, and each slot is cleared after its result whether or not it was granted.
     */
    private static GrantableRequest pendingCallback;
    private static GrantableRequest pendingLogCallback;

    static void requestVideoCall(MessageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, videoCallPermissions)) {
            target.startVideoCall();
        } else {
            ActivityCompat.requestPermissions(target, videoCallPermissions, 57);
        }
    }

    /**
     * Needs the same permission as requestAudioCall but leads to a different action and request
     * code.
     */
    static void requestAudioOnly(MessageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, audioOnlyPermissions)) {
            target.startVoiceCall();
        } else {
            ActivityCompat.requestPermissions(target, audioOnlyPermissions, 58);
        }
    }

    static void requestAudioCall(MessageActivity target, boolean finish, boolean needAnim) {
        if (PermissionUtils.hasSelfPermissions(target, audioPermission)) {
            target.updateRecordOverlay(finish, needAnim);
        } else {
            // finish and needAnim are stored with a weak reference to the activity, so the overlay
            // update can run later with the same arguments.
            pendingCallback = new PendingAvCallAction(target, finish, needAnim);
            ActivityCompat.requestPermissions(target, audioPermission, 54);
        }
    }

    static void requestCameraAndAudio(MessageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraAndAudio)) {
            target.startGroupCall();
        } else {
            ActivityCompat.requestPermissions(target, cameraAndAudio, 53);
        }
    }

    static void requestAllPermissions(MessageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, allPermissions)) {
            target.openCameraForResult();
        } else {
            ActivityCompat.requestPermissions(target, allPermissions, 52);
        }
    }

    static void requestStorageForLog(MessageActivity target, CallLog item) {
        if (PermissionUtils.hasSelfPermissions(target, storagePermission)) {
            target.openMedia(item);
        } else {
            // The log to open is captured here because the result callback carries only the grant
            // array.
            pendingLogCallback = new PendingCallLogAction(target, item);
            ActivityCompat.requestPermissions(target, storagePermission, 56);
        }
    }

    static void requestCallPhone(MessageActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, callPhonePermission)) {
            target.callRegularPhone();
        } else {
            ActivityCompat.requestPermissions(target, callPhonePermission, 55);
        }
    }

    /**
     * Every branch first checks with verifyPermissions that all results are grants. On a denial, a
     * tip appears only when the system says no rationale should be shown, which Android reports
     * after the user has chosen not to be asked again. Unknown codes reach default and are
     * ignored.
     */
    static void onPermissionResult(MessageActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 52: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCameraForResult();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, allPermissions)) {
                        target.showCameraStoragePermissionTip();
                    }
                }
                break;
            }
            case 53: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startGroupCall();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraAndAudio)) {
                        target.showCameraPermissionTip();
                    }
                }
                break;
            }
            case 54: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The slot is copied into a local before it runs, and it is cleared after
                    // either outcome, so a later grant cannot rerun a stale action.
                    GrantableRequest cb = pendingCallback;
                    if (cb != null) {
                        cb.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, audioPermission)) {
                        target.showMicPermissionTip();
                    }
                }
                pendingCallback = null;
                break;
            }
            // A denial here opens the app settings instead of showing a tip.
            case 55:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.callRegularPhone();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, callPhonePermission)) {
                        target.showAppSettings();
                    }
                }
                break;

            case 56: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    GrantableRequest cb = pendingLogCallback;
                    if (cb != null) {
                        cb.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermission)) {
                        target.showStoragePermissionTip();
                    }
                }
                pendingLogCallback = null;
                break;
            }
            case 57: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startVideoCall();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, videoCallPermissions)) {
                        target.showCameraPermissionTip();
                    }
                }
                break;
            }
            case 58: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startVoiceCall();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, audioOnlyPermissions)) {
                        target.showMicPermissionTip();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The weak reference lets the activity be collected while a request is pending; grant then
     * does nothing.
     */
    private static final class PendingAvCallAction implements GrantableRequest {
        private final WeakReference<MessageActivity> activityRef;
        private final boolean flag;
        private final boolean video;

        private PendingAvCallAction(MessageActivity target, boolean flag, boolean video) {
            this.activityRef = new WeakReference<>(target);
            this.flag = flag;
            this.video = video;
        }

        @Override
        public void grant() {
            MessageActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            // flag holds finish and video holds needAnim, as passed in by requestAudioCall.
            target.updateRecordOverlay(flag, video);
        }
    }

    private static final class PendingCallLogAction implements GrantableRequest {
        private final WeakReference<MessageActivity> activityRef;
        private final CallLog callLog;

        private PendingCallLogAction(MessageActivity target, CallLog callLog) {
            this.activityRef = new WeakReference<>(target);
            this.callLog = callLog;
        }

        @Override
        public void grant() {
            // Like the other pending action, this does nothing if the activity is gone.
            MessageActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.openMedia(callLog);
        }
    }
}
