package com.baidu.gamebox.module.feedback;

/**
 * Told about a screenshot the player took, with its file.
 */
public interface IScreenShotCallback {
    void onScreenShotTaken(String path);
}
