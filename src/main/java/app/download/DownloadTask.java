package app.download;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.io.StreamUtils;
import app.settings.CacheKeys;

import com.daldato.library.dxbase.DXBNetworkState;

import lib.mobile.base.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Gets a url. With a destination file (request.destPath) the body is written to "<dest>.tmp", resumed
 * from what that file holds with a Range request under the ETag of the first answer (If-Match),
 * and moved to the destination when complete; otherwise the body is handed to the callback.
 * Retries and redirects are counted in the request's stored row, as UploadTask does.
 */
public class DownloadTask extends DownloadTask2 implements Stoppable {

    /**
     * Code of a task that was stopped while it ran: no callback follows.
     */
    private static final int STOPPED = 2;

    public final DownloadListener callback;

    private volatile boolean stopped;

    public DownloadTask(@NonNull Context context, @NonNull com.daldato.library.network.NetworkRequest request, @NonNull DownloadListener callback) {
        super(context, request);
        this.callback = callback;
    }

    /**
     * Stops the task before or while it runs; a file download keeps what it has written, so that
     * a new task for the same url and file resumes from there.
     */
    @Override
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void doWork() {
        if (stopped) {
            return;
        }
        this.cache.putInt("nf", 0);

        while (true) {
            try {
                sendGet(this.request, this.callback);
            } catch (RetryAfterException e) {
                int count = this.cache.getInt("nf", 3);
                if (count < 3 && !stopped) {
                    int delay = e.getRetryDelay();
                    this.cache.putInt("nf", count + 1);
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e1) {
                        // Skip
                    }
                    continue;
                }
                if (!stopped) {
                    this.request.resultCode = 9;
                    this.callback.onComplete(this.context, this.request, null);
                }
            } catch (HttpStatusException e) {
                if (e.getStatusCode() != STOPPED) {
                    this.request.resultCode = e.getStatusCode();
                    this.callback.onComplete(this.context, this.request, null);
                }
            }

            break;
        }
    }

    public File tempFile() {
        return new File(this.request.destPath + ".tmp");
    }

    public final void sendGet(@NonNull com.daldato.library.network.NetworkRequest request,
                              @NonNull DownloadListener callback) throws HttpStatusException, RetryAfterException {
        if (!DXBNetworkState.isNetworkAllowed(this.context, request.allowedNetworkTypes)) {
            throw new HttpStatusException(195, "no allow network");
        }
        File temp = request.destFile != null ? tempFile() : null;
        this.resumeOffset = temp != null && temp.isFile() ? temp.length() : 0;

        HttpURLConnection httpConn = null;
        int errCode;
        try {
            httpConn = openConnection(this.context, request, false);
            errCode = handleResponse(httpConn, request, callback);
            if (errCode == 7) {
                throw new RetryAfterException();
            }
        } catch (IOException e) {
            throw new RetryAfterException();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        if (errCode != 1) {
            throw new HttpStatusException(errCode, "get error");
        }
    }

    public final int handleResponse(@NonNull HttpURLConnection httpConn, @NonNull com.daldato.library.network.NetworkRequest request, @NonNull DownloadListener callback) throws IOException {
        int resCode = httpConn.getResponseCode();
        this.cache.putLong("tln", httpConn.getLastModified());

        switch (resCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:
                return request.destFile != null ? handleFile(httpConn, request, callback, resCode)
                        : handleBody(httpConn, request, callback);
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return 7;
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
                return handleRedirect(httpConn, request);
            case 416:
                return restart();
            case HttpURLConnection.HTTP_PRECON_FAILED:
                // The file changed on the server since the part we hold was written.
                if (TextUtils.isEmpty(this.cache.getString("het"))) {
                    return 9;
                }
                return restart();
            default:
                return 9;
        }
    }

    /**
     * Drops the part written so far and its ETag; the retry gets the whole file.
     */
    public final int restart() {
        this.cache.putString("het", "");
        if (this.request.destFile != null) {
            IoUtils.deleteQuietly(tempFile());
        }
        return 7;
    }

    public final int handleBody(@NonNull HttpURLConnection httpConn, @NonNull com.daldato.library.network.NetworkRequest request, @NonNull DownloadListener callback) {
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
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                inputStream = new InflaterInputStream(inputStream);
            }
            result = StreamUtils.readFully(inputStream);
        } catch (IOException e) {
            return 7;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        if (stopped) {
            return STOPPED;
        }
        request.resultCode = HttpURLConnection.HTTP_OK;
        callback.onComplete(this.context, request, result);
        this.cache.removeByPrefix(CacheKeys.forUrl(request.url));
        return 1;
    }

    public final int handleFile(@NonNull HttpURLConnection httpConn, @NonNull com.daldato.library.network.NetworkRequest request, @NonNull DownloadListener callback, int resCode) {
        // A 200 answers a Range request with the whole file: start over.
        boolean append = resCode == HttpURLConnection.HTTP_PARTIAL && this.resumeOffset > 0;
        long offset = append ? this.resumeOffset : 0;
        String etag = httpConn.getHeaderField("ETag");
        if (TextUtils.isEmpty(etag)) {
            etag = httpConn.getHeaderField("Custom-ETag");
        }
        this.cache.putString("het", etag != null ? etag : "");
        long length = httpConn.getContentLength();
        if (length >= 0) {
            this.cache.putString("hcl", String.valueOf(offset + length));
            request.expectedSize = offset + length;
        }

        File temp = tempFile();
        File parent = temp.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        callback.onStart(this.context, request, offset);
        InputStream in = null;
        OutputStream out = null;
        long current = offset;
        try {
            in = httpConn.getInputStream();
            out = new FileOutputStream(temp, append);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                callback.onProgress(this.context, request, current);
                if (stopped) {
                    return STOPPED;
                }
            }
            out.flush();
        } catch (IOException e) {
            // What was written stays; the retry resumes from there.
            return 7;
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
        if (request.expectedSize > 0 && current < request.expectedSize) {
            return 7;
        }

        IoUtils.deleteQuietly(request.destFile);
        if (!temp.renameTo(request.destFile)) {
            return 9;
        }
        request.resultCode = HttpURLConnection.HTTP_OK;
        this.cache.removeByPrefix(CacheKeys.forUrl(request.url));
        callback.onComplete(this.context, request, null);
        return 1;
    }

    public final int handleRedirect(@NonNull HttpURLConnection httpConn, @NonNull com.daldato.library.network.NetworkRequest request) {
        int redirectCount = this.cache.getInt("rc", 5);
        if (redirectCount >= 5) {
            return 8;
        }
        String location = httpConn.getHeaderField("Location");
        if (location == null) {
            return 7;
        }
        try {
            request.redirectUrl = new java.net.URI(request.url).resolve(new java.net.URI(location)).toString();
        } catch (java.net.URISyntaxException e) {
            request.redirectUrl = null;
            return 9;
        }
        this.cache.putInt("rc", redirectCount + 1);
        return 7;
    }
}
