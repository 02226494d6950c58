// Stand-in for the app's file servers (downloads and uploads of the download library), part of the
// app's server replacement AppServer. Data: files/<name>, the files it serves.
package com.baidu.yunapp.wk.devserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <ul>
 * <li>GET files/{name}: the file, with an ETag; "Range: bytes=N-" or "bytes=N-M" gets 206 with
 * that part (416 past the end), and an If-Match that is not the file's ETag gets 412</li>
 * <li>POST upload/{name}: takes the body as an upload of that name</li>
 * </ul>
 */
public final class FilesPart implements AppServer.Part {

    /**
     * A request for a file, as the server saw it.
     */
    public static final class Get {
        public final String name;
        /** The Range header, null when none was sent. */
        public final String range;
        public final String ifMatch;

        Get(String name, String range, String ifMatch) {
            this.name = name;
            this.range = range;
            this.ifMatch = ifMatch;
        }
    }

    /**
     * An upload the server took.
     */
    public static final class Upload {
        public final String name;
        public final String query;
        public final byte[] body;

        Upload(String name, String query, byte[] body) {
            this.name = name;
            this.query = query;
            this.body = body;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final AppServer mServer;
    private final List<Get> mGets = Collections.synchronizedList(new ArrayList<>());
    private final List<Upload> mUploads = Collections.synchronizedList(new ArrayList<>());

    private volatile int mChunk;
    private volatile long mPauseMillis;

    FilesPart(AppServer server) {
        mServer = server;
    }

    /**
     * Serves files as a slow network would: chunk bytes, then a pause of pauseMillis, and so on
     * (chunk 0: all at once).
     */
    public void slow(int chunk, long pauseMillis) {
        mChunk = chunk;
        mPauseMillis = pauseMillis;
    }

    /**
     * The file requests so far, oldest first.
     */
    public List<Get> gets() {
        return new ArrayList<>(mGets);
    }

    /**
     * The uploads taken so far, oldest first.
     */
    public List<Upload> uploads() {
        return new ArrayList<>(mUploads);
    }

    /**
     * The served file of that name.
     */
    public File file(String name) {
        return new File(new File(mServer.dataDir(), "files"), name);
    }

    @Override
    public boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.startsWith("/files/") && "GET".equals(exchange.getRequestMethod())) {
            get(exchange, path.substring("/files/".length()));
            return true;
        }
        if (path.startsWith("/upload/") && "POST".equals(exchange.getRequestMethod())) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            mUploads.add(new Upload(path.substring("/upload/".length()),
                    exchange.getRequestURI().getRawQuery(), body));
            AppServer.send(exchange, 200, "{\"code\":0}");
            return true;
        }
        return false;
    }

    private void get(HttpExchange exchange, String name) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
        mGets.add(new Get(name, range, ifMatch));
        File file = file(name);
        if (name.contains("..") || !file.isFile()) {
            AppServer.send(exchange, 404, null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String etag = "\"" + data.length + "-" + file.lastModified() + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ifMatch != null && !ifMatch.equals(etag)) {
            AppServer.send(exchange, 412, null);
            return;
        }
        int from = 0;
        int to = data.length - 1;
        int code = 200;
        Matcher matcher = range != null ? RANGE.matcher(range.trim()) : null;
        if (matcher != null && matcher.matches()) {
            long start = Long.parseLong(matcher.group(1));
            if (start >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                AppServer.send(exchange, 416, null);
                return;
            }
            from = (int) start;
            if (!matcher.group(2).isEmpty()) {
                to = (int) Math.min(Long.parseLong(matcher.group(2)), data.length - 1);
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(code, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            int chunk = mChunk > 0 ? mChunk : to - from + 1;
            for (int at = from; at <= to; at += chunk) {
                out.write(data, at, Math.min(chunk, to - at + 1));
                out.flush();
                if (mChunk > 0 && at + chunk <= to) {
                    try {
                        Thread.sleep(mPauseMillis);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }
}
