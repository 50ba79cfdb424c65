/* Stand-in for the Baidu face-liveness SDK: initialising succeeds (reported on the main thread);
   the settings are kept. There is no camera or detector behind it, see FaceLivenessActivity. */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private volatile boolean initFlag;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, final IInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initFlag = true;
            callback.initSuccess();
        });
    }

    public boolean getInitFlag() {
        return initFlag;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        faceConfig = config;
    }
}
