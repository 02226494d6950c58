/*
 * Runs the fetch-then-download flow for packages. getSailor turns the request into query
 * parameters, adds the callback's own URL parameters, signals the fetch start and sends a GET
 * through the PMS HTTP client, with GetSailorResponseProcessor handling the reply. That processor
 * calls startDownload, which wraps the package in a PMSDownloadTask whose downstream callback sits
 * inside a PMSDownStreamCallbackGuard and runs it as a one-task group. createDownloadTask can also
 * be used alone to build the task without running it.
 */
package com.baidu.swan.download;

import com.baidu.swan.download.sailor.GetSailorRequest;
import com.baidu.swan.download.sailor.GetSailorResponseProcessor;
import com.baidu.swan.download.sailor.SailorZip;
import com.baidu.swan.pms.PMSRuntime;
import com.baidu.swan.pms.model.PMSError;
import com.baidu.swan.pms.model.PMSPackage;
import com.baidu.swan.pms.network.download.task.PMSDownStreamCallbackGuard;
import com.baidu.swan.pms.network.download.task.PMSDownloadManager;
import com.baidu.swan.pms.network.download.task.PMSDownloadParam;
import com.baidu.swan.pms.network.download.task.PMSDownloadTask;
import com.baidu.swan.pms.network.download.task.PMSDownloadTaskGroup;

import java.util.HashMap;

public class SwanDownloader {
    public static <T extends PMSPackage> PMSDownloadTask createDownloadTask(T pkg, SwanDownloadCallback<T> downloadCallback) {
        // Returns null if either argument is null; no task is built and no callback is fired.
        if (pkg == null || downloadCallback == null) {
            return null;
        }
        PMSDownloadParam param = new PMSDownloadParam(pkg);
        // The guard wraps the callback's own downstream callback, not the SwanDownloadCallback
        // itself, so download events reach whatever getDownloadCallback returns.
        PMSDownStreamCallbackGuard cbGuard = new PMSDownStreamCallbackGuard(downloadCallback.getDownloadCallback());
        return new PMSDownloadTask(param, pkg, cbGuard);
    }

    /**
     * The method is static synchronized and also locks SwanDownloader.class, which is the same
     * monitor, so the inner block re-enters it; only one caller at a time builds and sends a
     * getSailor request.
     */
    public static synchronized void getSailor(GetSailorRequest request, SwanDownloadCallback<SailorZip> downloadCallback) {
        synchronized (SwanDownloader.class) {
            // With no callback there is nowhere to report an outcome, so the call returns without
            // any request.
            if (downloadCallback == null) {
                return;
            }
            if (request == null) {
                // A null request is reported through onFetchError with code 2100 and no HTTP
                // request is sent.
                downloadCallback.onFetchError(new PMSError(2100, "request对象为空"));
                return;
            }
            HashMap<String, String> paramsMap = SwanDownloadParamsProcessor.processGetSailorParams(request);
            // The callback's parameters go in after the request's, so a matching key from the
            // callback wins; for example, a callback entry for abi_type replaces the runtime ABI
            // value.
            if (downloadCallback.getUrlParams() != null) {
                paramsMap.putAll(downloadCallback.getUrlParams());
            }
            // onFetchStart fires before the GET is built, so the callback learns of the fetch even
            // if building the request fails.
            downloadCallback.onFetchStart();
            PMSRuntime
                .getPMSContext()
                .getPmsHttp()
                .buildGetRequest(
                    SwanDownloadUrlConfig.buildGetSailorUrl(), paramsMap, downloadCallback.getHeaderParams(), new GetSailorResponseProcessor(request, downloadCallback));
        }
    }

    public static <T extends PMSPackage> void startDownload(T pkg, SwanDownloadCallback downloadCallback) {
        PMSDownloadTask task = createDownloadTask(pkg, downloadCallback);
        // The same callback is given to the group, which receives one handler and is then started.
        PMSDownloadTaskGroup taskGroup = new PMSDownloadTaskGroup(downloadCallback);
        taskGroup.add(PMSDownloadManager.get().createTaskHandler(task));
        taskGroup.startDownload();
    }
}
