/*
 * Requests READ_PHONE_STATE before LaunchActivity continues to login (request code 47) or sign-up
 * (request code 48). When the permission is already held, requestLogin or requestSignUp runs at
 * once. The activity forwards its permission result to onRequestResult, which resumes the matching
 * flow on grant and sends the user back to startLoginOrSignUp on denial. Each flow has its own
 * permission array, though both currently list the same permission.
 */
package com.zenrimex.cyvabex.login;

import permissions.dispatcher.PermissionUtils;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

final class LaunchPermissions {

    private static final String[] PERMISSIONS_FOR_LOGIN = {
        Manifest.permission.READ_PHONE_STATE,
    };

    private static final String[] PERMISSIONS_FOR_SIGN_UP = {
            Manifest.permission.READ_PHONE_STATE,
    };

    static void requestForLogin(LaunchActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, PERMISSIONS_FOR_LOGIN)) {
            activity.requestLogin();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_FOR_LOGIN, 47);
        }
    }

    static void requestForSignUp(LaunchActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, PERMISSIONS_FOR_SIGN_UP)) {
            activity.requestSignUp();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_FOR_SIGN_UP, 48);
        }
    }

    static void onRequestResult(LaunchActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
        // These codes must match the ones passed in requestForLogin and requestForSignUp, or the
        // result is silently dropped.
        case 47:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.requestLogin();
            } else {
                // A denial does not stop the app; it returns to the choice between login and
                // sign-up, and no never-ask-again case is separated.
                activity.startLoginOrSignUp();
            }
            break;
        case 48:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.requestSignUp();
            } else {
                activity.startLoginOrSignUp();
            }
            break;
        }
    }
}
