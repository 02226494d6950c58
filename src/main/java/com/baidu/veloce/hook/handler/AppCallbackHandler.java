package com.baidu.veloce.hook.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * The callback that AppCallbackHook puts on ActivityThread's main handler (mH): each message
 * goes on to the callback that was there before, or to mH itself. The launch of a stub activity
 * needs nothing here: the stub intent keeps the plugin's intent and infos (OldIntent, OldInfo,
 * NewInfo), which VeloceAppInstrumentation applies when the activity is created.
 */
public class AppCallbackHandler implements Handler.Callback {
    public final Context context;
    public final Handler handler;
    public final Handler.Callback origin;
    public boolean enabled = true;

    public AppCallbackHandler(Context context, Handler handler, Handler.Callback origin) {
        this.context = context;
        this.handler = handler;
        this.origin = origin;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return origin != null && origin.handleMessage(msg);
    }
}
