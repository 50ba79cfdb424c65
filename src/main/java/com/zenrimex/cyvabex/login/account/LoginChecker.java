/*
 * Checks login preconditions as RxJava chains that emit one value or an error. checkLoginLaunch
 * first requires LaunchActivity.hasResult for the given tag, then hands off to
 * checkNetworkAvailability, which connects through MtcDelegate and emits Mtc.ZOK. Failures arrive
 * as onError with LoginException code 1: sub-code -8 for the launch check, or the connect result
 * otherwise. showErrorDialog shows an OK-only dialog that an outside tap cannot dismiss.
 */
package com.zenrimex.cyvabex.login.account;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zenrimex.cyvabex.login.LaunchActivity;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.ui.MtcDelegate;

import io.reactivex.Observable;

public class LoginChecker {

    public static Observable<Integer> checkLoginLaunch(Context context, String tag) {
        return Observable.just(context)
                .map(c -> ensureLaunched(tag, c))
                .flatMap(LoginChecker::checkNetworkAvailability);
    }

    private static Context ensureLaunched(String tag, Context c) throws Exception {
        if (!LaunchActivity.hasResult(c, 3, "", tag)) {
            throw new LoginException(1, -8);
        }
        return c;
    }

    public static Observable<Integer> checkNetworkAvailability(Context context) {
        return Observable.just(context)
                .map(LoginChecker::queryNetworkCode);
    }

    private static Integer queryNetworkCode(Context c) throws Exception {
        int result = MtcDelegate.connectWithDefaults(c);
        // A non-ZOK connect result becomes the exception's sub-code, so callers can tell connect
        // failures apart.
        if (result != Mtc.ZOK) {
            throw new LoginException(1, result);
        }
        return result;
    }

    public static void showErrorDialog(Context context, int titleStringId, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleStringId);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
