// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a page of a
// mini-app. The runtime's pages are not here; this base scrolls nothing itself and has the action
// bar that its owner gives it.
package com.baidu.swan.apps.core.fragment;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.baidu.swan.apps.view.Immersion.SwanAppImmersionHelper;
import com.baidu.swan.apps.view.SwanAppActionBar;

public class SwanAppBaseFragment extends Fragment {

    protected SwanAppActionBar mActionBar;
    private final SwanAppImmersionHelper mImmersionHelper = new SwanAppImmersionHelper();

    /**
     * Whether the page itself takes a vertical drag (its content can still scroll that way).
     */
    public boolean isHandleScrollYEvent(MotionEvent event, boolean toTop) {
        return false;
    }

    public SwanAppActionBar getSwanAppActionBar() {
        return mActionBar;
    }

    public SwanAppImmersionHelper getImmersionHelper() {
        return mImmersionHelper;
    }
}
