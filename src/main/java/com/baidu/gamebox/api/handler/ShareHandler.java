package com.baidu.gamebox.api.handler;

/**
 * Callback of a share through the host.
 */
public class ShareHandler {
    public interface ShareCallback {
        void onShareFinish(boolean success);
    }
}
