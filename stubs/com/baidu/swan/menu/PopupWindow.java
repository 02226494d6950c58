// Stand-in for the mini-app runtime's menu library (com.baidu.swan.menu, a host program, not served): its popup
// window, which is the platform's.
package com.baidu.swan.menu;

import android.content.Context;

public class PopupWindow extends android.widget.PopupWindow {
    public PopupWindow(Context context) {
        super(context);
    }
}
