// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the host screen
// that holds a running mini-app (its frame); the host hands it to Swan.
package com.baidu.swan.apps.framework;

import android.content.Context;

import com.baidu.swan.apps.embed.page.ISwanPageManager;

public interface ISwanFrameContainer {
    Context getContext();

    SwanFrameConfig getFrameConfig();

    ISwanPageManager getSwanPageManager();

    void setScreenStatus(String status);
}
