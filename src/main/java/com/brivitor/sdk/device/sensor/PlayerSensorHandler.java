/*
 * Adapts an SWPlayer to the SensorHandler contract and carries the shake-detection fields: a 1.4
 * threshold, one required shake, a count, the last shake time and the last state.
 * handleSensorEvent and init both pass the instance and their argument to A.V.
 */
package com.brivitor.sdk.device.sensor;

import android.hardware.SensorEvent;

import com.baidu.protect.sdk.A;
import com.shouzhiyun.play.SWPlayer;

/**
 * For SWPlayer specific handlers
 *
 */

public class PlayerSensorHandler implements SensorHandler {
    public SWPlayer player;
    public int mCount;

    public final double threshold = 1.4;// 摇动阈值
    public final int requiredShakes = 1;// 要求至少摇动的次数
    public int shakeCount;// 摇动次数
    public int lastShakeTime;// 上一次摇动时间
    public int lastState;// 上一次状态

    public PlayerSensorHandler(SWPlayer player){
        this.player = player;
    }

    @Override
    public void handleSensorEvent(SensorEvent event) {
        A.V(-15001, this, event);
    }

    @Override
    public void init() {
        A.V(-15004, this, null);
    }
}
