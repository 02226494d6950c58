/*
 * Static handles to hidden instance fields of android.app.Activity, looked up by name when this
 * class initializes. The RefObject and RefInt handles are null on a build where neither Activity
 * nor a superclass declares the field, so callers check for null before calling get or set.
 */
package reflect.system.android.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import reflect.system.RefBoolean;
import reflect.system.RefInt;
import reflect.system.RefObject;

/** Hidden fields of android.app.Activity: its info, its finished mark and its result. */
public class Activity {
    public static final RefObject<ActivityInfo> mActivityInfo =
            RefObject.of("android.app.Activity", "mActivityInfo");
    public static final RefBoolean mFinished = RefBoolean.of("android.app.Activity", "mFinished");
    public static final RefInt mResultCode = RefInt.of("android.app.Activity", "mResultCode");
    public static final RefObject<Intent> mResultData =
            RefObject.of("android.app.Activity", "mResultData");
}
