/*
 * One shared instance turns accelerometer readings into four directions and tells its callbacks
 * only when the direction changes. start registers it with the sensor. stop unregisters it and
 * forgets the last direction, so the first reading after the next start is always passed on.
 * Callbacks are added and removed under the instance lock and copied before they are called.
 */
package com.brivitor.sdk.libcommon.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device's accelerometer and tells its callbacks when the way the device is held
 * changes: 0 portrait, 1 landscape (turned left), 2 upside down, 3 landscape (turned right).
 */
public final class AccelerometerListener implements SensorEventListener {

    public interface ScreenChangedCallBack {
        void directionChangedCallBack(int action);
    }

    /**
     * Built eagerly, and newInstance returns this same object, so every caller shares one sensor
     * registration and one callback list.
     */
    private static final AccelerometerListener sInstance = new AccelerometerListener();

    private final List<ScreenChangedCallBack> mCallBacks = new ArrayList<>();
    private SensorManager mSensorManager;
    /**
     * -1 means no reading since the last stop; readings give only 0 to 3.
     */
    private int mDirection = -1;

    private AccelerometerListener() {
    }

    public static AccelerometerListener newInstance() {
        return sInstance;
    }

    public synchronized void addScreenChangedCallBack(ScreenChangedCallBack callBack) {
        if (callBack != null && !mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
    }

    public synchronized void removeScreenChangedCallBack(ScreenChangedCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    public void start(Context context) {
        // Stopping first makes a second start replace the registration instead of adding one.
        stop();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer nothing is registered, and no callback ever
        // fires.
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        mDirection = -1;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        int direction;
        // The axis that carries more gravity wins: x=9.5, y=1.2 gives 1, and x=-9.5 gives 3.
        // x=0.5, y=9.7 gives 0, and y=-9.7 gives 2. On a tie, y decides.
        if (Math.abs(x) > Math.abs(y)) {
            direction = x > 0 ? 1 : 3;
        } else {
            direction = y >= 0 ? 0 : 2;
        }
        if (direction == mDirection) {
            return;
        }
        mDirection = direction;
        List<ScreenChangedCallBack> callBacks;
        synchronized (this) {
            // The copy is taken under the lock so a callback can add or remove callbacks during
            // the loop without breaking the iteration.
            callBacks = new ArrayList<>(mCallBacks);
        }
        for (ScreenChangedCallBack callBack : callBacks) {
            callBack.directionChangedCallBack(direction);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
