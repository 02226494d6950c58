package reflect.system.android.view;

import reflect.system.RefStaticObject;

/**
 * The hidden android.view.WindowManagerGlobal: its cached window manager service (JB MR1 on).
 */
public class WindowManagerGlobal {
    public static final RefStaticObject<Object> sWindowManagerService =
            RefStaticObject.of("android.view.WindowManagerGlobal", "sWindowManagerService");
}
