// Stand-in for the mini-app runtime's menu library (com.baidu.swan.menu, a host program, not
// served): a cubic Bezier easing from (0,0) to (1,1) through two control points, which is what the
// platform's PathInterpolator computes.
package com.baidu.swan.menu;

import android.view.animation.PathInterpolator;

public class MenuCubicBezierInterpolator extends PathInterpolator {
    public MenuCubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
