package com.zenrimex.cyvabex.jtcamera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.zenrimex.cyvabex.utils.PlatformUtils;

/**
 * Tracks the display rotation and the device rotation measured by the accelerometer,
 * and reports both in degrees.
 */
public abstract class DisplayRotationHelper {

    /**
     * Maps Surface.ROTATION_* values to degrees. The sensor path also looks up degreesToIndex
     * results 0..3 here, e.g. index 3 becomes 270.
     */
    static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        ROTATION_DEGREES.put(Surface.ROTATION_0, 0);
        ROTATION_DEGREES.put(Surface.ROTATION_90, 90);
        ROTATION_DEGREES.put(Surface.ROTATION_180, 180);
        ROTATION_DEGREES.put(Surface.ROTATION_270, 270);
    }

    private class DisplayRotationListener extends OrientationEventListener {

        /**
         * -1 matches no rotation, so the first event after enable always reports.
         */
        private int lastRotation = -1;

        DisplayRotationListener(Context context) {
            super(context);
        }

        // Should be called after getting Display object
        @Override
        public void enable() {
            super.enable();
            // Reset after enabling so the next event reports the current rotation, even if it is
            // unchanged since the last stop.
            lastRotation = -1;
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // display is null after stop(). Unknown orientation is reported while the device lies
            // flat.
            if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN || display == null) {
                return;
            }
            int rotation = display.getRotation();
            // Only the display's own rotation is used, not the degrees argument, and it is
            // reported only when it changes.
            if (lastRotation != rotation) {
                lastRotation = rotation;
                setDisplayRotation(ROTATION_DEGREES.get(rotation));
            }
        }
    }

    private class SensorRotationListener implements SensorEventListener {

        private int lastIndex = -1;

        public void reset() {
            lastIndex = -1;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = -values[0];
            float y = -values[1];
            float z = -values[2];
            int degrees = -1;
            // x²+y² >= z²/4 means the horizontal part is at least half the vertical, i.e. a tilt
            // of at least about 26.6° from flat.
            float FILTERED_XY_THRESHOLD = 4;
            // Only use the tilt when the device is not lying too flat
            if ((x * x + y * y) * FILTERED_XY_THRESHOLD >= z * z) {
                float RAD_TO_DEG = (float) (180 / Math.PI);
                // Portrait upright: x = 0, y = -9.8, so atan2(9.8, 0) = 90° and degrees = 0.
                degrees = 90 - Math.round((float) Math.atan2(-y, x) * RAD_TO_DEG);
                // normalize to 0 - 359 range
                while (degrees >= 360) {
                    degrees -= 360;
                }
                while (degrees < 0) {
                    degrees += 360;
                }
            }
            // Angles between the bands of degreesToIndex give -1 and keep the last reported
            // rotation.
            int index = degreesToIndex(degrees);
            if (index == -1) {
                // Ignore uncertain angles
                return;
            }
            if (lastIndex != index) {
                lastIndex = index;
                // The index is used as a Surface rotation, so index 1 reports 90.
                setSensorRotation(ROTATION_DEGREES.get(index));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


    private final OrientationEventListener orientationListener;
    private final SensorManager sensorManager;
    private final SensorRotationListener sensorListener;
    Display display;
    private int displayRotation = 0;
    private int sensorRotation = 0;

    /**
     * Constructor.
     *
     * @param context valid context
     */
    public DisplayRotationHelper(Context context) {
        orientationListener = new DisplayRotationListener(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new SensorRotationListener();
    }

    /**
     * Start to track the display rotation.
     */
    public void start(Display display) {
        this.display = display;
        orientationListener.enable();
        // Reports the current rotation at once instead of waiting for the first orientation event.
        setDisplayRotation(ROTATION_DEGREES.get(PlatformUtils.getRotationOf(display)));
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        // Seeds the sensor rotation from the display, so a value is reported before the first
        // accelerometer reading.
        setSensorRotation(ROTATION_DEGREES.get(PlatformUtils.getRotationOf(display)));
    }

    /**
     * Stop to track the display rotation.
     */
    public void stop() {
        orientationListener.disable();
        display = null;
        sensorManager.unregisterListener(sensorListener);
        // Cleared so the first reading after the next start() always reports.
        sensorListener.reset();
    }

    /**
     * Call on display rotation change.
     *
     * @param rotation The rotation in degrees
     */
    private void setDisplayRotation(int rotation) {
        displayRotation = rotation;
        onDisplayRotation(rotation);
    }

    /**
     * Call on sensor rotation change.
     *
     * @param rotation The rotation in degrees
     */
    private void setSensorRotation(int rotation) {
        sensorRotation = rotation;
        onSensorRotation(rotation);
    }

    /**
     * Called when display rotation changed.
     *
     * @param rotation The rotation in degrees
     */
    public abstract void onDisplayRotation(int rotation);

    /**
     * Called when sensor rotation changed.
     *
     * @param rotation The rotation in degrees
     */
    public abstract void onSensorRotation(int rotation);

    /**
     * Converts rotation degrees to index [0 3].
     * -1: Invalid degrees
     *
     * @param degrees the rotation in degrees
     * @return Index
     */
    public static int degreesToIndex(int degrees) {
        // Bands of ±10°: 350..9 -> 0, 81..99 -> 3, 171..189 -> 2, 261..279 -> 1. Any other angle
        // gives -1.
        if (degrees < 0) return -1;
        if (degrees >= 10 && degrees <= 350) {
            if (degrees < 100 && degrees > 80) return 3;
            if (degrees < 190 && degrees > 170) return 2;
            if (degrees < 280 && degrees > 260) return 1;
            return -1;
        } else return 0;
    }
}
