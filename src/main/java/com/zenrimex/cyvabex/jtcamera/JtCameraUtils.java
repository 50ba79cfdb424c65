/*
 * Static camera helpers. They check whether a camera exists from VideoManager's capture paths.
 * They build two countdown Observables: one turns the flash on and one raises the screen to full
 * brightness while it runs, and both undo that change however the stream ends. They also map
 * Android ImageFormat constants to the capture pixel codes.
 */
package com.zenrimex.cyvabex.jtcamera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.VideoManager;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.rx.RxDisposables;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class JtCameraUtils {

    public static boolean hasCamera(int facing) {
        // A facing of 1 checks the front capture path and any other value checks the back one. A
        // camera counts as present when that path is neither null nor empty.
        return !TextUtils.isEmpty(facing == 1 ?
                VideoManager.getInstance().frontCapturePath() :
                VideoManager.getInstance().backCapturePath());
    }

    public static Observable<Long> countdown(long countdownPeriod) {
        // The first tick is skipped. The flash is set to mode 2 on subscribe and back to mode 0
        // both on dispose and on completion or error, so every way the countdown ends resets it.
        return RxDisposables.intervalTicks(countdownPeriod, countdownPeriod)
                .skip(1)
                .doOnDispose(() -> stopFlash())
                .doOnSubscribe(disposable -> startFlash(disposable))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> resetFlash());
    }

    private static void stopFlash() throws Exception {
        setFlashMode(0);
    }

    private static void startFlash(Disposable disposable) throws Exception {
        setFlashMode(2);
    }

    private static void resetFlash() throws Exception {
        setFlashMode(0);
    }

    private static void setFlashMode(int mode) {
        CallCameraManager.getInstance().setFlashMode(mode);
    }

    public static boolean isFlashModeSupported(int mode) {
        return CallCameraManager.getInstance().isFlashModeSupported(mode);
    }

    public static Observable<Long> dimScreenCountdown(Activity activity, long countdownPeriod) {
        // This follows the same pattern as countdown. The screen goes to full brightness on
        // subscribe, and the system brightness is restored on dispose and again on completion or
        // error.
        return RxDisposables.intervalTicks(countdownPeriod, countdownPeriod)
                .skip(1)
                .doOnDispose(() -> restoreBrightnessOnDispose(activity))
                .doOnSubscribe(disposable -> brightenScreen(activity, disposable))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> restoreBrightnessOnTerminate(activity));
    }

    private static void restoreBrightnessOnDispose(Activity activity) throws Exception {
        restoreScreenBrightness(activity);
    }

    private static void brightenScreen(Activity activity, Disposable disposable) throws Exception {
        setScreenBrightness(activity, 255f);
    }

    private static void restoreBrightnessOnTerminate(Activity activity) throws Exception {
        restoreScreenBrightness(activity);
    }

    private static void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The 0–255 value is scaled to the window's 0–1 range, so 255 becomes 1.0, the brightest
        // setting.
        layoutParams.screenBrightness = brightness / 255.0f;
        window.setAttributes(layoutParams);
    }

    private static void restoreScreenBrightness(Activity activity) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // A negative value lets the window follow the system brightness again
        layoutParams.screenBrightness = -1f;
        activity.getWindow().setAttributes(layoutParams);
    }

    // Maps an Android ImageFormat to the capture pixel format code, -1 if unsupported
    public static int toPixelFormat(int format) {
        switch (format) {

            case ImageFormat.YV12: {
                return 10;
            }

            case ImageFormat.YUY2: {
                    return 9;
            }


            case ImageFormat.YUV_420_888: {
                return 1;
            }

            case ImageFormat.NV21: {
                return 13;
            }

            case ImageFormat.RGB_565: {
                return 7;
            }

            case ImageFormat.JPEG: {
                return 12;
            }

            // UNKNOWN and NV16 are logged as invalid rather than unknown, but they still map to -1
            // like any other unlisted format.
            case ImageFormat.UNKNOWN:
            case ImageFormat.NV16:
                Logger.info("JtCameraUtils", "invalid format:" + format);
                return -1;

            default: {
                Logger.info("JtCameraUtils", "unknown format:" + format);
                return -1;
            }
        }
    }

}
