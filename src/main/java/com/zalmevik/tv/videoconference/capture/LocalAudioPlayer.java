/*
 * Plays PCM buffers through a streaming AudioTrack, doing every write on its own HandlerThread so
 * the caller never blocks on the audio device. The constructor starts the thread and the track,
 * feed queues writes in call order, and release frees both. If setup throws, the fields may stay
 * null and feed then does nothing.
 */
package com.zalmevik.tv.videoconference.capture;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalmevik.conference.engine.utils.LogUtil;

class LocalAudioPlayer {
    private static final String TAG = "LocalAudioPlayer";
    private AudioTrack mAudioTracker;
    private Handler mPlayHandler;


    public LocalAudioPlayer(int sampleRate, int channelConfig, int audioFormat) {
        LogUtil.i(TAG, "init config:", sampleRate, " ", channelConfig, " ", audioFormat);
        try {
            if (mPlayHandler == null) {
                final HandlerThread playThread = new HandlerThread("estream_audio_play");
                playThread.start();
                mPlayHandler = new Handler(playThread.getLooper());
            }

            if (mAudioTracker == null) {
                // The minimum buffer size for these settings keeps the track's buffer small;
                // MODE_STREAM lets data be written in pieces as it arrives.
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                mAudioTracker = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
                mAudioTracker.play();
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "ensureAudioTrack error:", t);
        }
    }

    public void feed(byte[] buf, int len, Runnable callback) {
        // Zero or negative lengths are dropped, and their callback is not run.
        if (0 < len && mPlayHandler != null && mAudioTracker != null) {
            mPlayHandler.post(() -> {
                try {
                    mAudioTracker.write(buf, 0, len);
                    LogUtil.i(TAG, "feed write");
                } catch (Exception e) {
                    LogUtil.e(TAG, "recording watch thread break out:", e);
                }
                // The callback runs even when the write threw.
                if (callback != null) {
                    callback.run();
                }
            });
        }
    }

    public void release()
    {
        LogUtil.i(TAG, "release");
        if (mAudioTracker != null) {
            try {
                mAudioTracker.release();
            } catch (Throwable t) {
                LogUtil.e(TAG, "audio track release error:", t);
            }
            mAudioTracker = null;
        }
        if (mPlayHandler != null) {
            // quitSafely lets messages already due run before the looper stops, after which the
            // thread ends.
            mPlayHandler.getLooper().quitSafely();
            mPlayHandler = null;
        }
    }
}
