package com.baidu.gamebox.module.videorecorder;

/**
 * The session's recording: ready once play has started.
 */
public class Recorder {
    private static volatile boolean sReady;

    public static void initRecord() {
        sReady = true;
    }

    public static boolean isReady() {
        return sReady;
    }
}
