// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the page stack of
// a mini-app frame.
package com.baidu.swan.apps.embed.page;

import com.baidu.swan.apps.core.fragment.SwanAppBaseFragment;

public interface ISwanPageManager {
    int getFragmentCount();

    SwanAppBaseFragment getFragment(int index);

    SwanAppBaseFragment getTopFragment();
}
