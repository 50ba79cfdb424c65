/* Stand-in for the Heytap (OPPO) push SDK. Push is supported when the push service package
   (com.coloros.mcs or com.heytap.mcs) is installed, as a test may arrange through the package
   manager. register hands out a register id made from the package name and app key; both answers
   come on the main thread. */
package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.heytap.mcssdk.callback.PushCallback;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        for (String pkg : new String[]{"com.coloros.mcs", "com.heytap.mcs"}) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // try the next name
            }
        }
        return false;
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        this.callback = callback;
        final String registerId = "oppo-" + context.getPackageName() + "-" + appKey;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, registerId));
    }

    public void unRegister() {
        final PushCallback current = callback;
        callback = null;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onUnRegister(0));
        }
    }
}
