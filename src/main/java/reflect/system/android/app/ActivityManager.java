package reflect.system.android.app;

import android.content.Intent;
import android.os.IBinder;

import reflect.system.RefMethod;
import reflect.system.RefStaticMethod;

/**
 * The hidden side of android.app.ActivityManager (API 26+): the IActivityManager service, and its
 * finishActivity, which finishes an activity by token before API 31.
 */
public class ActivityManager {
    public static final RefStaticMethod<Object> getService =
            RefStaticMethod.of("android.app.ActivityManager", "getService");
    /** IActivityManager.finishActivity(IBinder token, int resultCode, Intent data, int finishTask). */
    public static final RefMethod<Boolean> finishActivity = RefMethod.of("android.app.IActivityManager",
            "finishActivity", IBinder.class, int.class, Intent.class, int.class);
}
