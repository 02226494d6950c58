/*
 * Captures 16-bit mono PCM at 16 kHz on a thread of its own and passes each chunk it reads to
 * BriviTorSDKManager.sendAudio as media type 1. start and stop only change the running flag and
 * the thread reference while holding the lock. The worker polls both and leaves its loop when
 * either no longer matches it, then stops and releases the recorder. A failed setup or a read
 * error clears the state through onThreadExit, so a later start can begin again.
 */
package com.baidu.gamebox.module.hardware.sampler;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;

/**
 * Records the phone's microphone (16-bit mono PCM at 16 kHz) and sends it to the cloud device.
 */
public class MicSampler {
    public static final String TAG = "MicSampler";
    public static final int SAMPLE_RATE = 16000;
    public static final int MEDIA_TYPE_AUDIO = 1;

    private final Context mContext;
    /**
     * volatile so the worker's loop sees the writes from stop without taking the lock.
     */
    private volatile boolean mRunning;
    private volatile Thread mThread;

    public MicSampler(Context context) {
        mContext = context;
    }

    public String[] getRequestPermission() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    public synchronized void start() {
        // A second start while running is ignored, so only one worker records at a time.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The buffer is the platform minimum but at least 2048 bytes. getMinBufferSize
                // returns a negative error code for unsupported settings, and max turns that into
                // 2048.
                int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), 2048);
                AudioRecord record = null;
                try {
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                    record.startRecording();
                } catch (Exception e) {
                    LogHelper.e(TAG, "start() failed", e);
                    if (record != null) {
                        record.release();
                    }
                    // Clears the state only if this thread is still the current worker, so a
                    // failing old worker cannot cancel a newer start.
                    onThreadExit(Thread.currentThread());
                    return;
                }
                byte[] buffer = new byte[size];
                // Because the thread identity is checked as well, a stop followed by a start still
                // ends the old worker, even though mRunning is true again.
                while (mRunning && mThread == Thread.currentThread()) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        // Copies only the bytes read, because buffer is reused. Example: a read of
                        // 640 bytes out of 2048 sends a 640-byte array.
                        byte[] data = new byte[read];
                        System.arraycopy(buffer, 0, data, 0, read);
                        BriviTorSDKManager.sendAudio(MEDIA_TYPE_AUDIO, data);
                    } else if (read < 0) {
                        // A negative result is an AudioRecord error code and ends the worker. A
                        // read of zero just loops again.
                        onThreadExit(Thread.currentThread());
                        break;
                    }
                }
                // Reached after a stop or an error. The recorder is stopped and released on this
                // worker thread.
                record.stop();
                record.release();
            }
        }, "mic-sampler");
        mThread.start();
    }

    public synchronized void stop() {
        mRunning = false;
        // Does not wait for the worker; the worker notices on its next loop check, after the
        // current read.
        mThread = null;
    }

    private synchronized void onThreadExit(Thread thread) {
        if (mThread == thread) {
            mRunning = false;
            mThread = null;
        }
    }
}
