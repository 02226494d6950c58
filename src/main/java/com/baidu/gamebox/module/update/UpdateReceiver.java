package com.baidu.gamebox.module.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The update library's call to the screen ("com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK"):
 * shows the update dialog of a known newer version over the screen that registered it.
 */
public class UpdateReceiver extends BroadcastReceiver {

    private final Activity activity;

    public UpdateReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing() || !UpdateStatus.hasUpdate(activity)) {
            return;
        }
        UpdateManager.UpdateListener listener = activity instanceof UpdateManager.UpdateListener
                ? (UpdateManager.UpdateListener) activity : new UpdateManager.UpdateListener() {
                };
        UpdateManager.getInstance().showUpdate(activity, false, listener);
    }
}
