/*
 * Runs a phone dial behind the CALL_PHONE runtime permission for CallAbnormalFragment.
 * requestCallPhone dials at once when the permission is held. Otherwise it parks a callback in a
 * static field and asks the system with request code 4. The fragment must forward
 * onRequestPermissionsResult here; the parked callback fires only when the grant succeeds, and it
 * is then cleared in every case.
 */
package com.zenrimex.cyvabex.call.abnormal;

import android.Manifest;

import java.lang.ref.WeakReference;

final class CallPhonePermission {

    private static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};

    /**
     * Holds at most one pending request; a second request before the result overwrites the first.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;

    static void requestCallPhone(CallAbnormalFragment fragment, String redialPhone) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSIONS)) {
            fragment.dialPhone(redialPhone);
        } else {
            pendingCallback = new PermissionCallback(fragment, redialPhone);
            // Code 4 must match the check in onRequestPermissionsResult, or the result would be
            // ignored.
            fragment.requestPermissions(PERMISSIONS, 4);
        }
    }

    static void onRequestPermissionsResult(CallAbnormalFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != 4) {
            return;
        }
        if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingCallback != null) {
            pendingCallback.grant();
        }
        // Cleared whether or not permission was granted, so a denied request never dials later.
        pendingCallback = null;
    }

    private static final class PermissionCallback implements permissions.dispatcher.GrantableRequest {

        /**
         * Weak, because the callback sits in a static field that could otherwise keep a destroyed
         * fragment alive; if the fragment has been collected, grant does nothing.
         */
        private final WeakReference<CallAbnormalFragment> fragmentRef;
        private final String number;

        private PermissionCallback(CallAbnormalFragment fragment, String number) {
            fragmentRef = new WeakReference<>(fragment);
            this.number = number;
        }

        @Override
        public void grant() {
            CallAbnormalFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.dialPhone(number);
        }
    }
}
