// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): a download callback
// that does nothing of its own.
package com.baidu.swan.pms.callback;

import android.os.Bundle;

import com.baidu.swan.pms.model.PMSError;

import java.util.Set;

public abstract class AbsPMSDownStreamCallback<T> implements IDownStreamCallback<T> {
    public void onDownloadStart(T pkg) {
    }

    public void onDownloadProgress(T pkg) {
    }

    public void onDownloadFinish(T pkg) {
    }

    public void onDownloadError(T pkg, PMSError error) {
    }

    public int getPriority() {
        return 100;
    }

    public String getDownloadPath(T pkg) {
        return null;
    }

    public Bundle handlePmsEvent(Bundle eventParams, Set<String> curEvents) {
        return new Bundle();
    }

    public int getSourceInt() {
        return 0;
    }
}
