/*
 * Base for network tasks that run on a dispatcher thread. run holds a partial wake lock and tags
 * the thread's traffic by scene while the subclass's doWork executes. The constructor ties each
 * task to the download_table row of its url's cache key and makes sure that row exists, so
 * subclasses can read and update per-url state such as het, tln, rc and nf. openConnection and
 * configureConnection build the HttpURLConnection and add conditional and range headers from that
 * row. The two Throwable subclasses carry retry and failure signals back to doWork.
 */
package app.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.settings.CacheKeys;
import app.settings.HttpDateFormat;
import app.settings.Logger;

import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;
import com.daldato.optimizer.utils.TrafficStatsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Base of network tasks run under a wake lock.
 * Builds http connections and keeps per-url state in the download table.
 */
public abstract class DownloadTask2 implements Runnable {

    /**
     * getRetryDelay draws its 0 to 30 second jitter from this generator.
     */
    public final Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Meta-information of download task
     */
    public final com.daldato.library.network.NetworkRequest request;

    public final Context context;

    public final KeyValueStore cache;

    /**
     * Byte offset for a Range header. configureConnection sends Range only when this is above 0
     * and request.destFile is set.
     */
    public long resumeOffset = 0;

    public static Random getRandom(DownloadTask2 obj) {
        return obj.random;
    }

    public DownloadTask2(@NonNull Context context, @NonNull com.daldato.library.network.NetworkRequest request) {
        this.context = context;
        this.request = request;
        // The row is keyed by this derived key, not the raw request.url. remove(key) creates the row
        // when absent, so later put calls have a row to update.
        String key = CacheKeys.forUrl(request.url);
        // download_table names both the database file and its table.
        cache = new DownloadCache(context, "download_table", key);
        // This query, and any insert, run on the thread that constructs the task, before the task
        // is queued.
        this.cache.remove(key);
    }

