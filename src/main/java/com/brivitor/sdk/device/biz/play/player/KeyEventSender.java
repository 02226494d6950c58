package com.brivitor.sdk.device.biz.play.player;

import com.baidu.protect.sdk.A;
import com.shouzhiyun.play.SWPlayer;

/**
 * 通过 SDK 向远端发送控制命令；方法体由加固 SDK 按编号分派执行。
 */
public class KeyEventSender {

    /**
     * These are instance fields rather than static ones, yet with constant initializers they are
     * still compile-time constants 1 and 2.
     */
    public final int SEND_KEY_DOWN = 1;
    public final int SEND_KEY_UP = 2;

    /**
     * 发送 key code。
     * @param keyCode 按键码
     * @param player  播放器实例
     */
    public void sendKeyCode(int keyCode, SWPlayer player) {
        // The player is supplied on every call; the class declares no player field of its own.
        A.V(-15205, this, keyCode, player);
    }

    /**
     * 发送文本消息。
     * @param text   文本内容
     * @param player 播放器实例
     */
    public void sendText(String text, SWPlayer player) {
        A.V(-15208, this, text, player);
    }

    /**
     * @param player 播放器实例
     */
    public void sendBack(SWPlayer player) {
        // The back, home, menu and volume senders each take only the player.
        A.V(-15207, this, player);
    }

    /**
     * @param player 播放器实例
     */
    public void sendHome(SWPlayer player) {
        A.V(-15202, this, player);
    }

    /**
     * @param player 播放器实例
     */
    public void sendMenu(SWPlayer player) {
        A.V(-15201, this, player);
    }

    /**
     * @param player 播放器实例
     */
    public void sendVolumeUp(SWPlayer player) {
        A.V(-15204, this, player);
    }

    /**
     * @param player 播放器实例
     */
    public void sendVolumeDown(SWPlayer player) {
        A.V(-15203, this, player);
    }
}
