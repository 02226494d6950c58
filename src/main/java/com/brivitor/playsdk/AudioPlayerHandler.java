/*
 * prepare creates and starts a streaming AudioTrack, onPlaying writes each PCM chunk to it, and
 * release stops and frees it. If prepare fails the track stays null, and onPlaying then drops all
 * data.
 */
package com.brivitor.playsdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the device's sound: 16-bit stereo PCM at 44.1 kHz.
 */
public class AudioPlayerHandler {
    public static final int SAMPLE_RATE = 44100;

    private AudioTrack mTrack;

    public void prepare() {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
            mTrack.play();
        } catch (Exception e) {
            Rlog.w("audio track failed: " + e);
            if (mTrack != null) {
                mTrack.release();
            }
            mTrack = null;
        }
    }

    public void onPlaying(byte[] data) {
        if (mTrack != null) {
            // In stream mode this write blocks until the chunk is queued.
            mTrack.write(data, 0, data.length);
        }
    }

    public void release() {
        if (mTrack != null) {
            try {
                mTrack.stop();
            } catch (Exception ignored) {
            }
            mTrack.release();
            mTrack = null;
        }
    }
}
