package reflect.system.android.view;

import reflect.system.RefStaticObject;

/**
 * android.view.Display's cached window manager of builds before JB MR1 (null handle on later ones).
 */
public class Display {
    public static final RefStaticObject<Object> sWindowManager =
            RefStaticObject.of("android.view.Display", "sWindowManager");
}
