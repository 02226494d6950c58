/*
 * All three public data calls synchronize on the object, so updateScreenInfo and stopPlayVideo
 * cannot release the codec while putVideoData is feeding it. Releasing only nulls the codec, and
 * the next putVideoData builds a new one at the current size. A failure sets mFailed, and after
 * that all data is ignored.
 */
package com.brivitor.playsdk;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.brivitor.playsdk.util.Utils;

import java.nio.ByteBuffer;

/**
 * Decodes the device's H.264 stream into the play surface. The decoder starts with the first
 * data, at the size the stream last announced; a failing decoder is reported once, on the
 * handler's thread, to the DecodingAbnormalListener.
 */
public class VideoPlayerHandler {
    public static final String MIME = "video/avc";
    /**
     * The code the listener receives: 1 when creating, configuring or starting the decoder fails,
     * 2 when feeding or draining it throws.
     */
    public static final int ERROR_CREATE = 1;
    public static final int ERROR_DECODE = 2;

    private final Surface mSurface;
    private final Handler mHandler;
    private DecodingAbnormalListener mListener;
    private MediaCodec mCodec;
    /**
     * The size used when data arrives before any updateScreenInfo.
     */
    private int mWidth = 720;
    private int mHeight = 1280;
    /**
     * Stays true once set: after one failure no codec is created again.
     */
    private boolean mFailed;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();

    public VideoPlayerHandler(Surface surface, Handler handler) {
        mSurface = surface;
        mHandler = handler;
    }

    public void setDecodingAbnormalListener(DecodingAbnormalListener listener) {
        mListener = listener;
    }

    /**
     * The stream's size: a portrait stream sets the video orientation to 1. A new size restarts
     * the decoder with the next data.
     */
    public synchronized void updateScreenInfo(int width, int height) {
        // Set even when the size is invalid or unchanged. For example, 1080x1920 gives 1 and
        // 1920x1080 gives 0.
        Utils.setVideoOrientation(height > width ? 1 : 0);
        // A zero or negative size is ignored, and the same size keeps the running codec. For
        // example, going from 720x1280 to 1280x720 releases the codec, and the next data
        // configures it at 1280x720.
        if (width > 0 && height > 0 && (width != mWidth || height != mHeight)) {
            mWidth = width;
            mHeight = height;
            releaseCodec();
        }
    }

    public synchronized void putVideoData(ByteBuffer data, int length) {
        if (mFailed) {
            return;
        }
        try {
            if (mCodec == null) {
                mCodec = MediaCodec.createDecoderByType(MIME);
                mCodec.configure(MediaFormat.createVideoFormat(MIME, mWidth, mHeight), mSurface, null, 0);
                mCodec.start();
            }
        } catch (Exception e) {
            fail(ERROR_CREATE);
            return;
        }
        try {
            // Waits up to 10 ms (10000 µs). With no free input buffer, this chunk is not queued.
            int index = mCodec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer input = mCodec.getInputBuffer(index);
                // Duplicating leaves the caller's position and limit untouched. The limit is
                // clipped to length bytes: with position 0 and limit 5000, length 3000 copies 3000
                // bytes and length 8000 copies 5000. A frame larger than the input buffer throws
                // and counts as a decode failure.
                ByteBuffer frame = data.duplicate();
                frame.limit(Math.min(frame.position() + length, frame.limit()));
                int size = frame.remaining();
                input.clear();
                input.put(frame);
                // The presentation time is taken in microseconds from the current clock.
                mCodec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000, 0);
            }
            int out;
            // A timeout of 0 drains only frames that are already ready, and true renders each one
            // to the surface. Any negative status ends the loop.
            while ((out = mCodec.dequeueOutputBuffer(mInfo, 0)) >= 0) {
                mCodec.releaseOutputBuffer(out, true);
            }
        } catch (Exception e) {
            fail(ERROR_DECODE);
        }
    }

    public synchronized void stopPlayVideo() {
        releaseCodec();
    }

    /**
     * stop can throw in some codec states. It is ignored so release still runs.
     */
    private void releaseCodec() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception ignored) {
            }
            mCodec.release();
            mCodec = null;
        }
    }

    private void fail(final int errcode) {
        mFailed = true;
        releaseCodec();
        Rlog.w("video decoder failed: " + errcode);
        // Copied so the posted runnable calls the listener that was set at failure time. Without a
        // listener or a handler, nothing is reported.
        final DecodingAbnormalListener listener = mListener;
        if (listener != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.decoderAbnormal(errcode);
                }
            });
        }
    }
}
