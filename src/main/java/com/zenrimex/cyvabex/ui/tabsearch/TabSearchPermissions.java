/*
 * Gates two actions of the search screen behind runtime permissions for audio recording and
 * camera: opening a group's members (request code 65) and starting a video call (request code 64).
 * If the permissions are already held, the action runs at once. Otherwise a callback is stored in
 * a static pending field and the permissions are requested. The activity must forward its
 * permission result to handlePermissionResult. That method runs the pending callback only when
 * verifyPermissions accepts the results, and it clears the field either way. Each request code
 * holds one pending callback, so a second request before the result replaces the first.
 */
package com.zenrimex.cyvabex.ui.tabsearch;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.zenrimex.cyvabex.model.Person;

import java.lang.ref.WeakReference;

final class TabSearchPermissions {
    private static final String[] personPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    private static final String[] queryPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    /**
     * Static, so the pending callbacks survive until the result arrives. They reach the activity
     * only through a WeakReference.
     */
    private static permissions.dispatcher.GrantableRequest pendingPersonAction;
    private static permissions.dispatcher.GrantableRequest pendingQueryAction;

    static void openGroupMembersWithPermission(TabSearchActivity activity, String groupId) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, queryPermissions)) {
            activity.openGroupMembers(groupId);
        } else {
            pendingQueryAction = new QueryPermissionCallback(activity, groupId);
            ActivityCompat.requestPermissions(activity, queryPermissions, 65);
        }
    }

    static void callWithPermission(TabSearchActivity activity, Person person) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, personPermissions)) {
            activity.startVideoCall(person);
        } else {
            pendingPersonAction = new PersonPermissionCallback(activity, person);
            ActivityCompat.requestPermissions(activity, personPermissions, 64);
        }
    }

    /**
     * Request codes other than 64 and 65 are ignored and leave both pending fields as they are.
     */
    static void handlePermissionResult(TabSearchActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 64:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingPersonAction != null) {
                    pendingPersonAction.grant();
                }
                // Cleared even on denial so a later result cannot run a stale action.
                pendingPersonAction = null;
                break;

            case 65:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingQueryAction != null) {
                    pendingQueryAction.grant();
                }
                pendingQueryAction = null;
                break;

            default:
                break;
        }
    }

    private static final class QueryPermissionCallback implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<TabSearchActivity> activityRef;

        private final String groupId;

        private QueryPermissionCallback(TabSearchActivity activity, String groupId) {
            activityRef = new WeakReference<>(activity);
            this.groupId = groupId;
        }

        @Override
        public void grant() {
            TabSearchActivity activity = activityRef.get();
            // If the activity has been collected by the time permission is granted, the action is
            // dropped.
            if (activity == null) return;
            activity.openGroupMembers(groupId);
        }
    }

    private static final class PersonPermissionCallback implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<TabSearchActivity> activityRef;

        private final Person person;

        private PersonPermissionCallback(TabSearchActivity activity, Person person) {
            activityRef = new WeakReference<>(activity);
            this.person = person;
        }

        @Override
        public void grant() {
            TabSearchActivity activity = activityRef.get();
            if (activity == null) return;
            activity.startVideoCall(person);
        }
    }
}
