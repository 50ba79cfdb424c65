/*
 * Shares the proximity sensor among tagged holders. The first acquire resets the state to far,
 * takes ProximityLock and registers for sensor events, and the last release undoes both. Each
 * reading is reduced to far or near, and listeners hear only changes.
 */
package com.zenrimex.cyvabex.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.ProximityLock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 接近传感器管理
 */
public class DistanceSensorManager extends ReferenceManager implements SensorEventListener {

    private SensorManager sensorManager;
    private List<DistanceListener> listeners = new CopyOnWriteArrayList<>();
    private Sensor proximitySensor;

    /**
     * Starts far and is reset to far on each first acquire, so a first reading of near is reported
     * and a first reading of far is not.
     */
    private boolean isFar = true;

    private DistanceSensorManager() {
        sensorManager = (SensorManager) App.getInstance().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Duplicates by equals are ignored; listeners are held strongly until removed.
     */
    public void addListener(DistanceListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(DistanceListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(boolean isFar) {
        for (DistanceListener listener : listeners) {
            listener.onProximityChanged(isFar);
        }
    }

    @Override
    public boolean acquire(Integer tag) {
        if (super.acquire(tag)) {
            isFar = true;
            ProximityLock.acquire("DistanceSensorManager");
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            Logger.info("DistanceSensorManager", "start");
        }
        return true;
    }

    @Override
    public boolean release(Integer tag) {
        if (super.release(tag)) {
            ProximityLock.release("DistanceSensorManager");
            sensorManager.unregisterListener(this);
            Logger.info("DistanceSensorManager", "stop");
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading is far only when it equals the sensor's maximum range exactly; for example,
        // with a 5.0 range, 5.0 is far while 0.0 or 3.0 is near.
        boolean isFar = event.values[0] == proximitySensor.getMaximumRange();
        if (this.isFar == isFar) {
            return;
        }
        this.isFar = isFar;
        notifyListeners(isFar);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static DistanceSensorManager getInstance() {
        return DistanceSensorHolder.instance;
    }

    private static class DistanceSensorHolder {
        /**
         * Created on the first getInstance call through the holder-class idiom; the sensor lookup
         * uses App's application context.
         */
        private static final DistanceSensorManager instance = new DistanceSensorManager();
    }

    public interface DistanceListener {
        void onProximityChanged(boolean isFar);
    }

}
