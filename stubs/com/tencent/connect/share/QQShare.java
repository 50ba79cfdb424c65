/* Stand-in for the QQ connect SDK's share. Without QQ (package com.tencent.mobileqq) a share fails
   with an error; with it the share is cancelled by the user. The answer comes on the main thread. */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
    public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;

    private final Context context;

    public QQShare(Context context, QQToken token) {
        this.context = context.getApplicationContext();
    }

    /**
     * The activity and params are never read, so nothing is checked or sent, whereas the QQ SDK
     * opens QQ with that share content.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        final boolean qqInstalled = installed;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (qqInstalled) {
                listener.onCancel();
            } else {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            }
        });
    }
}
