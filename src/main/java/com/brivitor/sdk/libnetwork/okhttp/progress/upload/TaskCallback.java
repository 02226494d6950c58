/*
 * Subclasses must implement onUpdate; dispatch is not final and passes this and the task to A.V.
 */
package com.brivitor.sdk.libnetwork.okhttp.progress.upload;

import com.baidu.protect.sdk.A;

public abstract class TaskCallback {
    public abstract void onUpdate(UploadTask task);

    public void dispatch(UploadTask task) {
        A.V(-14661, this, task);
    }
}
