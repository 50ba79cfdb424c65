/*
 * Toggles the camera on a ConfFragment, but only once the camera permission is held.
 * requestCameraThenRun toggles at once if the permission is granted. Otherwise it stores a pending
 * callback and requests the permission with code 27. The fragment must pass its permission result
 * to onCameraPermissionResult, which runs and then clears that stored callback. The callback is
 * static, so only one request is outstanding at a time, and a newer request replaces an older one.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.Manifest;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 摄像头权限请求帮助类
 */
final class CameraPermissionHelper {

    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Set only while a request is in flight, and reset to null after any result with code 27.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;

    static void requestCameraThenRun(final ConfFragment fragment, final View videoView) {
        if (!permissions.dispatcher.PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            pendingCallback = new CameraGrantedCallback(fragment, videoView);
            // The same code 27 is checked in onCameraPermissionResult, so the two values must stay
            // equal.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 27);
            return;
        }
        // 已获取权限
        fragment.toggleCamera(videoView);
    }

    static void onCameraPermissionResult(ConfFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 27) {
            if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                if (pendingCallback != null) {
                    pendingCallback.grant();
                }
            } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                // 拒绝了权限并且勾选了不再询问才会走到这个方法
                fragment.showCameraPermissionTip();
            }
            // Cleared on denial as well as on grant, so a later result cannot toggle the camera
            // for an old request.
            pendingCallback = null;
        }
    }

    private static final class CameraGrantedCallback implements permissions.dispatcher.GrantableRequest {
        /**
         * Held weakly so the pending callback does not keep the fragment alive; grant does nothing
         * once the fragment has been collected.
         */
        private final WeakReference<ConfFragment> fragmentRef;
        private final View videoView;

        private CameraGrantedCallback(ConfFragment fragment, View videoView) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.videoView = videoView;
        }

        @Override
        public void grant() {
            ConfFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.toggleCamera(videoView);
        }
    }
}
