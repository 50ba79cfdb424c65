/*
 * Base for the vendor guides: subclasses decide when their screen exists, and this class keeps the
 * "already shown" flags in the default SharedPreferences. Callers check shouldShowX and
 * isXRequired, then call markXClicked, which subclasses extend to post their own messages after
 * calling super.
 */
package com.zenrimex.cyvabex.autostart;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

abstract class OemGuide {

    /**
     * Instance fields, but every subclass gets the same literals, so all guides share one
     * auto-start flag and one manager flag.
     */
    private String autoStartDialogKey = "key_auto_start_dialog_clicked";
    private String managerDialogKey = "key_manager_dialog_clicked";

    /**
     * 确定是否需要请求开机自启动权限
     */
    abstract boolean isAutoStartRequired(Context context);

    /**
     * 标记开机自启动请求窗已经弹出
     */
    void markAutoStartClicked(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(autoStartDialogKey, true).apply();
    }

    /**
     * 是否需要检查开机自启动权限
     */
    boolean shouldShowAutoStart(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return !pref.getBoolean(autoStartDialogKey, false);
    }

    /**
     * 确定是否需要请求部分手机管家中权限
     */
    boolean isManagerRequired(Context context) {
        // Default opt-out: only guides that override this can ever be chosen for the manager
        // prompt.
        return false;
    }

    /**
     * 标记部分手机管家中请求窗已经弹出
     */
    void markManagerClicked(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(managerDialogKey, true).apply();
    }

    /**
     * 是否需要检查部分手机管家中权限
     */
    boolean shouldShowManager(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return !pref.getBoolean(managerDialogKey, false);
    }
}
