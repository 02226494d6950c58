package com.baidu.gamebox.module.videorecorder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

import core.common.utils.app.AppContextProvider;

import java.util.HashMap;

/**
 * Makes the upload server's record of a recorded video, off the main thread.
 */
public class UploadManager {
    public static final String TAG = "UploadManager";

    /**
     * Hears, on the main thread, whether the video's record was made: its id and the address of
     * its page.
     */
    public interface UploadCallback {
        void onCreateRecordSuccess(String vid, String detailUrl);

        void onCreateRecordFailed();
    }

    public static void createVideoRecord(final Context context, final VideoInfo videoInfo, final UploadCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> result = UploadRequest.createVideoRecord(context, videoInfo);
                LogHelper.d(TAG, "createVideoRecord() %s -> %s", videoInfo, result);
                AppContextProvider.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && !TextUtils.isEmpty(result.get("detailURL"))) {
                            callback.onCreateRecordSuccess(result.get("id"), result.get("detailURL"));
                        } else {
                            callback.onCreateRecordFailed();
                        }
                    }
                });
            }
        });
    }
}
