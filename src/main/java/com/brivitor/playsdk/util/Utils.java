package com.brivitor.playsdk.util;

/**
 * Orientation state of the play screen: the screen's own (set by the app, 1 = portrait) and the
 * video's (1 = a portrait stream).
 */
public class Utils {
    private static volatile int sScreenOrientation;
    private static volatile int sVideoOrientation;

    public static int getScreenOrientation() {
        return sScreenOrientation;
    }

    public static void setScreenOrientation(int orientation) {
        sScreenOrientation = orientation;
    }

    public static int getVideoOrientation() {
        return sVideoOrientation;
    }

    public static void setVideoOrientation(int orientation) {
        sVideoOrientation = orientation;
    }
}
