package com.baidu.veloce.compat.app;

import android.content.Intent;
import android.os.IBinder;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;

import reflect.system.android.app.ActivityClient;
import reflect.system.android.app.ActivityManager;

/**
 * Finishes an activity of this process by its token, the way Activity.finish asks the system:
 * through ActivityClient from API 31, through IActivityManager before.
 */
public class ActivityFinisher {
    private static final String TAG = "ActivityFinisher";
    /** Activity.DONT_FINISH_TASK_WITH_ACTIVITY: the task stays when its root is finished. */
    private static final int DONT_FINISH_TASK_WITH_ACTIVITY = 0;

    /** @return whether the system took the request */
    public static boolean finish(IBinder token, int resultCode, Intent data) {
        try {
            if (ActivityClient.getInstance != null && ActivityClient.finishActivity != null) {
                Object client = ActivityClient.getInstance.call();
                return Boolean.TRUE.equals(ActivityClient.finishActivity.call(client, token, resultCode,
                        data, DONT_FINISH_TASK_WITH_ACTIVITY));
            }
            if (ActivityManager.getService != null && ActivityManager.finishActivity != null) {
                Object service = ActivityManager.getService.call();
                return Boolean.TRUE.equals(ActivityManager.finishActivity.call(service, token, resultCode,
                        data, DONT_FINISH_TASK_WITH_ACTIVITY));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            VeloceLog.error(TAG, "finish " + token, e);
        }
        return false;
    }
}
