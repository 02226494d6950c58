// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): its HTTP client: a
// GET of the package server on a background thread, its answer handed to the response callback.
package com.baidu.swan.pms.network;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PMSHttp {

    public void buildGetRequest(final String url, final Map<String, String> params,
                                final Map<String, String> headers, final PMSResponseCallback<?> callback) {
        new Thread(() -> {
            try {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        builder.appendQueryParameter(param.getKey(), param.getValue());
                    }
                }
                callback.onSuccess(get(builder.build().toString(), headers));
            } catch (IOException | RuntimeException e) {
                callback.onFail(e instanceof IOException ? e : new IOException(e));
            }
        }, "pms-http").start();
    }

    private static String get(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
