/*
 * Sends the SDK's HTTP GET requests through one shared OkHttpClient and turns each JSON answer
 * into a BaseResponse, delivered as an RxJava Observable. checkResVersion builds the request
 * lazily, and get does the blocking work on an io thread.
 */
package com.brivitor.sdk.basic.data;

import com.brivitor.sdk.basic.RFSdkConfig;
import com.brivitor.sdk.libnetwork.bean.BaseResponse;
import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK server's requests.
 */
public final class DataManager {

    /** The H5 pages' current resource package. */
    public static final String PATH_RES_VERSION = "brivitor/res/version";

    private static final DataManager sInstance = new DataManager();

    private final OkHttpClient mClient = new OkHttpClient();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return sInstance;
    }

    public Observable<BaseResponse> checkResVersion() {
        // Nothing is sent until subscription; any IOException or parse error reaches the
        // observer's onError on the main thread.
        return Observable.fromCallable(() -> get(PATH_RES_VERSION))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private BaseResponse get(String path) throws IOException {
        Request request = new Request.Builder().url(RFSdkConfig.getServer() + path).build();
        // try-with-resources closes the response, which releases its connection.
        try (Response response = mClient.newCall(request).execute()) {
            // A non-2xx status or a missing body becomes an IOException carrying the status code
            // and the path.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            return new Gson().fromJson(response.body().string(), BaseResponse.class);
        }
    }
}
