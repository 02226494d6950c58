// Stand-in for the mini-app runtime's menu library (com.baidu.swan.menu, a host program, not served): the host's hook
// that restyles a menu before it shows.
package com.baidu.swan.menu;

import android.view.View;

public interface ISwanAppMenuDecorate {
    void decorateMenuView(View menuView);
}
