package com.baidu.yunapp.wk.module.game.model;

/**
 * Play record of one game, stored as JSON by WKGameManager (keyed by package name).
 */
public class GameLog {
    /**
     * Package name of the game.
     */
    public String pkg;
    /**
     * Total play time in seconds.
     */
    public long playTime;
    /**
     * Number of launches.
     */
    public int count;
    /**
     * Time of the last launch or stop, in ms since the epoch.
     */
    public long lastPlayTime;
}
