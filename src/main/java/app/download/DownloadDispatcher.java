/*
 * Builds network requests from caller arguments, wraps them in DownloadTask or UploadTask, and
 * queues them on one of two background HandlerThreads. Each queue runs its tasks one at a time,
 * while the two queues run in parallel, so a high-priority task never waits behind normal ones.
 * Most entry points return as soon as the task is queued. postAndWait instead blocks its caller on
 * a latch until the upload's onComplete or a 60 second limit. getInstance hands out a shared,
 * lazily created dispatcher.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Download task distribution
 */
public class DownloadDispatcher {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * dispatcher to other threads.
     */
    public volatile static DownloadDispatcher instance;

    /**
     * Two queues execute tasks sequentially
     */
    public final Handler priorityHandler;
    /**
     * normalHandler takes every fetch, post and non-priority task. priorityHandler takes only
     * high-priority download and get tasks.
     */
    public final Handler normalHandler;

    /**
     * Each dispatcher starts its own pair of threads, and that includes any dispatcher built
     * directly through this public constructor.
     */
    public DownloadDispatcher() {
        priorityHandler = createHandler("priority_thread", 8);
        normalHandler = createHandler("normal_thread", 7);
    }

    /**
     * Only callers that see null take the lock. Later calls return the cached instance without
     * synchronizing.
     */
    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher();
                }
            }
        }
        return instance;
    }

/********************** Thread management function ******************************/

    /**
     * @param name thread name
     * @param prio thread priority
     */
    public final Handler createHandler(String name, int prio) {
        HandlerThread workerThread = new HandlerThread(name);
        // Priority 8 for the priority queue and 7 for the normal one, both above
        // Thread.NORM_PRIORITY of 5 and within Java's 1 to 10 range.
        workerThread.setPriority(prio);
        workerThread.start();
        // HandlerThread.getLooper blocks until the just-started thread has prepared its Looper, so
        // the Handler gets a usable looper.
        return new Handler(getLooper(workerThread));
    }

    public final Looper getLooper(HandlerThread workerThread) {
        return workerThread.getLooper();
    }


