/*
 * A per-activity singleton that turns the microphone and the accelerometer on and off when the
 * cloud game asks. registerHardwareState sends type 201 to the mic sampler and type 202 to a
 * sensor listener, which forwards each reading to BriviTorSDKManager. When the record permission
 * is missing, the play callback is asked to show a dialog, and the dialog's right button requests
 * the permission with REQUEST_CODE_MIC. release stops both and drops the activity, and later
 * requests are ignored until getInstance builds a new manager.
 */
package com.baidu.gamebox.module.hardware;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;
import com.baidu.gamebox.module.hardware.sampler.MicSampler;

/**
 * The phone's hardware that a cloud game asks for: the device turns the microphone (type 201) or
 * the gravity sensor (type 202) on (value 1) or off (value 0), and what they sample goes to it.
 * The microphone needs its permission first: the session is asked to explain it, and the
 * player's yes asks for it.
 */
public class HardwareManager {
    public static final String TAG = "HardwareManager";
    public static final int HARDWARE_MIC = 201;
    public static final int HARDWARE_GRAVITY = 202;
    /**
     * Passed to requestPermissions. The result comes back to the activity's
     * onRequestPermissionsResult with this code.
     */
    public static final int REQUEST_CODE_MIC = 0x6b1;

    /**
     * Called when the permission dialog's confirming button is pressed, with the hardware type the
     * dialog was shown for.
     */
    public interface DialogClick {
        void onClickRight(int hardId);
    }

    public interface PlayCallBack {
        void showPermissionDialog(int hardId, DialogClick click);
    }

    /**
     * Holds the manager for the most recent activity only.
     */
    private static HardwareManager sInstance;

    private Activity mActivity;
    private PlayCallBack mCallBack;
    private MicSampler mMicSampler;
    private SensorManager mSensorManager;
    /**
     * A single listener instance, so the same object can be unregistered later. It sends the
     * sensor type and the x, y and z values.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] to values[2] exist for the accelerometer, which is the only sensor
            // registered here.
            BriviTorSDKManager.sendInputSensor(event.sensor.getType(), event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private HardwareManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * @return the manager of the activity's session (a new activity gets a new one)
     */
    public static synchronized HardwareManager getInstance(Activity activity) {
        // Example: asking with activity A twice returns the same manager. Asking with A and then B
        // builds a new one, and asking with A again after that builds yet another.
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new HardwareManager(activity);
        }
        return sInstance;
    }

    public void setCallBack(PlayCallBack callBack) {
        mCallBack = callBack;
    }

    public void registerHardwareState(int type, int value) {
        LogHelper.d(TAG, "registerHardwareState() type = %d, value = %d", type, value);
        // After release the activity is null, so late requests do nothing.
        if (mActivity == null) {
            return;
        }
        if (type == HARDWARE_MIC) {
            // Any value other than 1 turns the hardware off, not only 0.
            if (value == 1) {
                startMic();
            } else if (mMicSampler != null) {
                mMicSampler.stop();
            }
        } else if (type == HARDWARE_GRAVITY) {
            SensorManager sensorManager = sensorManager();
            if (sensorManager == null) {
                return;
            }
            if (value == 1) {
                // The gravity request is served by the accelerometer. A device without one ignores
                // the request without any message.
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (sensor != null) {
                    sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                }
            } else {
                sensorManager.unregisterListener(mSensorListener);
            }
        }
    }

    private void startMic() {
        // Created once and reused, so repeated starts reach the sampler's own running check.
        if (mMicSampler == null) {
            mMicSampler = new MicSampler(mActivity);
        }
        final String[] permissions = mMicSampler.getRequestPermission();
        // Only the first permission in the sampler's list is checked.
        if (ContextCompat.checkSelfPermission(mActivity, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            mMicSampler.start();
        } else if (mCallBack != null) {
            mCallBack.showPermissionDialog(HARDWARE_MIC, new DialogClick() {
                @Override
                public void onClickRight(int hardId) {
                    // Asks for the whole list. The outcome goes to the activity, not to this
                    // class.
                    ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE_MIC);
                }
            });
        }
    }

    private SensorManager sensorManager() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        }
        return mSensorManager;
    }

    public void release() {
        if (mMicSampler != null) {
            mMicSampler.stop();
            mMicSampler = null;
        }
        // The sensor manager exists only if gravity was requested at some point, so without it
        // there is nothing to unregister.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        // With the activity null, later registerHardwareState calls return early.
        mActivity = null;
        mCallBack = null;
    }
}
