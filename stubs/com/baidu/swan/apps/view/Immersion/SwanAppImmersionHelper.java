// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the immersive
// status-bar helper of a page: moves the page's action bar down by a top margin.
package com.baidu.swan.apps.view.Immersion;

import android.view.ViewGroup;

import com.baidu.swan.apps.core.fragment.SwanAppBaseFragment;
import com.baidu.swan.apps.view.SwanAppActionBar;

public class SwanAppImmersionHelper {

    public void setActionBarTopMargin(SwanAppBaseFragment fragment, int topMargin) {
        SwanAppActionBar actionBar = fragment.getSwanAppActionBar();
        if (actionBar != null && actionBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) actionBar.getLayoutParams();
            lp.topMargin = topMargin;
            actionBar.setLayoutParams(lp);
        }
    }
}
