package com.zenrimex.cyvabex.ui.background;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

final class BackgroundPermissions {
    private static final String[] galleryPermissions = {""};

    private static final String[] cameraPermissions = {"", ""};

    static void checkGalleryPermission(BackgroundCategoryActivity activity) {
        if (a.a.b.a((Context) activity, galleryPermissions)) {
            activity.openRealm();
        } else {
            ActivityCompat.requestPermissions(activity, galleryPermissions, 3);
        }
    }

    static void checkCameraPermission(BackgroundCategoryActivity activity) {
        if (a.a.b.a((Context) activity, cameraPermissions)) {
            activity.onPlay();
        } else {
            ActivityCompat.requestPermissions(activity, cameraPermissions, 2);
        }
    }

    static void handlePermissionResult(BackgroundCategoryActivity activity, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (a.a.b.a(grantResults)) {
                    activity.openRealm();
                }
                break;
            case 2:
                if (a.a.b.a(grantResults)) {
                    activity.onPlay();
                }
                break;
            default:
                break;
        }
    }
}
