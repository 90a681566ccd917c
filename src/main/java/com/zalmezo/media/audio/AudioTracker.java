/*
 * Plays PCM chunks taken from a queue the caller supplies through an AudioTrack in streaming mode
 * on a background thread. startThread starts that thread, which sets its priority, creates the
 * track and starts playback, then passes back the buffer size on success or -1 on failure through
 * an Exchanger. startThread therefore returns only after playback has been set up or has failed.
 * The loop polls the queue until stopThread clears the volatile flag, and stopThread then waits up
 * to 500 ms for the thread to finish.
 */
package com.zalmezo.media.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;

import com.zalmezo.base.audio.AudioData;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.ThreadUtil;

import java.util.concurrent.Exchanger;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioTracker {

    private static final String TAG = LogUtil.TAG;

    /**
     * The constructor always overwrites these defaults.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private int mChannel = 1;
    private int mSampleRate = 48000;
    private int mSamplePrecision = AudioFormat.ENCODING_PCM_16BIT;

    private LinkedBlockingQueue<AudioData> mAudioDataQueueIn = null;
    /**
     * Volatile because stopThread clears it from another thread while the playback loop reads it.
     */
    private volatile boolean mIsRuning = false;
    private Thread mAudioTrackThread = null;
    private int mThreadPriority = Process.THREAD_PRIORITY_DEFAULT;

    private AudioTrack mAudioTrack = null;

    public AudioTracker(int streamType, int channel, int sampleRate, int precision,
                        LinkedBlockingQueue<AudioData> audioDataQueueIn, int threadPriority) {
        mStreamType = streamType;
        mChannel = channel;
        mSampleRate = sampleRate;
        mSamplePrecision = precision;
        mAudioDataQueueIn = audioDataQueueIn;
        mThreadPriority = threadPriority;
    }

    public int startThread() {
        LogUtil.i(TAG, "startThread ====> ");
        LogUtil.i(TAG, "channel:", mChannel
                , " sample rate:", mSampleRate
                , " sample precision:", mSamplePrecision);
        mIsRuning = true;
        final Exchanger<Integer> exchanger = new Exchanger<Integer>();
        mAudioTrackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "start loop ====>");
                AudioData audioData;
                int bufSize = 0;
                LogUtil.i(TAG, "setThreadPriority:" + String.valueOf(mThreadPriority));
                Process.setThreadPriority(mThreadPriority);
                {
                    // The size comes from AudioTrack.getMinBufferSize with the same rate, channel
                    // and encoding values, then is doubled.
                    int publicBufSize =
                            AudioTrack.getMinBufferSize(mSampleRate, mChannel, mSamplePrecision);
                    bufSize = publicBufSize * 2;
                    try {
                        mAudioTrack = new AudioTrack(mStreamType, mSampleRate, mChannel,
                                mSamplePrecision, bufSize, AudioTrack.MODE_STREAM);
                        mAudioTrack.play();
                    }catch (Exception e) {
                        // Releases a track that was built but failed to play, then reports -1 so
                        // the caller's exchange returns.
                        if (mAudioTrack != null) {
                            mAudioTrack.release();
                            mAudioTrack = null;
                        }
                        ThreadUtil.exchange(exchanger, -1);
                        return;
                    }
                    // Success sends the buffer size, so a platform minimum of 3840 makes
                    // startThread return 7680.
                    ThreadUtil.exchange(exchanger, bufSize);
                    while (mIsRuning) {
                        // poll does not block; an empty queue logs a warning on each pass and the
                        // loop goes on.
                        audioData = mAudioDataQueueIn.poll();
                        if (audioData != null) {
                            if (audioData.mData != null && audioData.mData.length > 0) {
                                // write audio; a zero length means the whole buffer
                                int writeLength = audioData.mLength == 0
                                        ? audioData.mData.length : audioData.mLength;
                                mAudioTrack.write(audioData.mData, 0, writeLength);
                            } else {
                                LogUtil.w(TAG, "data error, realize:",
                                        audioData.mData == null ? 0 : audioData.mData.length);
                            }
                        }else {
                            LogUtil.w(TAG, "mAudioDataQueueIn poll fail, size:", mAudioDataQueueIn.size());
                        }
                        try {
                            // A 1 ms pause on each pass; an interrupt is printed and does not end
                            // the loop.
                            Thread.sleep(1);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } // while (mIsRuning) {
                    // Runs on this thread once stopThread clears the flag; the track is
                    // released and the reference dropped after stop().
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    LogUtil.i(TAG, "end loop ====>");
                }
            }
        });
        String threadName = getClass().toString();
        int stridx = threadName.lastIndexOf('.');
        if (stridx > 0)
            threadName = threadName.substring(stridx);
        mAudioTrackThread.setName(threadName);
        mAudioTrackThread.start();
        // The caller offers -1 and receives the playback thread's result, blocking until it
        // arrives.
        int ret = (int)ThreadUtil.exchange(exchanger, -1);
        if (ret < 0) {
            // Clears the flag after a failed start, so later checks of it see the tracker as not
            // running.
            mIsRuning = false;
            LogUtil.i(TAG, "startThread failed ====>");
        }else
            LogUtil.i(TAG, "startThread end ====>");
        return ret;
    }

    public void stopThread() {
        // If the thread has not ended within 500 ms, the reference is dropped anyway while the
        // thread finishes on its own.
        mIsRuning = false;
        try {
            if (mAudioTrackThread != null)
                mAudioTrackThread.join(500);
        } catch (InterruptedException e) { e.printStackTrace(); }
        mAudioTrackThread = null;
    }
}
