/*
 * Keeps a public gravity flag, which starts false, and hands orientation setup and each requested
 * orientation, together with this instance, to A.V.
 */
package com.brivitor.sdk.device.biz.play.control.handler;

import android.content.Context;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.device.biz.play.player.PlayerController;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;

public class OrientationController extends PlayControllerBase {
    /**
     * No method body in this class reads or writes it.
     */
    public boolean gravity;

    public OrientationController(SwPlayFragment fragment,
                                 PlayerController playPresenter) {
        super(fragment, playPresenter);
    }

    public void initWithContext(Context context) {
        A.V(-15146, this, context);
    }

    public void setOrientation(int requestedOrientation) {
        A.V(-15151, this, requestedOrientation);
    }


}
