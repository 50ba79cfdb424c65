/*
 * Static permission helpers: checks that read runtime grants, request helpers that either report
 * the permission as held or start a system request, rationale helpers that show a go-to-settings
 * dialog, and the dialog builders. Every check goes through hasPermission. The request helpers
 * return true only when nothing needed asking; false means a request with code 1000 or 1001 is
 * under way and its outcome arrives later in the activity's permission callback. The rationale
 * helpers show their dialog only when shouldShowRequestPermissionRationale is false, and return
 * whether they did.
 */
package com.zenrimex.cyvabex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.cyvabex.R;

import java.util.ArrayList;

public class Permissions {

    public static boolean hasContactsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasRecordPermission(Context context, boolean video) {
        if (video) {
            return hasPermission(context, Manifest.permission.RECORD_AUDIO)
                    && hasPermission(context, Manifest.permission.CAMERA);
        } else {
            return hasPermission(context, Manifest.permission.RECORD_AUDIO);
        }
    }

    public static boolean requestRecordAudio(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.RECORD_AUDIO
            }, 1000);
            return false;
        }
        return true;
    }

    /**
     * Asks only for what is missing among microphone and camera. Example: with the microphone
     * granted and the camera not, only CAMERA is requested under 1001 and false is returned.
     */
    public static boolean requestMissingPermissions(Activity activity) {
        ArrayList<String> lacked = listMissingPermissions(activity);
        if (lacked.size() > 0) {
            ActivityCompat.requestPermissions(activity, lacked.toArray(new String[0]), 1001);
            return false;
        } else {
            return true;
        }
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after a
     * refusal with "don't ask again", so the dialog can appear in either case. When it is true,
     * nothing is shown here.
     */
    public static boolean showMicrophoneRationale(Activity activity) {
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        if (!rationale) {
            showPermissionDialogDefault(
                    activity,
                    activity.getString(R.string.Permission_microphone),
                    activity.getString(R.string.Permission_content_voice_call)
            );
            return true;
        }
        return false;
    }

    /**
     * Same check as showMicrophoneRationale, but both buttons go to the given listeners, so
     * Settings opens the settings page only if okListener does so.
     */
    public static boolean showMicrophoneRationaleWithListeners(
            Activity activity,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener
    ) {
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        if (!rationale) {
            showPermissionDialogWithListeners(
                    activity,
                    activity.getString(R.string.Permission_microphone),
                    activity.getString(R.string.Permission_content_voice_call),
                    okListener,
                    cancelListener
            );
            return true;
        }
        return false;
    }

    public static boolean showCallRationale(Activity activity) {
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);
        if (!rationale) {
            showPermissionDialogDefault(
                    activity,
                    activity.getString(R.string.Permission_phone),
                    activity.getString(R.string.Permission_content_regular_call)
            );
            return true;
        }
        return false;
    }

    public static boolean showContactsRationale(Activity activity) {
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);
        if (!rationale) {
            showPermissionDialogDefault(
                    activity,
                    activity.getString(R.string.Permission_contacts),
                    activity.getString(R.string.Permission_content_contacts)
            );
            return true;
        }
        return false;
    }

    public static boolean showCameraRationale(Activity activity) {
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        if (!rationale) {
            showPermissionDialogDefault(
                    activity,
                    activity.getString(R.string.Permission_camera),
                    activity.getString(R.string.Permission_content_qr)
            );
            return true;
        }
        return false;
    }

    /**
     * Opens this app's details page in system settings through a package: URI built from the
     * context's package name, launched via SocialLauncher.startIntent.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        SocialLauncher.startIntent(context, intent);
    }

    /**
     * Title and message are built as in buildPermissionDialog. This dialog is not cancelable,
     * though, so neither the back button nor an outside touch closes it; only its two buttons do.
     */
    public static void showPermissionDialogWithListeners(
            Context context,
            String title,
            String content,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener
    ) {
        String t = context.getString(R.string.Permission_title_format, title);
        // Appends the follow-up text, formatted with the same title, to the caller's content; only
        // the local copy changes.
        content += context.getString(R.string.Permission_content_next_format, title);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(t)
                .setMessage(content)
                .setPositiveButton(R.string.Settings, okListener)
                .setNegativeButton(R.string.Deny, cancelListener);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static AlertDialog showPermissionDialogDefault(Context context, String title,
                                                           String content) {
        return buildPermissionDialog(context, title, content, null);
    }

    private static void openSettingsFromDialog(Context context, DialogInterface dialog, int button) {
        openAppSettings(context);
    }

    /**
     * Settings always opens the app settings page. cancelListener handles Deny and may be null, in
     * which case Deny only closes the dialog. Outside touches are ignored but back still cancels
     * it, because only setCanceledOnTouchOutside(false) is applied; the dialog is shown before it
     * is returned.
     */
    public static AlertDialog buildPermissionDialog(
            Context context,
            String title,
            String content,
            DialogInterface.OnClickListener cancelListener
    ) {
        String t = context.getString(R.string.Permission_title_format, title);
        content += context.getString(R.string.Permission_content_next_format, title);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(t)
                .setMessage(content)
                .setPositiveButton(R.string.Settings, (dialog1, button) -> openSettingsFromDialog(context, dialog1, button))
                .setNegativeButton(R.string.Deny, cancelListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static ArrayList<String> listMissingPermissions(Context context) {
        ArrayList<String> lacked = new ArrayList<>();
        if (!hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            lacked.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!hasPermission(context, Manifest.permission.CAMERA)) {
            lacked.add(Manifest.permission.CAMERA);
        }
        return lacked;
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned without checking; any
     * exception from the check yields false.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            return !AndroidVersion.isApi23OrLater() ||
                    ContextCompat.checkSelfPermission(context, permission) ==
                            PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignore) {
        }
        return false;
    }
}
