// Stand-in for the mini-app runtime's utilities (com.baidu.swan.utils, a host program, not
// served): the fold-screen rules. No foldable device is recognised here, so the width is the
// screen's.
package com.baidu.swan.utils;

public final class SwanAppFoldScreenAdaptUtils {

    private SwanAppFoldScreenAdaptUtils() {
    }

    public static boolean isMateX() {
        return false;
    }

    public static int getFitWidth(int screenWidth, int screenHeight) {
        return screenWidth;
    }
}
