/*
 * Each start() runs one background thread that connects to every remote in list order for mTimes
 * rounds, and hands each result, then the whole list, to a main-looper Handler, so every Callback
 * method runs on the main thread. The main thread and the worker share only the volatile mRunning
 * and mStopped flags. mStopped is never set back to false, so after stop() a later start() posts
 * onStart but the worker pings nothing and the finish call is dropped.
 */
package com.baidu.yunapp.wk.module.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.gamebox.common.utils.LogHelper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Measures the delay to the queue's nodes before joining: each node ("host:port") is reached by
 * TCP connect, a number of times, on a worker thread; the callback hears the start, each result and
 * the end on the main thread.
 */
public class PingLooper {
    public static final String TAG = "PingLooper";

    /** A node to ping. */
    public static class Remote {
        public final String host;
        public final int port;

        public Remote(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }

    /** One ping: the node and the connect time in ms, -1 when it failed. */
    public static class PingResult {
        public final Remote remote;
        public final long delay;

        public PingResult(Remote remote, long delay) {
            this.remote = remote;
            this.delay = delay;
        }
    }

    public interface Callback {
        void onStart();

        void onPing(PingResult result);

        void onFinish(List<? extends PingResult> results);
    }

    private final List<Remote> mRemotes;
    private final int mTimes;
    /**
     * Connect timeout in milliseconds, handed to Socket.connect as an int; a value of 0 makes the
     * connect wait without limit.
     */
    private final long mTimeout;
    private final Callback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are written on the main thread and read on the worker thread, so they are
     * volatile.
     */
    private volatile boolean mRunning;
    private volatile boolean mStopped;

    public PingLooper(List<Remote> remotes, int times, long timeout, Callback callback) {
        mRemotes = remotes;
        mTimes = times;
        mTimeout = timeout;
        mCallback = callback;
    }

    /**
     * @return the nodes of a list "host:port,host:port"; entries without a valid port are left out
     */
    public static List<Remote> parseRemotes(String remotes) {
        List<Remote> list = new ArrayList<>();
        if (remotes == null) {
            return list;
        }
        for (String entry : remotes.split(",")) {
            // Trimming makes " a.com:80" parse; the last colon splits host from port. With
            // "a.com:80, b:x,:9", "a.com:80" gives Remote("a.com", 80), "b:x" fails parseInt and
            // is logged and skipped, and ":9" (colon at 0, no host) is skipped; null or "" gives
            // an empty list.
            int colon = entry.trim().lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            try {
                list.add(new Remote(entry.trim().substring(0, colon), Integer.parseInt(entry.trim().substring(colon + 1))));
            } catch (NumberFormatException e) {
                LogHelper.w(TAG, "parseRemotes() bad entry " + entry, e);
            }
        }
        return list;
    }

    /**
     * @return the mean delay of the pings that answered, 0 when none did
     */
    public static int calculateAveragePing(List<PingResult> results) {
        if (results == null) {
            return 0;
        }
        long sum = 0;
        int count = 0;
        for (PingResult result : results) {
            if (result.delay >= 0) {
                sum += result.delay;
                count++;
            }
        }
        // Failed pings (-1) are left out. Delays 30, -1, 50 give sum 80 and count 2, so the mean
        // is 40; integer division truncates.
        return count > 0 ? (int) (sum / count) : 0;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void start() {
        // Guards against a second worker while mRunning is true; mRunning stays true until the
        // finish message has run on the main thread.
        if (mRunning) {
            return;
        }
        mRunning = true;
        // Posted before the thread starts, so onStart sits ahead of every onPing in the main
        // queue.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PingResult> results = new ArrayList<>();
                // Rounds are the outer loop. Two remotes A and B with mTimes 3 give A, B, A, B, A,
                // B, at most mTimes × remotes results.
                for (int i = 0; i < mTimes && !mStopped; i++) {
                    for (Remote remote : mRemotes) {
                        if (mStopped) {
                            break;
                        }
                        final PingResult result = new PingResult(remote, connect(remote));
                        results.add(result);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again at delivery, since stop() may come between the
                                // post and its run.
                                if (!mStopped) {
                                    mCallback.onPing(result);
                                }
                            }
                        });
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRunning = false;
                        if (!mStopped) {
                            // The worker adds nothing after posting this, so the read-only view
                            // passed to onFinish is complete.
                            mCallback.onFinish(Collections.unmodifiableList(results));
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Stops pinging; the callback hears nothing more.
     */
    public void stop() {
        // A connect already in progress is not interrupted; the worker finishes it, up to
        // mTimeout, then leaves its loops.
        mStopped = true;
        mRunning = false;
    }

    private long connect(Remote remote) {
        long start = SystemClock.elapsedRealtime();
        try (Socket socket = new Socket()) {
            // The InetSocketAddress(String, int) constructor resolves the host name, so the
            // measured delay includes the DNS lookup.
            socket.connect(new InetSocketAddress(remote.host, remote.port), (int) mTimeout);
            return SystemClock.elapsedRealtime() - start;
        } catch (Exception e) {
            return -1;
        }
    }
}
