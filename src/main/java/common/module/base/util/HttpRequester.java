/*
 * Opens one connection per call through NetworkUtils and applies the config's timeouts, TLS
 * factory and headers in open. It then either GETs or POSTs and reads the body in readResponse.
 * The config is output as well as input: readResponse writes responseCode and the named response
 * headers back into it, so reusing one config overwrites the previous request's results.
 * Requesters are cached one per environment in a static map. Every request disconnects in a
 * finally block, even when writing or reading throws.
 */
package common.module.base.util;

import android.content.Context;

import com.daldato.optimizer.utils.HttpUtils;
import com.daldato.optimizer.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends HTTP requests over HttpURLConnection (through the mobile proxy where NetworkUtils finds
 * one) and returns the response body as text. The request's HttpRequestConfig gives the timeouts,
 * headers, body encoding and TLS context, and receives the response code and the response headers
 * it names.
 */
public class HttpRequester {

    /**
     * Keyed by environment, with the null key included since HashMap accepts it; all access goes
     * through the synchronized getInstance.
     */
    private static final Map<HttpEnvironment, HttpRequester> sInstances = new HashMap<>();

    private final HttpEnvironment mEnvironment;

    private HttpRequester(HttpEnvironment environment) {
        mEnvironment = environment;
    }

    /**
     * The requester of the environment; null gives the default one.
     */
    public static synchronized HttpRequester getInstance(HttpEnvironment environment) {
        HttpRequester requester = sInstances.get(environment);
        // The requester is created on the first call for that environment; the lock makes two
        // threads asking at once get the same object.
        if (requester == null) {
            requester = new HttpRequester(environment);
            sInstances.put(environment, requester);
        }
        return requester;
    }

    /**
     * GETs the URL as it is (already signed by the caller).
     */
    public String request(Context context, String url, HttpUtils.HttpRequestConfig config) throws IOException {
        HttpURLConnection conn = open(context, url, config);
        try {
            return readResponse(conn, config);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs the bytes to the URL; with config.gzipRequestBody they are sent gzip-compressed.
     */
    public String post(Context context, String url, byte[] body, HttpUtils.HttpRequestConfig config) throws IOException {
        HttpURLConnection conn = open(context, url, config);
        try {
            byte[] content = body;
            // The whole body is compressed in memory first, so the compressed length is known for
            // the fixed-length mode below. Closing the gzip stream writes its trailer, so
            // toByteArray must come after close.
            if (config.gzipRequestBody) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(buffer);
                gzip.write(body);
                gzip.close();
                content = buffer.toByteArray();
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // This sets Content-Length to content.length and streams without buffering; it has to
            // be called before getOutputStream.
            conn.setFixedLengthStreamingMode(content.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(content);
            } finally {
                out.close();
            }
            return readResponse(conn, config);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(Context context, String url, HttpUtils.HttpRequestConfig config) throws IOException {
        HttpURLConnection conn = NetworkUtils.openHttpURLConnection(context, url);
        // The connect timeout is always applied, so 0 means no limit and a negative value makes
        // HttpURLConnection throw IllegalArgumentException.
        conn.setConnectTimeout(config.connectTimeout);
        // A read timeout of zero or less leaves the connection's default, which for
        // HttpURLConnection is no limit.
        if (config.readTimeout > 0) {
            conn.setReadTimeout(config.readTimeout);
        }
        // The TLS context replaces the socket factory only on HTTPS connections; a plain http URL
        // ignores it.
        if (config.sslContext != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(config.sslContext.getSocketFactory());
        }
        if (config.requestHeaders != null) {
            for (Map.Entry<String, String> header : config.requestHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * A 2xx response gives its body. Any other code throws RequestFailedException with that code,
     * unless config.tryErrorStream is set and the server sent an error body: that body is
     * returned then.
     */
    private String readResponse(HttpURLConnection conn, HttpUtils.HttpRequestConfig config) throws IOException {
        int code = conn.getResponseCode();
        // The code and headers are stored before any throw, so a caller catching
        // RequestFailedException can still read them from config.
        config.responseCode = code;
        copyResponseHeaders(conn, config);

        InputStream in;
        if (code >= 200 && code < 300) {
            in = conn.getInputStream();
        } else {
            in = config.tryErrorStream ? conn.getErrorStream() : null;
            // getErrorStream gives null when the server sent no body. For example, a 404 with an
            // empty body throws with statusCode 404 even when tryErrorStream is set.
            if (in == null) {
                HttpUtils.RequestFailedException e = new HttpUtils.RequestFailedException();
                e.statusCode = code;
                throw e;
            }
        }
        // The body is decompressed only when the server marked it gzip in Content-Encoding.
        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // The bytes are decoded with config.encoding; an unknown charset name throws
            // UnsupportedEncodingException, which is an IOException.
            return buffer.toString(config.encoding);
        } finally {
            in.close();
        }
    }

    private void copyResponseHeaders(HttpURLConnection conn, HttpUtils.HttpRequestConfig config) {
        if (config.responseHeaderNames == null) {
            return;
        }
        // The map is created on demand and only added to, never cleared, so entries left from an
        // earlier request on the same config stay unless they are overwritten.
        if (config.responseHeaders == null) {
            config.responseHeaders = new HashMap<>();
        }
        Map<String, List<String>> fields = conn.getHeaderFields();
        for (String name : config.responseHeaderNames) {
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                // Names are matched case-insensitively and stored under the caller's spelling,
                // with the values copied into a new list. The status line's null key never
                // matches.
                if (name.equalsIgnoreCase(field.getKey())) {
                    config.responseHeaders.put(name, new ArrayList<>(field.getValue()));
                }
            }
        }
    }
}
