/*
 * Holds audio and display flags for the play screen and forwards release, setup and quality
 * changes to A.V, with this instance and their arguments.
 */
package com.brivitor.sdk.device.biz.play.control.handler;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.device.biz.play.player.PlayerController;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;

public class VideoQualityController extends PlayControllerBase {
    public boolean mike;
    /**
     * Both start false explicitly; mike starts false as the Java default.
     */
    public boolean fullScreenEnabled = false;
    public boolean muted = false;

    public VideoQualityController(SwPlayFragment fragment,
                                  PlayerController playPresenter) {
        super(fragment, playPresenter);
    }

    public void release() {
        A.V(-15148, this, null);
    }

    public void initWithContext(Context context) {
        A.V(-15147, this, context);
    }

    public void setQuality(int quality, boolean sendToServer) {
        A.V(-15145, this, quality, sendToServer);
    }

}
