// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): one package
// download: the package, where it goes, and its callback.
package com.baidu.swan.pms.network.download.task;

import com.baidu.swan.pms.model.PMSPackage;

public class PMSDownloadTask<T extends PMSPackage> {
    public final PMSDownloadParam mParam;
    public final T mPackage;
    public final PMSDownStreamCallbackGuard<T> mCallback;

    public PMSDownloadTask(PMSDownloadParam param, T pkg, PMSDownStreamCallbackGuard<T> callback) {
        mParam = param;
        mPackage = pkg;
        mCallback = callback;
    }
}
