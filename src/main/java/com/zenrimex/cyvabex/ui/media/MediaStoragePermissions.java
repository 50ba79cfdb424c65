package com.zenrimex.cyvabex.ui.media;

import a.a.b;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class MediaStoragePermissions {
    private static a.a.a_2 pendingAction;
    private static final String[] PERMISSIONS = {""};

    static void saveWithPermission(RecollectionVideoPlaybackActivity activity, String path) {
        if (b.a((Context) activity, PERMISSIONS)) {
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
        if (b.a(grantResults)) {
            a.a.a_2 action = pendingAction;
            if (action != null) {
                action.a();
            }
        } else if (!b.a(activity, PERMISSIONS)) {
            activity.showStoragePermissionDialog();
        }
        pendingAction = null;
    }

    private static final class PendingPathAction implements a.a.a_2 {
        private final WeakReference<RecollectionVideoPlaybackActivity> activityRef;
        private final String path;

        private PendingPathAction(RecollectionVideoPlaybackActivity activity, String path) {
            this.activityRef = new WeakReference<>(activity);
            this.path = path;
        }

        @Override
        public void a() {
            RecollectionVideoPlaybackActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.saveVideoToAlbum(this.path);
        }
    }
}
