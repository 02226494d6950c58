// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): the downloads of one
// request, run one after the other on a background thread; the request's callback hears when all
// have ended.
package com.baidu.swan.pms.network.download.task;

import com.baidu.swan.pms.callback.PMSCallback;

import java.util.ArrayList;
import java.util.List;

public class PMSDownloadTaskGroup {

    private final PMSCallback mCallback;
    private final List<PMSDownloadManager.TaskHandler> mHandlers = new ArrayList<>();

    public PMSDownloadTaskGroup(PMSCallback callback) {
        mCallback = callback;
    }

    public void add(PMSDownloadManager.TaskHandler handler) {
        if (handler != null) {
            mHandlers.add(handler);
        }
    }

    public void startDownload() {
        new Thread(() -> {
            for (PMSDownloadManager.TaskHandler handler : mHandlers) {
                handler.run();
            }
            if (mCallback != null) {
                mCallback.onTotalPkgDownloadFinish();
            }
        }, "pms-download").start();
    }
}
