/*
 * Subclass of f_2 that PlayerController creates as a field. It keeps a connected flag, which
 * starts false, and a PlayControlManager reference. setController, setConnected, isReady,
 * onRelease and every override pass this and their arguments to A.V, or to A.Z in the case of
 * isReady.
 */
package com.brivitor.sdk.device.biz.play.player;

import com.baidu.protect.sdk.A;
import com.shouzhiyun.play.f_2;

/**
 * 播放器事件监听器；方法体由加固 SDK 按编号分派执行。
 */
public class SwPlayerListener extends f_2 {

    public boolean connected = false;
    /**
     * No statement in this class writes the field; setController routes its argument through A.V
     * instead of assigning it.
     */
    public PlayControlManager controller;

    public void setController(PlayControlManager ctrl) {
        A.V(-15160, this, ctrl);
    }

    public boolean isReady() {
        return A.Z(-15159, this, null);
    }

    @Override
    public void e(int error, int offset) {
        A.V(-15154, this, error, offset);
    }

    @Override
    public void f(int state, int videoState) {
        A.V(-15153, this, state, videoState);
    }

    @Override
    public void i(int value) {
        A.V(-15155, this, value);
    }

    @Override
    public void j(int value) {
        A.V(-15118, this, value);
    }

    @Override
    public void k(int value) {
        A.V(-15117, this, value);
    }

    @Override
    public void l(int value) {
        A.V(-15120, this, value);
    }

    @Override
    public void m(int value) {
        A.V(-15119, this, value);
    }

    public void setConnected(boolean c) {
        A.V(-15156, this, c);
    }

    @Override
    public void H(String controlState) {
        A.V(-15157, this, controlState);
    }

    @Override
    public void onConnected() {
        A.V(-15114, this, null);
    }

    public void onRelease() {
        A.V(-15113, this, null);
    }
}
