/*
 * Reports camera start, errors, recovery attempts and frame counts, each tagged jtCamera2 or
 * jtCamera1 by whether the Camera2 path is in use.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;

public class CameraTracker {

    /**
     * Related event: {cameraStart}
     * Related event: {cameraError}
     * Related event: {cameraRecover}
     * Related event: {cameraRecoverResult}
     * Related event: {cameraFrame}
     */

    public static void reportCameraStart(boolean isCamera2) {
        EventTracker.trackEventPairs(App.getInstance(), "cameraStart", "type",  isCamera2 ? "jtCamera2" : "jtCamera1");
    }

    /**
     * The type argument is sent under reason, because the type key already holds the camera label.
     */
    public static void reportCameraError(boolean isCamera2, String type) {
        EventTracker.trackEventPairs(App.getInstance(), "cameraError",
                "type", isCamera2 ? "jtCamera2" : "jtCamera1",
                "reason", type);
    }

    public static void reportCameraRecover(boolean isCamera2) {
        EventTracker.trackEventPairs(App.getInstance(), "cameraRecover", "type", isCamera2 ? "jtCamera2" : "jtCamera1");
    }

    /**
     * Both recovery outcomes use one event name, and ok and fail differ only in the result value.
     */
    public static void reportCameraRecoverOk(boolean isCamera2) {
        EventTracker.trackEventPairs(App.getInstance(), "cameraRecoverResult", "type", isCamera2 ? "jtCamera2" : "jtCamera1", "result", "ok");
    }

    public static void reportCameraRecoverFail(boolean isCamera2) {
        EventTracker.trackEventPairs(App.getInstance(), "cameraRecoverResult", "type", isCamera2 ? "jtCamera2" : "jtCamera1", "result", "fail");
    }

    /**
     * count is rounded up to a multiple of 5
     */
    public static void reportCameraFrame(boolean isCamera2, int count) {
        // count / 5.0f is rounded up and then multiplied by 5 again: counts 1 to 5 give 5, 6 gives
        // 10 and 0 stays 0.
        EventTracker.trackEventPairs(App.getInstance(), "cameraFrame",
                "type",isCamera2 ? "jtCamera2" : "jtCamera1",
                "value", String.valueOf((int) (Math.ceil(count / 5.0f) * 5)));
    }
}
