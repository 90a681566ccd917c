/*
 * Singleton that captures audio from a chosen ALSA sound card through VHDAudioRecorder and passes
 * the frames to an optional AudioTrack and an optional listener. startRecord reposts itself onto a
 * private HandlerThread, reads /proc/asound/cards to pick a card, and then starts three things.
 * These are a thread that builds the AudioTrack, a watch thread that drains the shared frame
 * queue, and the recorder, which fills that queue. The track fields are guarded by the instance
 * lock. This lets stopRecordImmediately release the track without racing the builder thread or a
 * pending write. stopRecord posts that teardown to the same handler, so it runs after any queued
 * start.
 */
package com.zalmevik.tv.videoconference.capture;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmezo.audiorecorder.VHDAudioRecorder;
import com.zalmezo.base.audio.AudioData;
import com.zalmezo.base.contant.AudioConstant;
import com.zalmezo.library.audio.VhdAudioConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class VHDAudioCapture {

    public interface PlaybackAudioFrameListener {
        void onAudioFrame(AudioData ad, int channel, int sampleRate, int sampleBit);
    }

    final static String TAG = "VHDAudioCapture";

    /**
     * Volatile so the double-checked locking in get() publishes a fully built instance.
     */
    private static volatile VHDAudioCapture sInstance;
    /**
     * The recorder fills this bounded queue and the watch thread takes from it; at most three
     * frames wait at a time.
     */
    public static LinkedBlockingQueue<AudioData> mAudioDataQueueFromAudioSource = new LinkedBlockingQueue<>(3);
    private int mChannel = AudioConstant.ListChannelValue[2];
    private int mSampleRate = AudioConstant.ListSampleRateValue[0];
    /**
     * Holds an AudioFormat encoding constant: it is passed to AudioTrack as the encoding and
     * mapped to bits by getBitDepth.
     */
    private int mSamplePrecision = AudioConstant.ListSamplePrecisionValue[0];
    private static final int[] mListAudioThreadPriorityValue = {
            Process.THREAD_PRIORITY_DEFAULT,
            Process.THREAD_PRIORITY_AUDIO,
            Process.THREAD_PRIORITY_URGENT_AUDIO
    };
    private int mThreadPriority = VHDAudioCapture.mListAudioThreadPriorityValue[0];
    private boolean mRecording;
    private AudioTrack mAudioTracker;
    private VHDAudioRecorder mAudioRecorder;
    private ArrayList<DeviceInfo> mCardInfos = new ArrayList<>();
    private Handler mHandler;
    private Thread mAudioTrackThread;
    private volatile Thread mFrameWatchThread;
    /**
     * Starts at 1, is overwritten when a card name matches in addCard, and is reset to 0 in
     * startRecord if it is past the end of the list.
     */
    private int mCurrentSelectCardIndex = 1;


    /**
     * The looper of this thread serializes startRecord, the recorder start and the posted stops.
     */
    private VHDAudioCapture() {
        HandlerThread thread = new HandlerThread("VHDAudioCapture");
        thread.start();
        this.mHandler = new Handler(thread.getLooper());
    }

    public static VHDAudioCapture get() {
        if (sInstance == null) {
            synchronized (VHDAudioCapture.class) {
                if (sInstance == null) {
                    sInstance = new VHDAudioCapture();
                }
            }
        }
        return sInstance;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannel() {
        return mChannel;
    }

    /**
     * Each line containing "]:" begins a new card, and the lines that follow are trimmed and
     * appended to it. A header plus its description line thus becomes one string for
     * DeviceInfo.parse.
     */
    private void initAudioCardsInfo() {
        mCardInfos.clear();
        File file = new File("/proc/asound/cards");
        BufferedReader reader = null;
        int lineNum = 0;
        try {
            reader = new BufferedReader(new FileReader(file));
            String s;
            StringBuffer mDeviceName = new StringBuffer();
            while ((s = reader.readLine()) != null) {
                lineNum++;
                if (s.contains("]:")) {
                    // Flushes the previous card before the new header is appended.
                    if (mDeviceName.length() > 0) {
                        addCard(mDeviceName.toString());
                        mDeviceName.delete(0, mDeviceName.length());
                    }
                }
                mDeviceName.append(s.trim());
                LogUtil.d(TAG, "initAudioCardsInfo: lineNum = [" + lineNum + "], s = [" + s + "]");
            }
            // The last card has no following header, so it is flushed here.
            if (mDeviceName.length() > 0) {
                addCard(mDeviceName.toString());
                mDeviceName.delete(0, mDeviceName.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.d(TAG, "initAudioCardsInfo called mCardInfos = " + mCardInfos.toString());

    }

    private void addCard(String cardName) {
        DeviceInfo di = DeviceInfo.parse(cardName);
        mCardInfos.add(di);
        // On VhdT devices an "HDMIIN" card is preferred, otherwise a "Camera" card; a later match
        // replaces an earlier one.
        if (!TextUtils.isEmpty(di.mName) && di.mName.contains(BaseUtil.isVhdT() ? "HDMIIN" : "Camera")) {
            // DeviceInfo does not override equals, so this finds the entry just added, at index
            // size()-1.
            mCurrentSelectCardIndex = mCardInfos.indexOf(di);
            LogUtil.d(TAG, "addCard, select hdmi in audio card:", mCurrentSelectCardIndex, ", name:", di.mName);
        }
    }

    public static class DeviceInfo {
        private int mCardId;
        private int mDeviceId;
        private String mName;
        private String mDesc;

        /**
         * For "0 [Camera ]: drv - Desc", mDesc is " drv - Desc", which is the text between the
         * first and second colon. The card number is the first non-blank character, 0, and the
         * name is "Camera".
         */
        public static DeviceInfo parse(String output) {
            DeviceInfo device = new DeviceInfo();
            device.mDesc = output.split(":")[1];
            String cardId = output.trim().substring(0, 1);
            String deviceName = output.substring(output.indexOf("[") + 1, output.indexOf("]")).trim();
            device.mCardId = Integer.parseInt(cardId);
            device.mName = deviceName;
            // Card 0 is opened on device 1 and every other card on device 0.
            if (device.mCardId == 0) {
                device.mDeviceId = 1;
            } else {
                device.mDeviceId = 0;
            }
            return device;
        }

        @Override
        public String toString() {
            return "{" +
                    "\"mCardId\":" + mCardId +
                    ",\"mDeviceId\":" + mDeviceId +
                    ",\"mName\":\"" + mName + '\"' +
                    ",\"mDesc\":\"" + mDesc + '\"' +
                    '}';
        }
    }


    /**
     * Reads the sound cards from /proc/asound/cards and starts capturing from the selected one.
     */
    public void startRecord(final boolean play, final PlaybackAudioFrameListener listener) {
        LogUtil.d(TAG, "startRecord ====>", play, ", l:", listener);
        // Calls from other threads are reposted, so the checks and fields below are only touched
        // on the handler thread.
        if (Looper.myLooper() != this.mHandler.getLooper()) {
            this.mHandler.post(() -> this.startRecord(play, listener));
            return;
        }
        // A recorder already exists, so the capture is running and the call is ignored.
        if (this.mAudioRecorder != null) return;
        if (BaseUtil.isVhdT()) {
            VhdAudioConfig.getInstance(BaseUtil.sApp).setAudioInMute("HDMI-IN", true);
        }
        initAudioCardsInfo();
        if (mCardInfos.isEmpty()) {
            LogUtil.e(TAG, "startRecord no card info");
            return;
        }
        if (mCardInfos.size() <= mCurrentSelectCardIndex) mCurrentSelectCardIndex = 0;
        int cardId = mCardInfos.get(mCurrentSelectCardIndex).mCardId;
        int deviceId = mCardInfos.get(mCurrentSelectCardIndex).mDeviceId;
        LogUtil.d(TAG, "card name:", mCardInfos.get(mCurrentSelectCardIndex).mName, ",card desc:", mCardInfos.get(mCurrentSelectCardIndex).mDesc, ",mCurrentSelectCardIndex:", mCurrentSelectCardIndex);
        final int bitDepth = getBitDepth(this.mSamplePrecision);
        // The factor 2 assumes two channels, matching the 2 reported to the listener. At 48000 Hz
        // and 16 bits this is 192000 bytes per second, so BUFFER_SIZE is 1920.
        final int audioSrcPerSecond = this.mSampleRate * 2 * bitDepth / 8;
        final int AUDIO_SRC_PER_FRAME = 10;//10ms数据量，一次采样的间隔。
        final int BUFFER_SIZE = audioSrcPerSecond * AUDIO_SRC_PER_FRAME / 1000;
        if (play && this.mAudioTracker == null) {
            mAudioTrackThread = new Thread(() -> {
                try {
                    LogUtil.i(TAG, "audio track before init");
                    // With a listener the track uses the voice-call stream; without one, it uses
                    // the music stream.
                    AudioTrack track = new AudioTrack(listener != null ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC,
                            this.mSampleRate, this.mChannel, this.mSamplePrecision,
                            BUFFER_SIZE,
                            AudioTrack.MODE_STREAM);
                    LogUtil.i(TAG, "audio track after init");
                    synchronized (this) {
                        // If a stop cleared mAudioTrackThread, or a later start replaced it, while
                        // the track was being built, the track is released instead of stored.
                        if (Thread.currentThread() != this.mAudioTrackThread) {
                            track.release();
                            return;
                        }
                        this.mAudioTracker = track;
                        this.mAudioTracker.play();
                    }
                    LogUtil.i(TAG, "audio track play");
                } catch (Throwable e) {
                    LogUtil.e(TAG, "audio track play error:", e);
                }
            });
            mAudioTrackThread.start();
        }
        this.mRecording = true;
        // Exits when mRecording is cleared or a newer watch thread replaces this one; take()
        // blocks until the recorder queues a frame.
        this.mFrameWatchThread = new Thread(() -> {
            while (this.mRecording && Thread.currentThread() == this.mFrameWatchThread) {
                try {
                    AudioData data = mAudioDataQueueFromAudioSource.take();
                    if (data != null && data.mData != null && data.mData.length > 0) {
                        synchronized (this) {
                            if (this.mAudioTracker != null) {
                                // The write holds the lock, so stopRecordImmediately cannot
                                // release the track mid-write; only mLength bytes of the array are
                                // played.
                                this.mAudioTracker.write(data.mData, 0, data.mLength);
                            }
                        }
                        if (listener != null) listener.onAudioFrame(data, 2, VHDAudioCapture.this.mSampleRate, bitDepth);
                    }
                } catch (Exception e) {
                    // An interrupt from stopRecordImmediately lands here, and the loop condition
                    // then ends the thread.
                    LogUtil.e(TAG, "recording watch thread break out:", e);
                }
            }
            LogUtil.i(TAG, "mFrameWatchThread stopped");
        });
        this.mFrameWatchThread.start();
        String mAudioSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "vhd/HiMeeting/*.pcm";
        this.mAudioRecorder = new VHDAudioRecorder(cardId, deviceId, this.mChannel, this.mSampleRate,
                this.mSamplePrecision, BUFFER_SIZE, mAudioDataQueueFromAudioSource, this.mThreadPriority,
                false, mAudioSavePath);
        // Posted, so the recorder starts after this method returns; a negative result tears
        // everything down again.
        this.mHandler.post(() -> {
            int ret = this.mAudioRecorder.startThread();
            LogUtil.e(TAG, "startRecord ret:", ret);
            if (ret < 0) this.stopRecordImmediately();
        });
    }

    /**
     * Releases the track under the lock first, then stops the recorder, then ends the watch
     * thread.
     */
    public void stopRecordImmediately() {
        LogUtil.w(TAG, "stopRecord ====>");
        synchronized (this) {
            if (this.mAudioTracker != null) {
                this.mAudioTracker.stop();
                this.mAudioTracker.release();
                this.mAudioTracker = null;
            }
            if (this.mAudioTrackThread != null) {
                // Clearing the field also makes a builder thread that is still running release its
                // own track.
                this.mAudioTrackThread.interrupt();
                this.mAudioTrackThread = null;
            }
        }
        if (this.mAudioRecorder != null) {
            this.mAudioRecorder.stopThread();
            this.mAudioRecorder = null;
        }
        // Cleared before the interrupt, so the woken watch loop sees the flag and exits.
        this.mRecording = false;
        if (this.mFrameWatchThread != null) {
            this.mFrameWatchThread.interrupt();
            this.mFrameWatchThread = null;
        }
    }

    public void stopRecord() {
        // Posting orders this stop after any start still queued on the handler.
        this.mHandler.post(() -> this.stopRecordImmediately());
    }

    /**
     * Maps an AudioFormat encoding to bits per sample: 8, 16, or 32 for float; any other value
     * falls back to 16.
     */
    private int getBitDepth(int samplePrecision) {
        int bitDepth = 16;
        switch (samplePrecision) {
            case AudioFormat.ENCODING_PCM_8BIT:
                bitDepth = 8;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                bitDepth = 16;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitDepth = 32;
                break;
            default:
                break;
        }
        return bitDepth;
    }
}
