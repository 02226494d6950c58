// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): what a package
// request reports to its caller: the fetch of the package record and the downloads it starts.
package com.baidu.swan.pms.callback;

import android.os.Bundle;

import com.baidu.swan.pms.model.PMSError;
import com.baidu.swan.pms.utils.PMSPkgCountSet;

import java.util.Set;

public abstract class PMSCallback {

    public void onFetchStart() {
    }

    public void onFetchSuccess() {
    }

    public void onFetchError(PMSError error) {
    }

    public void onPrepareDownload(PMSPkgCountSet pkgCountSet) {
    }

    /**
     * All downloads of the request have ended.
     */
    public void onTotalPkgDownloadFinish() {
    }

    public Bundle handlePmsEvent(Bundle eventParams, Set<String> curEvents) {
        return new Bundle();
    }
}
