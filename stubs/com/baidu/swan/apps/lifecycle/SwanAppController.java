// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the controller
// of the open frame: its pages, the web view of the page on top, and the screen size.
package com.baidu.swan.apps.lifecycle;

import android.util.DisplayMetrics;
import android.util.Pair;

import com.baidu.swan.apps.adaptation.webview.ISwanAppWebView;
import com.baidu.swan.apps.core.fragment.SwanAppBaseFragment;
import com.baidu.swan.apps.core.fragment.SwanAppFragment;
import com.baidu.swan.apps.embed.page.ISwanPageManager;
import com.baidu.swan.apps.framework.ISwanFrameContainer;
import com.baidu.swan.apps.ioc.SwanAppRuntime;
import com.baidu.swan.apps.runtime.Swan;

public final class SwanAppController {

    private static final SwanAppController sInstance = new SwanAppController();

    private SwanAppController() {
    }

    public static SwanAppController getInstance() {
        return sInstance;
    }

    public ISwanPageManager getSwanPageManager() {
        ISwanFrameContainer container = Swan.get().getSwanFrameContainer();
        return container == null ? null : container.getSwanPageManager();
    }

    private SwanAppFragment getTopWebPage() {
        ISwanPageManager pageManager = getSwanPageManager();
        SwanAppBaseFragment top = pageManager == null ? null : pageManager.getTopFragment();
        return top instanceof SwanAppFragment ? (SwanAppFragment) top : null;
    }

    public ISwanAppWebView getNgWebView() {
        SwanAppFragment page = getTopWebPage();
        return page == null || page.getCurrentWebViewManager() == null ? null
                : page.getCurrentWebViewManager().getWebView();
    }

    public String getSlaveWebViewId() {
        SwanAppFragment page = getTopWebPage();
        return page == null ? null : page.getSlaveWebViewId();
    }

    /**
     * Width and height of the screen, in pixels.
     */
    public Pair<Integer, Integer> getCurScreenSize() {
        DisplayMetrics metrics = SwanAppRuntime.getAppContext().getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }
}
