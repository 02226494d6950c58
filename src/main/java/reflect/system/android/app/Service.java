/*
 * Static reflective handles to android.app.Service's attach method and to two of its fields,
 * resolved when this class initializes. Each handle is null on a build that lacks the member.
 */
package reflect.system.android.app;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;

import reflect.system.RefMethod;
import reflect.system.RefObject;

/** Hidden members of android.app.Service: its attach, and the token and activity manager it got. */
public class Service {
    public static final RefMethod<Void> attach = attachMethod();
    public static final RefObject<IBinder> mToken = RefObject.of("android.app.Service", "mToken");
    public static final RefObject<Object> mActivityManager =
            RefObject.of("android.app.Service", "mActivityManager");

    /**
     * A separate method is needed because Class.forName throws a checked ClassNotFoundException,
     * which a field initializer cannot catch. A missing ActivityThread yields null here, and
     * RefMethod.of also yields null when attach lacks exactly these six parameter types.
     */
    private static RefMethod<Void> attachMethod() {
        try {
            return RefMethod.of("android.app.Service", "attach", Context.class,
                    Class.forName("android.app.ActivityThread"), String.class, IBinder.class,
                    Application.class, Object.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
