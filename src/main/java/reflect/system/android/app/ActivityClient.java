package reflect.system.android.app;

import android.content.Intent;
import android.os.IBinder;

import reflect.system.RefMethod;
import reflect.system.RefStaticMethod;

/** The hidden android.app.ActivityClient (API 31+): an activity's calls to the system by token. */
public class ActivityClient {
    public static final RefStaticMethod<Object> getInstance =
            RefStaticMethod.of("android.app.ActivityClient", "getInstance");
    /** finishActivity(IBinder token, int resultCode, Intent data, int finishTask) → boolean. */
    public static final RefMethod<Boolean> finishActivity = RefMethod.of("android.app.ActivityClient",
            "finishActivity", IBinder.class, int.class, Intent.class, int.class);
}
