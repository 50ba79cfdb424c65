/*
 * Saves a video to the album only once the permissions in PERMISSIONS are held, and asks for them
 * otherwise. saveWithPermission either saves at once or stores a pending action and issues request
 * code 62. The activity must forward its permission result to handlePermissionResult. That method
 * runs the pending action on grant, shows the activity's dialog when the request is denied and no
 * rationale should be shown, and then clears the action.
 */
package com.zenrimex.cyvabex.ui.media;

import permissions.dispatcher.PermissionUtils;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class MediaStoragePermissions {
    /**
     * Static, so a new request replaces any earlier one that has not been answered yet.
     */
    private static permissions.dispatcher.GrantableRequest pendingAction;
    private static final String[] PERMISSIONS = {""};

    static void saveWithPermission(RecollectionVideoPlaybackActivity activity, String path) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.saveVideoToAlbum(path);
            return;
        }
        pendingAction = new PendingPathAction(activity, path);
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 62);
    }

    static void handlePermissionResult(RecollectionVideoPlaybackActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 62) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            permissions.dispatcher.GrantableRequest action = pendingAction;
            if (action != null) {
                action.grant();
            }
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showStoragePermissionDialog();
        }
        // Cleared after any result with code 62, granted or not, so a stale action never runs on a
        // later grant.
        pendingAction = null;
    }

    private static final class PendingPathAction implements permissions.dispatcher.GrantableRequest {
        /**
         * Held weakly so the pending action does not keep a finished activity alive; grant does
         * nothing once it is collected.
         */
        private final WeakReference<RecollectionVideoPlaybackActivity> activityRef;
        private final String path;

        private PendingPathAction(RecollectionVideoPlaybackActivity activity, String path) {
            this.activityRef = new WeakReference<>(activity);
            this.path = path;
        }

        @Override
        public void grant() {
            RecollectionVideoPlaybackActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.saveVideoToAlbum(this.path);
        }
    }
}
