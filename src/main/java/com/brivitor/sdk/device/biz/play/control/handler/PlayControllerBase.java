/*
 * Shared base for the play-screen controllers, holding the fragment, presenter and player that
 * subclasses such as ConnectionMsgHandler read directly.
 */
package com.brivitor.sdk.device.biz.play.control.handler;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.device.biz.play.player.PlayerController;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;
import com.shouzhiyun.play.SWPlayer;

public class PlayControllerBase {
    public SwPlayFragment fragment;
    public PlayerController playPresenter;
    /**
     * The constructor leaves this null; ConnectionMsgHandler reads it when the control mode
     * changes.
     */
    public SWPlayer player;

    public PlayControllerBase(SwPlayFragment fragment,
                              PlayerController playPresenter) {
        this.fragment = fragment;
        this.playPresenter = playPresenter;
    }

    public void setPlayer(SWPlayer player) {
        A.V(-15149, this, player);
    }

    public void onDestroy() {
        A.V(-15152, this, null);
    }
}
