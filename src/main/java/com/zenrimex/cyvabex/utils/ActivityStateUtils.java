package com.zenrimex.cyvabex.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.zenrimex.cyvabex.Permissions;

import java.util.List;

/**
 * State of the app and its screens that call and conference screens check.
 */
public class ActivityStateUtils {

    /**
     * Whether the device contacts may be read now (the permission is granted).
     */
    public static boolean hasContactsAccess(Context context) {
        return Permissions.hasContactsPermission(context);
    }

    /**
     * True when no screen of this process is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
