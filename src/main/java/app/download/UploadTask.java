/*
 * Sends a byte body as an HTTP POST on a dispatcher thread and reports the outcome through
 * DownloadListener.onComplete. doWork loops over sendPost, which opens the connection, writes the
 * body and lets handleResponse turn the status into an internal code: 1 for success, 7 for retry,
 * and 8, 9 or 195 for failure. Code 7 or an I/O error becomes RetryAfterException, and doWork
 * retries up to three times, counting in the nf column of the url's row. Other failures become
 * HttpStatusException and are reported with null data. Redirect count (rc), ETag (het) and
 * last-modified time (tln) also live in that row, which is deleted after a successful response.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import lib.mobile.base.util.IoUtils;
import app.io.StreamUtils;
import app.settings.CacheKeys;
import app.settings.Logger;

import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Posts a body to the server and hands the response to the callback
 */
public class UploadTask extends DownloadTask2 {

    /**
     * context and request hide the DownloadTask2 fields of the same names but hold the same
     * objects.
     */
    public final Context context;

    public final com.daldato.library.network.NetworkRequest request;

    /**
     * Receives the result of the post
     */
    public final DownloadListener callback;

    public final byte[] body;

    public UploadTask(@NonNull Context context, @NonNull byte[] body, @NonNull com.daldato.library.network.NetworkRequest request, @NonNull DownloadListener callback) {
        super(context, request);
        this.context = context;
        this.request = request;
        // request.expectedSize is set to the body length.
        this.request.expectedSize = body.length;
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void doWork() {
        // Resetting nf gives each run a fresh budget of three retries, whatever earlier runs left
        // in the row.
        this.cache.putInt("nf", 0);

        while (true) {
            try {
                sendPost(this.request, this.body, this.callback);
            } catch (RetryAfterException e) {
                // No more than 3 retries, saved in the cache
                int count = this.cache.getInt("nf", 3);

                // Once count reaches 3, break ends the loop without calling onComplete. After the
                // first attempt plus three retries the callback never fires, and postAndWait then
                // waits out its 60 seconds.
                if (count < 3) {
                    // Count the attempt, then wait for the retry delay
                    int delay = e.getRetryDelay();
                    this.cache.putInt("nf", count + 1);
                    try {
                        // The sleep blocks the normal queue's thread, so tasks queued behind this
                        // one wait too. An interrupt only cuts the wait short.
                        Thread.sleep(delay);
                    } catch (InterruptedException e1) {
                        // Skip
                    }
                    continue;
                }
            } catch (HttpStatusException e) {
                // This is the only place failures reach the caller, with resultCode set and null
                // data.
                this.request.resultCode = e.getStatusCode();
                this.callback.onComplete(this.context, this.request, null);
            }

            break;
        }
    }

    /**
     * @throws RetryAfterException if the server returns a status code that should be retried
     */
    public final void sendPost(@NonNull com.daldato.library.network.NetworkRequest request,
                          @NonNull byte[] body,
                          @NonNull DownloadListener callback) throws HttpStatusException, RetryAfterException {
        if (!DXBNetworkState.isNetworkAllowed(this.context, request.allowedNetworkTypes)) {
            // 195 is reported without any connection attempt and is never retried.
            throw new HttpStatusException(195, "no allow network");
        }

        HttpURLConnection httpConn = null;
        int errCode;

        try {
            httpConn = openConnection(this.context, request, true);
            writeBody(httpConn, body);
            errCode = handleResponse(httpConn, request, callback);
            // Because the catch below takes only IOException, this RetryAfterException passes
            // through unchanged, and finally still disconnects.
            if (errCode == 7) {
                throw new RetryAfterException();
            }
        } catch (IOException e) {
            // I/O errors while connecting or reading the status are retried like code 7. Neither
            // path sets retryAfter, so each retry waits 3000 ms.
            throw new RetryAfterException();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        // Codes 8 and 9 end the task through HttpStatusException.
        if (errCode != 1) {
            throw new HttpStatusException(errCode, "post error");
        }
    }

    public final void writeBody(@NonNull HttpURLConnection conn, byte[] body) throws IOException, HttpStatusException {
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(body);
            dos.flush();
        } catch (Throwable e) {
            // Catching Throwable turns any write failure, I/O errors included, into code 9. So
            // unlike a connection error, a failed write is reported instead of retried.
            throw new HttpStatusException(9, "sendPost error");
        } finally {
            IoUtils.closeQuietly(dos);
        }
    }

    public final int handleResponse(@NonNull HttpURLConnection httpConn, @NonNull com.daldato.library.network.NetworkRequest request, @NonNull DownloadListener callback) throws IOException {
        int errCode;
        int resCode = httpConn.getResponseCode();
        // getLastModified gives 0 when the response has no Last-Modified header. Storing it on
        // every response can therefore reset tln to 0, and configureConnection sends
        // If-Modified-Since only for tln above 0.
        long curTlm = httpConn.getLastModified();
        this.cache.putLong("tln", curTlm);

        switch (resCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:
                // 200, 206
                errCode = handleSuccess(httpConn, request, callback);
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                // 503
                errCode = handleServiceUnavailable(httpConn);
                break;
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            // 307 has no HttpURLConnection constant, hence the literal.
            case 307:
                // 30x redirects
                errCode = handleRedirect(httpConn, request);
                break;
            case 416:
                // Range not satisfiable
                errCode = handleRangeNotSatisfiable(request);
                break;
            case HttpURLConnection.HTTP_PRECON_FAILED:
                // 412
                if (TextUtils.isEmpty(this.cache.getString("het"))) {
                    errCode = mapHttpError(resCode);
                } else {
                    errCode = handleRangeNotSatisfiable(request);
                }

                break;
            default:
                // Other status codes
                errCode = mapHttpError(resCode);
        }

        return errCode;

    }

    public final int handleSuccess(@NonNull HttpURLConnection httpConn, @NonNull com.daldato.library.network.NetworkRequest request, @NonNull DownloadListener callback) {
        // Response headers are copied only when both request.responseHeaderKeys and request.responseHeaders are set.
        List<String> headers = request.responseHeaderKeys;
        if (headers != null) {
            Map<String, List<String>> responseHeaders = request.responseHeaders;
            if (responseHeaders != null) {
                copyHeaders(httpConn, headers, responseHeaders);
            }
        }
        String contentEncoding = httpConn.getContentEncoding();
        InputStream inputStream = null;
        byte[] result;

        try {
            inputStream = httpConn.getInputStream();
            if (inputStream == null) {
                return 7;
            }

            // contains also matches values such as "x-gzip", and gzip is checked before deflate.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                inputStream = new InflaterInputStream(inputStream);
            }
            result = StreamUtils.readFully(inputStream);
        } catch (IOException e) {
            // A failure while reading is retried as code 7, and any partly read body is dropped.
            return 7;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        // resultCode is set to 200 even for a 206 response.
        request.resultCode = HttpURLConnection.HTTP_OK;
        // The callback runs on the worker thread before the row is deleted.
        callback.onComplete(this.context, request, result);
        // Drop the stored row of this url at the end
        this.cache.removeByPrefix(CacheKeys.forUrl(request.url));
        return 1;

    }

    public final int mapHttpError(int errorCode) {
        int result;

        // Every branch, the default included, yields 9.
        switch (errorCode) {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                result = 9;
                break;
            case HttpURLConnection.HTTP_SERVER_ERROR:
            case HttpURLConnection.HTTP_VERSION:
                result = 9;
                break;
            default:
                result = 9;
                break;
        }

        return result;

    }

    public final int handleRedirect(@NonNull HttpURLConnection httpConn, @NonNull com.daldato.library.network.NetworkRequest request) {
        // At most 5 redirects, counted in the cache
        int redirectCount = this.cache.getInt("rc", 5);
        // Each redirect returns 7, which doWork also counts against nf. So in one run at most
        // three redirect targets are requested, and a fourth is resolved but never fetched.
        if (redirectCount >= 5) {
            return 8;
        }

        String location = httpConn.getHeaderField("Location");
        if (location == null) {
            // A redirect without Location returns 7, so the same url is tried again.
            return 7;
        }
        if (DXBConfig.SHOULD_LOG) {
            Logger.debug("Location :" + location);
        }

        try {
            // Resolved against request.url each time, not against the previous redirect target.
            URI base = new URI(this.request.url);
            URI redirect = new URI(location);
            // openConnection prefers request.redirectUrl over request.url on the next attempt. A
            // relative Location such as "/next" is resolved against the original url.
            request.redirectUrl = base.resolve(redirect).toString();
        } catch (URISyntaxException e) {
            if (DXBConfig.SHOULD_LOG) {
                Logger.error("Couldn't resolve redirect URI " + location + " for " + this.request.url);
            }
            request.redirectUrl = null; // Sign of failure
            return 9; // Handled as a failure
        }

        // rc grows only after the target has resolved.
        this.cache.putInt("rc", redirectCount + 1);
        return 7;
    }

    public final int handleServiceUnavailable(@NonNull HttpURLConnection conn) {
        // 503 is always retried, with getRetryDelay's 3000 ms since no retryAfter is set.
        return 7;
    }

    public final int handleRangeNotSatisfiable(@NonNull com.daldato.library.network.NetworkRequest request) {
        // Clear the stored ETag before the next attempt
        this.cache.putString("het", "");
        // Used for 416 and for 412 with a stored ETag. Clearing het keeps If-Match off the next
        // attempt.
        return 7;
    }

}
