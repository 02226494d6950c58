/*
 * Camera flags for the play screen, kept as public fields. Each camera method hands this instance
 * and its arguments to A.V, except the availability check, which goes to A.Z and returns its
 * boolean.
 */
package com.brivitor.sdk.device.biz.play.control.handler;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.device.biz.play.player.PlayerController;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;

public class CameraController extends PlayControllerBase {

    public boolean camera;
    public boolean cameraReady;
    /**
     * Set false explicitly; camera and cameraReady also start false as Java field defaults.
     */
    public boolean cameraStarted = false;

    public CameraController(SwPlayFragment fragment,
                            PlayerController playPresenter) {
        super(fragment, playPresenter);
    }

    public void initWithContext(Context context) {
        A.V(-15143, this, context);
    }

    public void setCameraState(int event, boolean hasAdmin) {
        A.V(-15142, this, event, hasAdmin);
    }

    public boolean isCameraAvailable() {
        return A.Z(-15141, this, null);
    }

    public void setCameraFlag(final int event, final boolean hasAdmin) {
        A.V(-15144, this, event, hasAdmin);
    }
}