/******************** Provided to the outside world *******************/

    public Stoppable enqueueDownload(@NonNull Context context,
                                     int scene,
                                     @NonNull String url,
                                     @NonNull String userAgent,
                                     @NonNull String destPath,
                                     long expectedSize,
                                     int allowedNetworkTypes,
                                     @NonNull DownloadListener callback,
                                     boolean highPriority,
                                     long delayMillis) {
        // destPath makes this a file request. expectedSize and the caller's allowedNetworkTypes
        // are passed through unchanged.
        com.daldato.library.network.NetworkRequest request = new com.daldato.library.network.NetworkRequest(url, destPath);
        request.expectedSize = expectedSize;
        request.scene = scene;
        request.userAgent = userAgent;
        request.allowedNetworkTypes = allowedNetworkTypes;
        DownloadTask downloadTask = new DownloadTask(context, request, callback);
        // delayMillis applies on either queue. The caller gets back the very task that was queued,
        // typed as Stoppable.
        if (highPriority) {
            postPriorityDelayed(downloadTask, delayMillis);
        } else {
            postDelayed(downloadTask, delayMillis);
        }
        return downloadTask;
    }

    public Stoppable enqueueGet(@NonNull Context context,
                                int scene,
                                @NonNull String url,
                                @NonNull String userAgent,
                                @NonNull DownloadListener callback,
                                boolean highPriority) {
        com.daldato.library.network.NetworkRequest request = new com.daldato.library.network.NetworkRequest(url);
        request.scene = scene;
        request.userAgent = userAgent;
        // -1 is set here and in the fetch and post calls, whereas enqueueDownload takes this value
        // from the caller.
        request.allowedNetworkTypes = -1;

        DownloadTask downloadTask = new DownloadTask(context, request, callback);
        if (highPriority) {
            // A high-priority get runs as soon as the priority queue is free. Any other get goes
            // to the normal queue with no delay.
            postPriorityDelayed(downloadTask, 0);
        } else {
            post(downloadTask);
        }
        return downloadTask;
    }

    public void enqueueFetch(@NonNull Context context,
                                          int scene,
                                          @NonNull String url,
                                          @Nullable List<String> respHeaderKeys,
                                          @Nullable Map<String, List<String>> respHeaderValues,
                                          @Nullable Map<String, String> requestHeaders,
                                          @NonNull DownloadListener callback) {
        com.daldato.library.network.NetworkRequest request = new com.daldato.library.network.NetworkRequest(url);
        request.responseHeaderKeys = respHeaderKeys;
        request.responseHeaders = respHeaderValues;
        request.requestHeaders = requestHeaders;
        request.scene = scene;
        request.allowedNetworkTypes = -1;
        DownloadTask fetchTask = new DownloadTask(context, request, callback);
        // Fetches always use the normal queue and return nothing, so results arrive only through
        // callback.
        post(fetchTask);
    }

    public void enqueuePost(@NonNull Context context,
                                         int scene,
                                         @NonNull String url,
                                         @NonNull byte[] body,
                                         @Nullable List<String> respHeaderKeys,
                                         @Nullable Map<String, List<String>> respHeaderValues,
                                         @Nullable Map<String, String> requestHeaders,
                                         @NonNull DownloadListener callback) {
        com.daldato.library.network.NetworkRequest request = new com.daldato.library.network.NetworkRequest(url);
        // For an upload, handleSuccess clears this caller-owned map and fills it with the headers
        // named in respHeaderKeys, but only when both are non-null.
        request.responseHeaderKeys = respHeaderKeys;
        request.responseHeaders = respHeaderValues;
        request.requestHeaders = requestHeaders;
        request.scene = scene;
        request.allowedNetworkTypes = -1;
        // UploadTask sets expectedSize to body.length. The upload waits on the normal queue behind
        // any tasks already there.
        UploadTask postTask = new UploadTask(context, body, request,
                callback);
        post(postTask);
    }

    /**
     * Blocking post of the body to the server, waiting at most 60 seconds
     * @return result code of the request, refer to {@link com.daldato.library.network.NetworkRequest#resultCode}
     */
    public int postAndWait(@NonNull Context context,
                           int scene,  // Scenarios
                           @NonNull String url,  // Server address to upload
                           @NonNull byte[] body,  // Post data
                           @Nullable Map<String, String> reqHeaders,  // Request header
                           @NonNull String userAgent) { // UserAgent
        com.daldato.library.network.NetworkRequest request = new com.daldato.library.network.NetworkRequest(url);
        request.requestHeaders = reqHeaders;
        request.scene = scene;
        request.userAgent = userAgent;
        // With request.followRedirects false the connection does not follow POST redirects itself;
        // handleRedirect resolves them and the task retries.
        request.followRedirects = false;
        request.allowedNetworkTypes = -1;

        /*--------------Synchronization logic-----------------------*/
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous listener, running on the normal thread, hand the
        // result code back. The latch's countDown and await make that write visible here.
        final int[] respCode = new int[1];
        UploadTask postTask = new UploadTask(context, body, request, new DownloadListener() {
            @Override
            public void onStart(@NonNull Context context, @NonNull com.daldato.library.network.NetworkRequest request, long previousTransferredSize) {

            }

            @Override
            public void onProgress(@NonNull Context context, @NonNull com.daldato.library.network.NetworkRequest request, long currentTransferredSize) {

            }

            @Override
            public void onComplete(@NonNull Context context, @NonNull com.daldato.library.network.NetworkRequest request, @Nullable byte[] data) {
                respCode[0] = request.resultCode;
                latch.countDown();
            }
        });
        // The task runs on normalHandler's thread. Calling postAndWait from that same thread would
        // block it, and the task could not start until the wait ended.
        post(postTask);
        /*-----------------------------------------------*/
        try {
            // The boolean from await is ignored. On timeout, or when the task ends without calling
            // onComplete, respCode[0] is still 0, so 0 is returned.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Interruption returns 195, the same code sendPost reports when the network is not
            // allowed.
            return 195;
        }
        return respCode[0];
    }

/******************** Queueing ************************/

    public final synchronized void post(DownloadTask2 task) {
        // Tasks on one handler run in order of their due time, so a delayed task can run after a
        // later undelayed one.
        normalHandler.post(task);
    }

    public final synchronized void postPriorityDelayed(DownloadTask2 task, long delayMillis) {
        priorityHandler.postDelayed(task, delayMillis);
    }

    public final synchronized void postDelayed(DownloadTask2 task, long delayMillis) {
        normalHandler.postDelayed(task, delayMillis);
    }

}
