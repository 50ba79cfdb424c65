/*
 * Runs three call-screen actions behind runtime permission checks: sharing an image and toggling
 * voice recording need storage write access, and placing a phone call needs CALL_PHONE. When the
 * permission is already held, each check method runs its action at once. Otherwise it stores a
 * pending callback in a static field and has the fragment request the permission under its own
 * request code (11, 12 or 13). The fragment must forward its permission results to
 * onRequestPermissionsResult, which runs the pending callback on grant, shows a dialog after a
 * denial the system will no longer prompt for, and clears the pending callback either way.
 */
package com.zenrimex.cyvabex.call.main;

import android.Manifest;
import android.view.View;

import java.lang.ref.WeakReference;

final class CallPermissions {

    /**
     * Share and record use separate arrays even though both hold the same permission, so each
     * request code keeps its own list.
     */
    private static final String[] callPhonePermissions = new String[]{Manifest.permission.CALL_PHONE};

    private static final String[] shareStoragePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[] recordStoragePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Pending actions live in static fields, so only one of each kind waits at a time, and a new
     * check replaces any earlier action of the same kind.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallPhoneAction;

    private static permissions.dispatcher.GrantableRequest pendingShareStorageAction;

    private static permissions.dispatcher.GrantableRequest pendingRecordStorageAction;

    static void checkStorageForShare(CallMainFragment fragment, View view) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), shareStoragePermissions)) {
            fragment.onShareImageClick(view);
            return;
        }

        // Stored before requestPermissions so the result handler can find it; the callback holds
        // the fragment weakly.
        pendingShareStorageAction = new ShareStoragePermissionCallback(fragment, view);
        // Request code 12 must match the share case in onRequestPermissionsResult.
        fragment.requestPermissions(shareStoragePermissions, 12);
    }

    static void checkStorageForRecord(CallMainFragment fragment, View view) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), recordStoragePermissions)) {
            fragment.toggleVoiceRecord(view);
            return;
        }

        pendingRecordStorageAction = new RecordStoragePermissionCallback(fragment, view);
        fragment.requestPermissions(recordStoragePermissions, 13);
    }

    static void checkCallPhone(CallMainFragment fragment, String phone) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), callPhonePermissions)) {
            fragment.onPermissionGranted(phone);
            return;
        }

        pendingCallPhoneAction = new CallPhonePermissionCallback(fragment, phone);
        fragment.requestPermissions(callPhonePermissions, 11);
    }

    /**
     * Request codes other than 11, 12 and 13 fall through the switch and leave every pending
     * action in place.
     */
    static void onRequestPermissionsResult(CallMainFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 12:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingShareStorageAction != null) {
                        pendingShareStorageAction.grant();
                    }
                } else {
                    // A false rationale after a denial means the system will not show the prompt
                    // again, so the user is sent to the dialog instead. An ordinary first denial
                    // shows nothing.
                    if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, shareStoragePermissions)) {
                        fragment.showPermissionDialog();
                    }
                }
                // Cleared on both outcomes so a later result cannot replay this action.
                pendingShareStorageAction = null;
                break;
            case 13:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingRecordStorageAction != null) {
                        pendingRecordStorageAction.grant();
                    }
                } else {
                    if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, recordStoragePermissions)) {
                        fragment.showPermissionDialog();
                    }
                }
                pendingRecordStorageAction = null;
                break;
            case 11:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCallPhoneAction != null) {
                        pendingCallPhoneAction.grant();
                    }
                } else {
                    if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, callPhonePermissions)) {
                        // The phone request uses its own dialog, unlike the two storage cases.
                        fragment.showPhonePermissionDialog();
                    }
                }
                pendingCallPhoneAction = null;
                break;
        }
    }

    private static final class ShareStoragePermissionCallback implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<CallMainFragment> fragmentRef;
        /**
         * The view is held strongly and only the fragment weakly, so the view stays reachable
         * until the pending action is cleared.
         */
        private final View view;

        private ShareStoragePermissionCallback(CallMainFragment fragment, View view) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.view = view;
        }

        @Override
        public void grant() {
            CallMainFragment fragment = fragmentRef.get();
            // If the fragment has already been collected, the granted action is skipped.
            if (fragment == null) {
                return;
            }

            fragment.onShareImageClick(view);
        }
    }

    private static final class RecordStoragePermissionCallback implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<CallMainFragment> fragmentRef;
        private final View view;

        private RecordStoragePermissionCallback(CallMainFragment fragment, View view) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.view = view;
        }

        @Override
        public void grant() {
            CallMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.toggleVoiceRecord(view);
        }
    }

    /**
     * Same shape as the storage callbacks, but it carries the phone number instead of a view.
     */
    private static final class CallPhonePermissionCallback implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<CallMainFragment> fragmentRef;
        private final String phone;

        private CallPhonePermissionCallback(CallMainFragment fragment, String phone) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.phone = phone;
        }

        @Override
        public void grant() {
            CallMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.onPermissionGranted(phone);
        }
    }
}
