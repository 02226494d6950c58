/*
 * Download request whose Builder carries a DownloadListener and a DownloadInfo2, and whose observe
 * method yields an Observable of DownloadInfo2. The Builder extends BaseRequest.Builder directly,
 * not GetRequest.Builder, so it has no client field and no execute methods even though
 * DownloadRequest extends GetRequest.
 */
package com.brivitor.sdk.libnetwork.request;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.DownloadListener;

import io.reactivex.Observable;

/**
 * 下载请求
 */

public class DownloadRequest extends GetRequest {

    public static class Builder extends BaseRequest.Builder<Builder> {

        public DownloadListener listener;
        public DownloadInfo2 downloadInfo;

        public Observable<DownloadInfo2> observe() {
            return (Observable) A.L(-14629, this, null);
        }


        public Builder setDownloadInfo(DownloadInfo2 downloadInfo) {
            return (Builder) A.L(-14632, this, downloadInfo);
        }


        public Builder setListener(DownloadListener listener) {
            return (Builder) A.L(-14630, this, listener);
        }

    }
}
