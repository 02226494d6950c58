/*
 * A load first looks up the memory cache under a key of address and shape; on a miss it fetches,
 * decodes and shapes the image on a shared pool of three threads and posts it to the main thread.
 * The view's tag holds its latest key, and a result is set only while the tag still matches, so a
 * reused view never shows a stale image. Failures are not cached.
 */
package com.baidu.gamebox.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.baidu.gamebox.common.utils.LogHelper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network into ImageViews, off the main thread, with a memory cache. A view
 * that was given another address meanwhile keeps that one's image. ImageInfo asks for a size and
 * rounded corners.
 */
public class ImageDownloader {
    public static final String TAG = "ImageDownloader";

    /**
     * Static, so every instance shares these three threads and the cache below.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    /**
     * The limit counts bytes, because sizeOf returns each bitmap's byte count: 8 MiB holds about
     * eight 512x512 ARGB bitmaps of 1 MiB each.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * How to show an image: corner radius and size in pixels (0 keeps the image's own).
     */
    public static class ImageInfo {
        public int radius;
        public int width;
        public int height;

        public ImageInfo(int radius, int width, int height) {
            this.radius = radius;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * An input stream whose skip goes on to the end of the stream, as BitmapFactory needs over a
     * slow connection.
     */
    public static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            // in.skip may return 0 before the end; one read then tells the end (stop short) from a
            // stall (count the byte and go on). Asking for 10 when skip gives 4, then 0 at the
            // end, returns 4.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    if (read() < 0) {
                        break;
                    }
                    bytesSkipped = 1;
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    public ImageDownloader(Context context) {
    }

    public void download(String url, ImageView imageView) {
        download(url, imageView, null);
    }

    public void download(final String url, final ImageView imageView, final ImageInfo info) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // Shaped and plain loads of one address are cached apart: radius 8, width 100, height 0
        // gives the key url + "#8x100x0".
        final String key = info == null ? url : url + "#" + info.radius + "x" + info.width + "x" + info.height;
        // Set before any return, so this request replaces any earlier one still loading for the
        // view.
        imageView.setTag(key);
        Bitmap cached = sCache.get(key);
        // A hit is set at once; on a miss the view keeps its current image until the load ends.
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = shape(fetch(url), info);
                if (bitmap == null) {
                    return;
                }
                sCache.put(key, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any final status other than 200 yields null without reading the body; timeouts of 10
            // s each bound the connect and the read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = new FlushedInputStream(connection.getInputStream())) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "fetch() " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap shape(Bitmap source, ImageInfo info) {
        if (source == null || info == null) {
            return source;
        }
        // A zero or negative size keeps the image's own, and the aspect ratio is not kept: a
        // 200x150 image with width 100, height 0 becomes 100x150.
        int width = info.width > 0 ? info.width : source.getWidth();
        int height = info.height > 0 ? info.height : source.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (info.radius <= 0) {
            return scaled;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLAMP shader paints the scaled bitmap one to one, and the rounded rectangle cuts off
        // its corners.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), info.radius, info.radius, paint);
        return output;
    }
}
