/*
 * A SensorEventListener that holds a Sensor, a SensorManager and a HashMap of SensorHandlers keyed
 * by tag, plus a static instance field. getInstance returns what A.L gives, cast to
 * SensorRegistry. Every other method passes its arguments to A.V: adding and removing handlers,
 * start, stop, destroy and both sensor callbacks.
 */
package com.brivitor.sdk.device.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.protect.sdk.A;

import java.util.HashMap;
import java.util.Map;

public class SensorRegistry implements SensorEventListener {
    public Sensor sensor;
    public SensorManager sensorManager;
    public Map<String,SensorHandler> handlers = new HashMap<>();

    // singleton
    public static SensorRegistry instance;
    public static SensorRegistry getInstance(){
        return (SensorRegistry) A.L(-14977, null, null);
    }

    public void removeHandler(String tag){ A.V(-14980, this, tag);}
    public void addHandler(String tag,SensorHandler handler){
        A.V(-14979, this, tag, handler);
    }


    public void destroy(){ A.V(-15006, this, null);}

    @Override
    public void onAccuracyChanged(Sensor sensor,int accuracy){
        A.V(-15005, this, sensor, accuracy);
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        A.V(-15008, this, event);
    }

    public void start(Context context){
        A.V(-15007, this, context);
    }

    public void stop(){ A.V(-15002, this, null);}
}
