package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import io.reactivex.Observable;

/**
 * Permission steps of the call screens; the checks and dialogs themselves are Permissions'.
 */
public class PermissionUtils {
    private static final int REQUEST_RECORD_AUDIO = 1001;

    /**
     * Shows the permission dialog; emits true when the user goes to the settings page and false
     * when the user denies.
     */
    public static Observable<Boolean> showPermissionDialog(Context context, String title, String message) {
        return Observable.create(emitter -> Permissions.showPermissionDialogWithListeners(context, title, message,
                (dialog, which) -> {
                    Permissions.openAppSettings(context);
                    emitter.onNext(true);
                    emitter.onComplete();
                },
                (dialog, which) -> {
                    emitter.onNext(false);
                    emitter.onComplete();
                }));
    }

    /**
     * Asks for the microphone a call needs.
     */
    public static void request(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
    }

    /**
     * After the answer to request: a refused microphone shows the rationale or settings dialog.
     */
    public static void handleResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_RECORD_AUDIO) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Permissions.showMicrophoneRationale(activity);
        }
    }
}
