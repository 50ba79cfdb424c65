package com.zenrimex.cyvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.zenrimex.cyvabex.account.AccountSession;

public class AccountUtils {

    /**
     * The activity a context belongs to, looking through context wrappers; null when there is
     * none.
     */
    public static Activity unwrapActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Popup menus show item icons only from Android 10 on, so older systems leave them out.
     */
    public static boolean shouldHideIcons(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static Object getAccountId(Context context) {
        return AccountSession.getAccountId();
    }
}
