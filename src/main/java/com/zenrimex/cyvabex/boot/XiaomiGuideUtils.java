package com.zenrimex.cyvabex.boot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Settings screens of the Xiaomi security centre that the call log guides open.
 */
public class XiaomiGuideUtils {

    /**
     * The auto-start list, where the app may be allowed to start after boot.
     */
    public static Intent xiaomiBootIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        return intent;
    }

    /**
     * The permission page of this app.
     */
    public static Intent managerIntent(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return intent;
    }
}
