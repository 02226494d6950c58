/*
 * Instances hold no state. The host, dc and sc are static, shared by every request, and read when
 * a request runs rather than when it is queued. Both requests go to one single-thread executor, so
 * they run one at a time in the order submitted. Each listener is called on that thread, so a
 * caller that touches UI must switch threads itself. Any exception becomes a failure with code -1;
 * a non-200 status is passed on as the code.
 */
package com.brivitor.playsdk.api;

import android.text.TextUtils;

import com.brivitor.playsdk.Rlog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's requests to the cloud server: the native-library check and its download. Each runs
 * on the SDK's own thread and answers its listener there.
 * <p>
 * A check is signed: the secret "s" leaves the parameters, the others (with the channel, "dc" and
 * "sc") go sorted into the query, and "sign" is the MD5 of that query followed by the secret. The
 * system property {@value #PROP_HOST}, when set, takes the place of the host the app gives (a
 * setting that points the SDK at a server on this machine).
 */
public class NetworkRequest {
    public static final String PROP_HOST = "brivitor.host";
    public static final String PATH_CHECK_LIB = "/sdk/checkLib";

    /**
     * One worker thread, so a long download delays a check queued after it.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private static String sHostUrl;
    private static String sDc;
    private static String sSc;

    public interface ResultListener {
        void requestFailed(int errorCode, String msg);

        void requestSuccess(String response);
    }

    public interface DownloadListener {
        void downloadError(int errorCode, String errorMsg);

        void downloadSuccess(String path);
    }

    public static NetworkRequest newInstance() {
        return new NetworkRequest();
    }

    public static void setHostUrl(String hostUrl) {
        sHostUrl = hostUrl;
    }

    public static void setDc(String dc) {
        sDc = dc;
    }

    public static void setSc(String sc) {
        sSc = sc;
    }

    public static String getHostUrl() {
        // Read on each request, so a change to the property applies to the next call.
        String host = System.getProperty(PROP_HOST);
        return TextUtils.isEmpty(host) ? sHostUrl : host;
    }

    public void checkLib(final TreeMap<String, String> params, final ResultListener listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String url = getHostUrl() + PATH_CHECK_LIB + "?" + signedQuery(params);
                    connection = open(url);
                    int code = connection.getResponseCode();
                    // Any status other than 200 is reported with that status as the error code,
                    // and the body is not read.
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.requestFailed(code, "http " + code);
                        return;
                    }
                    listener.requestSuccess(readText(connection.getInputStream()));
                } catch (Exception e) {
                    Rlog.w("checkLib() " + e);
                    listener.requestFailed(-1, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public void downloadLib(final String url, final String path, final DownloadListener listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                File file = new File(path);
                try {
                    connection = open(url);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.downloadError(code, "http " + code);
                        return;
                    }
                    // For a path with no parent directory this throws; a directory that cannot be
                    // created fails on opening the file. Both end in the catch with code -1.
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        // try-with-resources closes both streams before downloadSuccess is called,
                        // so the file is complete when the listener sees it.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    listener.downloadSuccess(path);
                } catch (Exception e) {
                    // Removes a partly written file on any failure after the connection opened.
                    file.delete();
                    listener.downloadError(-1, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The query of the parameters without the secret "s", with the channel and the signature.
     */
    static String signedQuery(Map<String, String> params) throws Exception {
        // A copy, so the caller's map keeps "s". TreeMap orders keys as Strings, which puts "dc"
        // and "sc" in their sorted places.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String secret = sorted.remove("s");
        // A "dc" or "sc" passed in params is replaced when the static value is set.
        if (sDc != null) {
            sorted.put("dc", sDc);
        }
        if (sSc != null) {
            sorted.put("sc", sSc);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Only values are URL-encoded (UTF-8), and a null value becomes empty. The signature
            // covers this encoded text.
            query.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // Example: params a=1, b=2, s=k with no dc or sc give the query "a=1&b=2" and a sign equal
        // to the MD5 of "a=1&b=2k".
        String sign = md5(query + (secret == null ? "" : secret));
        return query + "&sign=" + sign;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two lowercase hex digits, so the 16-byte MD5 gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 20 s between reads. A timeout throws and is reported with code -1.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        return connection;
    }

    private static String readText(InputStream in) throws Exception {
        // The stream is closed once it is read, including when reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
