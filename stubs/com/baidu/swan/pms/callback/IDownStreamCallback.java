// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): what one package's
// download reports.
package com.baidu.swan.pms.callback;

import android.os.Bundle;

import com.baidu.swan.pms.model.PMSError;

import java.util.Set;

public interface IDownStreamCallback<T> {
    void onDownloadStart(T pkg);

    void onDownloadProgress(T pkg);

    void onDownloadFinish(T pkg);

    void onDownloadError(T pkg, PMSError error);

    int getPriority();

    /**
     * Where to write the package; null for the package manager's own folder.
     */
    String getDownloadPath(T pkg);

    Bundle handlePmsEvent(Bundle eventParams, Set<String> curEvents);

    int getSourceInt();
}
