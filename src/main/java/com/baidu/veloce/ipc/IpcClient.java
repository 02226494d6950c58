package com.baidu.veloce.ipc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;

/**
 * Calls from a plugin's process into the host's main process, through its VeloceIpcMainProvider.
 */
public class IpcClient {
    private static final String TAG = "IpcClient";

    /** Sends the method with its data to the main process; failures are only logged. */
    public static void send(String method, Bundle data) {
        Context context = VeloceRuntime.getHostContext();
        if (context == null) {
            return;
        }
        try {
            context.getContentResolver().call(Uri.parse("content://" + VeloceIpcMainProvider.getAuthority()),
                    method, null, data);
        } catch (Exception e) {
            VeloceLog.error(TAG, "send " + method + " failed", e);
        }
    }
}
