/*
 * Fetches an image over HTTP on a background thread pool and decodes it into a Bitmap. The Bitmap
 * is then either saved under a time-stamped .png name in an external-storage folder or handed to
 * the caller. Both download methods share the same connection setup, timeouts and cleanup, and
 * report results only through their callback interfaces. Those callbacks run on the worker thread,
 * not the caller's. getOutputFoler and getOutputScreenImageName supply the target directory and
 * file name for the save path.
 */
package com.baidu.gamebox.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.base.ImageDownloader;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage {
    public static final String TAG = "DownloadImage";

    public interface DownloadCallback {
        void onDownloadSuccess();
        void onDownloadFailed();
    }
    /**
     * Returns at once. A null or empty url, an undecodable stream, or any exception during fetch,
     * decode or save ends in onDownloadFailed.
     */
    public static void download(final Context context, final String url, final  DownloadCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                if (url == null || "".equals(url)) {
                    callback.onDownloadFailed();
                    return;
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL u = new URL(url);
                    conn = NetworkUtils.fetchUrlConnection(u);
                    // Connect and read timeouts are both 10000 ms, so a stalled server fails the
                    // task after that long instead of holding the pool thread.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.connect();
                    is = conn.getInputStream();
                    // The server's Last-Modified value, 0 when the header is absent, is passed
                    // along to the save step.
                    long lastModify = conn.getLastModified();
                    if (is != null) {
                        Bitmap bitmap = BitmapFactory
                                .decodeStream(new ImageDownloader.FlushedInputStream(is));
                        // A null result means the bytes did not decode as an image, and this
                        // counts as failure.
                        if (bitmap != null) {
                            PicUtil.saveMyBitmap(getOutputFoler(context), getOutputScreenImageName(context), bitmap, lastModify);
                            // Success is reported only after the save call returns without
                            // throwing; an exception from the save reaches the catch and reports
                            // failure instead.
                            callback.onDownloadSuccess();
                        } else {
                            callback.onDownloadFailed();
                        }
                    } else {
                        callback.onDownloadFailed();
                    }
                } catch (Exception e) {
                    LogHelper.w(TAG, "Some bad things happened!" + url, e);
                    callback.onDownloadFailed();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            LogHelper.w(TAG, "Unexpected exeption!", e);
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
    public interface DownloadBitmapCallback {
        void onBitmapSuccess(Bitmap bitmap);
        void onBitmapFailed();
    }

    /**
     * Same fetch and decode as download, but without saving. The decoded Bitmap goes to
     * onBitmapSuccess on the worker thread, so any UI work must be posted to the main thread.
     */
    public static void downloadBitmap(final String url, final DownloadBitmapCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                if (url == null || "".equals(url)) {
                    callback.onBitmapFailed();
                    return;
                }
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL u = new URL(url);
                    conn = NetworkUtils.fetchUrlConnection(u);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.connect();
                    is = conn.getInputStream();
                    if (is != null) {
                        Bitmap bitmap = BitmapFactory
                                .decodeStream(new ImageDownloader.FlushedInputStream(is));
                        if (bitmap != null) {
                            callback.onBitmapSuccess(bitmap);
                        } else {
                            callback.onBitmapFailed();
                        }
                    } else {
                        callback.onBitmapFailed();
                    }
                } catch (Exception e) {
                    LogHelper.w(TAG, "Some bad things happened!" + url, e);
                    callback.onBitmapFailed();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            LogHelper.w(TAG, "Unexpected exeption!", e);
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    public static String getOutputFoler(Context context) {
        File pic = new File(Environment.getExternalStorageDirectory().getPath(),
                context.getString(R.string.gb_picture_title));
        // Creates the folder and any missing parents when absent. The returned path ends with a
        // separator, so a file name can be appended directly.
        if (!pic.exists() || !pic.isDirectory()) {
            pic.mkdirs();
        }
        return pic.getAbsolutePath() + File.separator;
    }

    public static String getOutputScreenImageName(Context context) {
        // The name is the picture-title string, a dash, the current epoch milliseconds and ".png";
        // for a title "Shot" at 12345 ms it is "Shot-12345.png".
        return context.getString(R.string.gb_picture_title) + "-" + System.currentTimeMillis() + ".png";
    }
}
