package com.baidu.gamebox.api.handler;

/**
 * Callback of a runtime permission request.
 */
public class PermissionHandler {
    public interface PermissionCallback {
        void onPermissionResult(String[] permissions, int[] grantResults);
    }
}
