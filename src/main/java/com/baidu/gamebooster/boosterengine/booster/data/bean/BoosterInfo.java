package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * The running boost's figures: latency (ms) and packet loss.
 */
public class BoosterInfo {
    public float latency;
    public float loss;
}
