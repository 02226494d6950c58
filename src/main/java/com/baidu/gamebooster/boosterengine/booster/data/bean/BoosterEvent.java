package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * What the VPN reports to the booster.
 */
public enum BoosterEvent {
    BOOSTER_START_OK,
    BOOSTER_START_FAIL,
    BOOSTER_STOP_OK
}