    public abstract void doWork();

    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            // The tag includes request.scene. acquire has no timeout, so the release in finally is
            // what ends the lock.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DXBNetwork_task_" + this.request.scene);
            wakeLock.acquire();
            // Traffic from this thread counts under the scene until clearThreadStatsTag runs in
            // finally. This matters because the same queue thread runs later tasks.
            TrafficStatsUtils.setThreadStatsTag(this.request.scene);
            doWork();
        } finally {
            TrafficStatsUtils.clearThreadStatsTag();
            // wakeLock stays null if getting PowerManager or creating the lock throws, and then
            // nothing is released.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Create a connection and initialize request parameters, which can be a post or a get
     */
    public HttpURLConnection openConnection(@NonNull Context context, @NonNull com.daldato.library.network.NetworkRequest request, boolean postRequest) throws IOException {
        // A redirect target stored in request.redirectUrl by handleRedirect takes precedence over request.url.
        String targetUrl = (request.redirectUrl != null) ? request.redirectUrl : request.url;
        HttpURLConnection httpConn = DXBNetworkState.openConnection(context, targetUrl);
        configureConnection(httpConn, request, postRequest);
        return httpConn;
    }

    /**
     * Configure connection
     */
    public final HttpURLConnection configureConnection(HttpURLConnection httpConn, com.daldato.library.network.NetworkRequest request, boolean postRequest) throws IOException {
        // 20000 ms applies both to connecting and to each read.
        int timeout = 20000;
        httpConn.setConnectTimeout(timeout);
        httpConn.setReadTimeout(timeout);
        httpConn.setDoInput(true);
        httpConn.setUseCaches(false);

        if (!TextUtils.isEmpty(request.userAgent)) {
            httpConn.setRequestProperty("User-Agent", request.userAgent);
        }

        httpConn.setRequestProperty("accept", "*/*");
        httpConn.setRequestProperty("Connection", "Keep-Alive");
        httpConn.setRequestProperty("Charset", "utf-8");
        // Advertising gzip and deflate is why handleSuccess wraps the response stream according to
        // Content-Encoding.
        httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");

        // Conditional headers come from the stored row only when request.destFile is set. A fresh row
        // holds het "" and tln 0, and a missing row gives tln -1, so in both cases neither
        // If-Match nor If-Modified-Since is sent.
        if (request.destFile != null) {
            String tag = this.cache.getString("het");
            long timestamp = this.cache.getLong("tln", -1);
            if (!TextUtils.isEmpty(tag)) {
                httpConn.setRequestProperty("If-Match", tag);
            }
            if (this.resumeOffset > 0) {
                // For example, resumeOffset 1024 sends "Range: bytes=1024-", which asks for
                // everything from byte 1024 on.
                httpConn.setRequestProperty("Range", "bytes=" + this.resumeOffset + "-");
            }
            if (timestamp > 0) {
                String lastModifyDate = formatDate(timestamp);
                httpConn.setRequestProperty("If-Modified-Since", lastModifyDate);
            }
        }

        Map<String, String> headers = request.requestHeaders;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addRequestProperty appends, so a caller header with the same name as one set
                // above adds a second value instead of replacing it.
                httpConn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        if (postRequest) {
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            // Redirect following is set from request.followRedirects only for POST. GET keeps the
            // connection's default.
            httpConn.setInstanceFollowRedirects(request.followRedirects);
        } else {
            httpConn.setRequestMethod("GET");
        }

        return httpConn;
    }

    public final String formatDate(long time) {
        Date date = new Date(time);
        return HttpDateFormat.format(date);
    }

    /**
     * An inner class rather than a static one, so getRetryDelay can reach the owning task's
     * random. Extending Throwable makes it a checked type that catch (Exception) blocks do not
     * intercept.
     */
    public class RetryAfterException extends Throwable {

        public String retryAfter = null;

        public RetryAfterException() {
        }

        public int getRetryDelay() {
            // retryAfter stays null unless assigned, and null gives a flat 3000 ms.
            if (this.retryAfter != null) {
                try {
                    if (DXBConfig.SHOULD_LOG) {
                        Logger.debug("Retry-After :" + retryAfter);
                    }
                    // Values below 30 are raised to 30 and values above one day are capped at
                    // 86400, then 0 to 30 seconds of jitter is added. For example, "10" gives
                    // 30000 to 60000 ms and "45" gives 45000 to 75000 ms. A negative value means
                    // no wait, and text that is not a number gives 3000 ms.
                    int second = Integer.parseInt(this.retryAfter);
                    if (second < 0) {
                        return 0;
                    }
                    if (second < 30) {
                        second = 30;
                    } else if (second > 24 * 60 * 60) {
                        second = 24 * 60 * 60;
                    }
                    second += DownloadTask2.getRandom(DownloadTask2.this).nextInt(31);
                    // The largest result is (86400 + 30) * 1000 = 86,430,000 ms, well inside int
                    // range.
                    return second * 1000;
                } catch (NumberFormatException e) {
                    return 3000;
                }
            } else {
                return 3000;
            }
        }
    }


    /**
     * Carries the code that doWork stores in request.resultCode. The code can be an HTTP status or
     * an internal value such as 9 or 195.
     */
    public static class HttpStatusException extends Throwable {

        public int statusCode;

        public HttpStatusException(int statusCode, String msg) {
            super("Http status exception-" + statusCode + " msg=" + msg);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return this.statusCode;
        }
    }

    public void copyHeaders(HttpURLConnection httpConn, List<String> fields, Map<String, List<String>> headers) {
        // Clearing first means the caller's map holds only this response's headers, and it stays
        // empty when the connection reports none.
        headers.clear();

        Map<String, List<String>> conHeaderFields = httpConn.getHeaderFields();
        if (conHeaderFields == null) {
            return;
        }

        for (String field : fields) {
            // Below Honeycomb a null entry in fields is skipped. On later versions a null entry is
            // looked up like any other name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && field == null) {
                continue;
            }

            List<String> headerValue = conHeaderFields.get(field);
            // A value found under Custom-ETag is stored under the ETag key, so callers see one
            // name either way.
            if ("ETag".equals(field)) {
                if (headerValue == null || headerValue.isEmpty()) {
                    // Fall back to the custom field when ETag is missing
                    headerValue = conHeaderFields.get("Custom-ETag");
                    if (DXBConfig.SHOULD_LOG) {
                        Logger.debug("null ETag, then get Custom-ETag");
                    }
                }
            }

            // Fields with no values are left out rather than stored as empty lists.
            if (headerValue != null && !headerValue.isEmpty()) {
                headers.put(field, headerValue);
            }
        }
    }


    /**
     * Whether the path lies under the download cache, external storage or data directory
     */
    public boolean isInStorage(String strPath) {
        if (TextUtils.isEmpty(strPath)) {
            return false;
        }

        boolean result = false;
        // Remove extra slash
        strPath = strPath.replaceFirst("/+", "/");
        // A plain string prefix test against the three Environment directories.
        if (strPath.startsWith(Environment.getDownloadCacheDirectory().toString())
                || strPath.startsWith(Environment.getExternalStorageDirectory().toString())
                || strPath.startsWith(Environment.getDataDirectory().toString())) {
            result = true;
        }

        return result;
    }

}
