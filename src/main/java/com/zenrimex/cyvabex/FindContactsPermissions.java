/*
 * Gates contact loading on READ_CONTACTS for FindContactsActivity. If the permission is held,
 * refreshContacts runs at once; otherwise the refresh is parked as a static pending action and the
 * system request goes out with code 34. On a grant, onRequestPermissionsResult runs the parked
 * action. On a refusal it calls requestContactsPermission or onContactsEmpty, depending on the
 * rationale check, and it clears the pending action in every case.
 */
package com.zenrimex.cyvabex;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class FindContactsPermissions {

    private static final String[] CONTACTS_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Only one request is remembered; a second call before the result arrives replaces the first.
     */
    private static permissions.dispatcher.GrantableRequest pendingAction;

    static void requestContactsPermission(FindContactsActivity activity, boolean refresh) {
        if (PermissionUtils.hasSelfPermissions(activity, CONTACTS_PERMISSIONS)) {
            activity.refreshContacts(refresh);
            return;
        }
        pendingAction = new PendingContactsAction(activity, refresh);
        ActivityCompat.requestPermissions(activity, CONTACTS_PERMISSIONS, 34);
    }

    static void onRequestPermissionsResult(FindContactsActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 34) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingAction != null) {
                pendingAction.grant();
            }
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CONTACTS_PERMISSIONS)) {
                activity.requestContactsPermission();
            } else {
                activity.onContactsEmpty();
            }
        }
        pendingAction = null;
    }

    private static final class PendingContactsAction implements permissions.dispatcher.GrantableRequest {

        /**
         * Holds the activity weakly so the static pending action does not keep it alive; grant
         * does nothing once it is gone.
         */
        private final WeakReference<FindContactsActivity> activityRef;
        private final boolean refresh;

        private PendingContactsAction(FindContactsActivity activity, boolean refresh) {
            this.activityRef = new WeakReference<>(activity);
            this.refresh = refresh;
        }

        @Override
        public void grant() {
            FindContactsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.refreshContacts(refresh);
        }
    }

}
