/*
 * Contract for a sensor consumer: an init step and a callback for each SensorEvent.
 */
package com.brivitor.sdk.device.sensor;

import android.hardware.SensorEvent;

public interface SensorHandler {
    void handleSensorEvent(SensorEvent event);

    void init();
}
