/*
 * Adapts writing a download's response body into an RxJava Function, so it can sit in a map step
 * of a stream. apply builds the target File from the task's path and hands everything to the
 * subclass's convert.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.convert;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

import java.io.File;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;

/**
 * Writes a download's answer into the task's file.
 */
public abstract class ResponseConverter implements Function<ResponseBody, DownloadInfo2> {

    public final DownloadInfo2 info;

    public ResponseConverter(DownloadInfo2 info) {
        this.info = info;
    }

    public abstract DownloadInfo2 convert(ResponseBody body, File file, DownloadInfo2 info) throws Exception;

    @Override
    public DownloadInfo2 apply(ResponseBody body) throws Exception {
        // The File is rebuilt from info.getFilePath() on each call, so the path must be set on
        // info before the body arrives.
        return convert(body, new File(info.getFilePath()), info);
    }
}
