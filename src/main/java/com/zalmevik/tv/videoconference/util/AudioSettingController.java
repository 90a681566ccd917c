/*
 * Runs the audio device checks for a TV conference screen. The speaker test loops a bundled ring
 * sound through an AudioTrack. The mic test captures audio either from an ALSA card through
 * TinyAlsaJni or from Android AudioRecord, and loops it back through a 16 kHz track. detectMic and
 * detectSpeaker act as toggles that start or stop the worker threads and flip mRecording or
 * mPlaying. Every captured or played buffer is turned into a 0–9 level by getVolume, then sent to
 * the VolumeCallback and, when enabled, to the paired pad. init must run before a posted
 * CheckMicEvent can stop the mic test; release undoes init.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.tv.jni.TinyAlsaJni;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.business.PadController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioSettingController {
    private static final String TAG = "AudioSettingController";
    private VolumeCallback mVolumeCallback;
    private AudioTrackThread mAudioTrackThread;
    private RecordThread mRecordThread;
    /**
     * Counts loud mic buffers: up by one for each level above 2, down by one otherwise, but never
     * below 1 once reached. So a value of 0 when the mic test stops means no loud buffer ever
     * arrived.
     */
    private int mHintTime = 0;

    /**
     * UI-facing toggle states. They are flipped at the end of detectSpeaker and detectMic, not by
     * the threads themselves.
     */
    private boolean mPlaying = false;
    private boolean mRecording = false;

    /**
     * Guards replacing mAudioTrackThread. The record threads read that field and its track without
     * this lock.
     */
    private final Object mAudioTrackLock = new Object();

    /**
     * Milliseconds each record thread sleeps after TvUtil.setMicDevice(null) and before opening
     * capture.
     */
    private final static int SPACE = 200;// 间隔取样时间

    /**
     * All methods have empty defaults, so listeners override only what they use. Volume values are
     * on the 0–9 scale from getVolume.
     */
    public interface VolumeCallback {
        default void onSpeakerStatus(boolean start) {
        }

        default void onSpeakerVolume(float volume) {
        }

        default void onMicStatus(boolean start) {
        }

        default void onMicVolume(float volume) {
        }

        default void onStopDetectMic() {
        }
    }

    public void init() {
        try {
            // The isRegistered check lets init be called repeatedly without a second registration.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 释放线程
     */
    public void releaseThread() {
        // Stops both workers but keeps mPlaying and mRecording, the callback and the EventBus
        // registration. The toggle flags can therefore disagree with the running threads
        // afterward.
        LogUtil.i(TAG, "releaseThread");
        releaseAudioTrack();
        releaseAudioRecord();
    }

    /**
     * 彻底的释放操作
     */
    public void release() {
        LogUtil.i(TAG, "release");
        releaseThread();
        // The threads test mVolumeCallback for null on each use, so once it is cleared, any
        // callbacks from a thread that is still finishing are dropped.
        setVolumeCallback(null);
        try {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setVolumeCallback(VolumeCallback volumeCallback) {
        this.mVolumeCallback = volumeCallback;
    }

    public void releaseAudioTrack() {
        synchronized (mAudioTrackLock) {
            if (mAudioTrackThread != null) {
                // pause frees the track at once. Nulling the field makes the record threads stop
                // writing loopback audio on their next check.
                mAudioTrackThread.pause();
                mAudioTrackThread.interrupt();
                mAudioTrackThread = null;
            }
        }
    }

    public void releaseAudioRecord() {
        // Only clears the loop flag. The thread is not joined; it finishes its current read and
        // then releases its own capture resources.
        if (mRecordThread != null) {
            mRecordThread.pause();
            mRecordThread = null;
        }
    }

    private void startAudioTrack(boolean isRecord) {
        synchronized (mAudioTrackLock) {
            // The lock is reentrant, so this nested call is allowed. Releasing first keeps at most
            // one track thread alive.
            releaseAudioTrack();
            mAudioTrackThread = new AudioTrackThread(isRecord);
            mAudioTrackThread.start();
        }
    }

    public void detectMic(boolean checkBox) {
        LogUtil.i(TAG, "detectMic, recording:", mRecording);
        if (!mRecording) {
            // On mtk96 devices whose TV audio source is 1 and that have no USB mic connected,
            // shows a hint and returns early, leaving mRecording unchanged.
            if (TvUtil.matchDevice("mtk96.+")
                    && BaseUtil.getTvAudioSource() == 1
                    && !DeviceStatusManager.checkConnectingUsbMic()) {
                ToastUtil.showTV(com.zalmevik.tv.videoconference.R.string.mic_not_detected);
                return;
            }

            // Both subclasses start only after the mic device is switched, and both restore it
            // when they exit.
            mRecordThread = ConferenceManager.useAlsa() ? new TinyAlsaThread() : new AudioRecordThread();
            mRecordThread.start();
            // The loopback track runs at 16 kHz. That matches AudioRecordThread, which writes its
            // buffers straight into it; TinyAlsaThread sets the track's rate to the card's.
            if (!BaseUtil.isUnicomBox()) {
                startAudioTrack(true);
            }
        } else {
            // Shows the not-detected hint on a manual stop only when mHintTime is still 0, meaning
            // no buffer ever reached a level above 2.
            if (checkBox && mHintTime == 0) {
                ToastUtil.showTV(com.zalmevik.tv.videoconference.R.string.voice_input_not_detected);
            }
            mHintTime = 0;

            // Stops capture first, so the record thread no longer feeds the track. Then the shown
            // level is reset, and only then is the loopback track freed.
            releaseAudioRecord();
            onMicVolume(0);
            releaseAudioTrack();
        }
        // Reached on both branches; only the early return above skips the flip.
        mRecording = !mRecording;
    }

    public void detectSpeaker() {
        LogUtil.i(TAG, "detectSpeaker, playing:", mPlaying);
        // Always tears down the current track thread, even a mic loopback track. The next lines
        // start a new speaker thread only when one was not already playing.
        releaseAudioTrack();
        onSpeakerVolume(0);

        if (!mPlaying) {
            startAudioTrack(false);
        }
        mPlaying = !mPlaying;
    }

    public void stopSpeakerDetect() {
        LogUtil.i(TAG, "stopSpeakerDetect, playing:", mPlaying);
        // Stops the test by calling the toggle once, and only when the test is active.
        if (mPlaying) {
            detectSpeaker();
        }
    }

    public void stopMicDetect() {
        if (mRecording) {
            detectMic(false);
        }
    }

    public boolean playing() {
        return mPlaying;
    }

    public boolean recording() {
        return mRecording;
    }

    /**
     * Any posted CheckMicEvent ends a running mic test first, because the capture threads hold the
     * mic device.
     */
    @Subscribe
    public void beforeCheckMic(DeviceStatusManager.CheckMicEvent event) {
        LogUtil.i(TAG, "beforeCheckMic");
        stopMicDetect();
    }

    /**
     * In record mode the thread only creates and starts a 16 kHz track, and the record thread
     * feeds it (the ALSA thread at the card's rate). Otherwise it loops the ring resource at
     * 44.1 kHz as the speaker test.
     */
    public class AudioTrackThread extends Thread {
        /**
         * Starts true, so a pause that arrives before run builds the track can still be noticed at
         * the record branch.
         */
        private boolean isRun = true;
        private AudioTrack mAudioTrack;
        private int mBufferSizeInBytes = 0;
        private final boolean mPlayRecord;

        public AudioTrackThread(boolean playRecord) {
            mPlayRecord = playRecord;
        }

        public boolean isRecord() {
            return mPlayRecord;
        }

        @Override
        public void run() {
            super.run();

            try {
                if (mAudioTrack == null) {
                    // 16 kHz matches the AudioRecordThread format for loopback; 44.1 kHz is used
                    // to play the ring resource.
                    int sampleRateInHz = mPlayRecord ? 16000 : 44100;
                    int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                    mBufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz,
                            channelConfig, audioFormat);
                    // AudioTrack.getMinBufferSize returns a negative error code when the format is
                    // not supported, so the thread ends without a track.
                    if (mBufferSizeInBytes <= 0) {
                        LogUtil.i(TAG, "AudioTrackThread buffer is not available for " + mBufferSizeInBytes);
                        return;
                    }

                    AudioManager audioManager = (AudioManager) BaseUtil.sApp.getSystemService(Context.AUDIO_SERVICE);
                    LogUtil.i(TAG, "AudioTrackThread AudioManager mode:" + audioManager.getMode());
                    // While the system is in communication mode the track goes to the voice-call
                    // stream and usage; otherwise it uses music.
                    boolean inCall = audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;

                    int streamType = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
                    // AudioTrack.Builder requires API 23; older devices use the legacy stream-type
                    // constructor with the same format.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mAudioTrack = new AudioTrack.Builder()
                                .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(inCall ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                                        .setContentType(inCall ? AudioAttributes.CONTENT_TYPE_SPEECH : AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .setLegacyStreamType(streamType)
                                        .build())
                                .setAudioFormat(new AudioFormat.Builder()
                                        .setEncoding(audioFormat)
                                        .setSampleRate(sampleRateInHz)
                                        .setChannelMask(channelConfig)
                                        .build())
                                .setTransferMode(AudioTrack.MODE_STREAM)
                                .setBufferSizeInBytes(mBufferSizeInBytes)
                                .build();
                    } else
                        mAudioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, mBufferSizeInBytes, AudioTrack.MODE_STREAM);
                }

                Context context = BaseUtil.sApp;

                //录音回放
                if (mPlayRecord) {
                    // If pause already ran before the track was built, it is released instead of started.
                    if (isRun) {
                        mAudioTrack.play();
                    } else {
                        release();
                    }
                    // The thread ends here but leaves the track playing. The record thread then
                    // writes into it, and releaseAudioTrack later frees it through pause.
                    return;
                }

                //扬声器检测
                if (mVolumeCallback != null) {
                    mVolumeCallback.onSpeakerStatus(true);
                }
                InputStream in = context.getResources().openRawResource(R.raw.ring);//测试音频文件
                if (in == null) {
                    LogUtil.e(TAG, "AudioTrackThread read fail 1");
                    return;
                }

                // One minimum-size track buffer of ring data is read and written per loop pass.
                byte[] buffer = new byte[mBufferSizeInBytes];
                // Play happens under the same lock as release, so a concurrent pause cannot free
                // the track between the null check and play.
                synchronized (this) {
                    if (mAudioTrack != null) {
                        mAudioTrack.play();
                    }
                }
                while (isRun) {
                    int count = 0;
                    try {
                        if (in == null) {
                            LogUtil.e(TAG, "AudioTrackThread read fail 2");
                            break;
                        }
                        count = in.read(buffer);
                        // A short read or -1 means the ring resource has ended. The stream is
                        // reopened so the test loops, and this pass still writes the count just
                        // read.
                        if (count < mBufferSizeInBytes || count == -1) {
                            in.close();
                            in = context.getResources().openRawResource(R.raw.ring);//测试音频文件
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "AudioTrackThread read fail 3");
                        break;
                    }
                    onSpeakerVolume(getVolume(buffer));
                    // Taken as a local because pause can null the field from another thread
                    // between the check and the write.
                    AudioTrack track = mAudioTrack;
                    if (track == null) {
                        break;
                    }
                    track.write(buffer, 0, count);
                }
                // Resets the shown level once the loop ends, whether by pause or by a read
                // failure.
                onSpeakerVolume(0);

                if (mVolumeCallback != null) {
                    mVolumeCallback.onSpeakerStatus(false);
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtil.i(TAG, "AudioTrackThread close fail");
                    }
                }
                // Has no effect if pause already freed the track, because release nulls the field.
                release();
            } catch (Throwable e) {
                LogUtil.e(TAG, "AudioTrackThread, play out error:", e);
            }
            // This is reached only when the speaker path ran to completion or threw; the
            // record-mode return skips it.
            isRun = false;
            interrupt();
        }

        /**
         * Runs on the caller's thread. Clearing the flag ends the loop, and releasing the track
         * makes the loop's local null check break out too.
         */
        public void pause() {
            isRun = false;
            release();
        }

        private void release() {
            synchronized (this) {
                if (mAudioTrack != null) {
                    // flush drops queued audio so it is not heard after stop. The field is nulled
                    // so a second call does nothing.
                    mAudioTrack.flush();
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
        }
    }

    /**
     * Common type so detectMic can hold either capture thread and stop it through pause.
     */
    public abstract static class RecordThread extends Thread {
        abstract void pause();
    }

    public class TinyAlsaThread extends RecordThread {
        /**
         * Set only inside run, so the start guard below ignores a second start only while the loop
         * is active.
         */
        private boolean isRun = false;

        @Override
        public void run() {
            super.run();
            try {
                isRun = true;
                // Switches the mic device and waits SPACE ms before opening ALSA. The interrupt
                // override restores the device when the thread exits.
                TvUtil.setMicDevice(null);
                Thread.sleep(SPACE);
                LogUtil.i(TAG, "TinyAlsaThread");
                LogUtil.i(TAG, "TinyAlsaThread, before new AudioRecord");

                BaseUtil.alsaOpen();

                int sampleRate = TinyAlsaJni.getSampleRate();
                if (mVolumeCallback != null) {
                    mVolumeCallback.onMicStatus(true);
                }
                ToastUtil.showTV(com.zalmevik.tv.videoconference.R.string.speak_into_microphone);

                // Ten milliseconds of 16-bit mono audio. For example, 48000 × 2 / 100 gives 960
                // bytes, which is 480 samples.
                byte[] buffer = new byte[sampleRate * 2 / 100];//位宽和通道*数据采集时间
                LogUtil.i(TAG, "TinyAlsaThread, started");
                while (isRun) {
                    int ret = TinyAlsaJni.read(buffer);
                    LogUtil.ld(TAG, "RecordAlsaThread, ret:", ret);
                    // A negative result is treated as temporary. The loop waits 100 ms and retries
                    // until paused.
                    if (ret < 0) {
                        BaseUtil.sleep(100);
                        continue;
                    }

                    onMicVolume(getVolume(buffer));
                    if (mAudioTrackThread != null && mAudioTrackThread.mAudioTrack != null) {
                        try {
                            // The loopback track is built at 16 kHz; it plays these samples at the
                            // card's rate.
                            if (mAudioTrackThread.mAudioTrack.getPlaybackRate() != sampleRate) {
                                // The rate is changed only when it differs, so this normally
                                // happens once per run.
                                mAudioTrackThread.mAudioTrack.setPlaybackRate(sampleRate);
                            }
                            mAudioTrackThread.mAudioTrack.write(buffer, 0, buffer.length);
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "RecordAlsaThread, track write error:", t.getMessage());
                        }
                    }
                }

                if (mVolumeCallback != null) {
                    mVolumeCallback.onMicStatus(false);
                }

                // Close runs here on the normal path and again in finally, so it also runs after
                // an error.
                LogUtil.i(TAG, "TinyAlsaThread, stopped:", TinyAlsaJni.close());
            } catch (IllegalStateException e) {
                ToastUtil.showTV(com.zalmevik.tv.videoconference.R.string.voice_input_error);
                LogUtil.e(TAG, "TinyAlsaThread, record error:", e);
            } catch (Throwable e) {
                LogUtil.e(TAG, "TinyAlsaThread, record error:", e);
            } finally {
                // Clears the displayed level on every exit path.
                onMicVolume(0);

                try {
                    TinyAlsaJni.close();
                } catch (Throwable t) {
                    LogUtil.e(TAG, "TinyAlsaThread, record release error:", t);
                }
            }

            // Sent once capture has ended, whether it ended normally or by a caught error.
            if (mVolumeCallback != null) {
                mVolumeCallback.onStopDetectMic();
            }
            isRun = false;
            // The thread interrupts itself on exit. This sends the mic device restore through the
            // overridden interrupt.
            interrupt();
        }

        @Override
        public void pause() {
            LogUtil.i(TAG, "TinyAlsaThread, pause");
            isRun = false;
        }

        @Override
        public void start() {
            // Thread.start can be called once only; this guard skips it while a run is in
            // progress.
            if (!isRun) super.start();
        }

        @Override
        public void interrupt() {
            TvUtil.restoreMicDevice();
            super.interrupt();
        }
    }

    public class AudioRecordThread extends RecordThread {
        /**
         * Volatile so a pause called from another thread is seen by the read loop.
         */
        private volatile boolean isRun = false;
        private AudioRecord mAudioRecord;

        @Override
        public void run() {
            super.run();

            try {
                isRun = true;
                TvUtil.setMicDevice(null);
                Thread.sleep(SPACE);
                LogUtil.i(TAG, "AudioRecordThread, before getMinBufferSize");
                // The 16 kHz mono 16-bit minimum is used both as the AudioRecord buffer size and
                // as the size of each read.
                int minSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                LogUtil.i(TAG, "AudioRecordThread, before new AudioRecord");
                if (mAudioRecord == null) {
                    mAudioRecord = new AudioRecord(
                            BaseUtil.getTvAudioSource(),  //录音源
                            16000, //设置采样率
                            AudioFormat.CHANNEL_IN_MONO, //设置音频的录制的声道CHANNEL_IN_STEREO为双通道，CHANNEL_IN_MONO为单通道
                            AudioFormat.ENCODING_PCM_16BIT, //编码位宽 ENCODING_PCM_16BIT 和 CHANNEL_CONFIGURATION_MONO 可保证所有设备兼容性
                            minSize);
                }
                LogUtil.i(TAG, "AudioRecordThread, before startRecording");
                mAudioRecord.startRecording();

                if (mVolumeCallback != null) {
                    mVolumeCallback.onMicStatus(true);
                }
                ToastUtil.showTV(com.zalmevik.tv.videoconference.R.string.speak_into_microphone);

                byte[] buffer = new byte[minSize];
                LogUtil.i(TAG, "AudioRecordThread, started");
                while (isRun) {
                    int read = mAudioRecord.read(buffer, 0, minSize);
                    // Negative values are AudioRecord error codes and end the test. A zero-length
                    // read is simply retried.
                    if (read < 0) {
                        LogUtil.i(TAG, "AudioRecordThread, read error:" + read);
                        break;
                    }
                    if (read == 0) {
                        continue;
                    }
                    LogUtil.ld(TAG, "AudioRecordThread, readed:", read);
                    // getVolume scans the whole array, so a short read is copied to its length so
                    // that stale bytes are not measured. For example, reading 640 of 1280 bytes
                    // gives a 640-byte copy.
                    onMicVolume(getVolume(read == minSize ? buffer : Arrays.copyOf(buffer, read)));
                    if (mAudioTrackThread != null && mAudioTrackThread.mAudioTrack != null) {
                        try {
                            // Capture and loopback track share the 16 kHz mono 16-bit format, so
                            // the bytes are written unchanged.
                            mAudioTrackThread.mAudioTrack.write(buffer, 0, read);
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "AudioRecordThread, track write error:", t.getMessage());
                        }
                    }
                }
                LogUtil.i(TAG, "AudioRecordThread, stop read");

                if (mVolumeCallback != null) {
                    mVolumeCallback.onMicStatus(false);
                }
                // stop runs only after a normal loop exit; release in finally frees the recorder
                // on every path.
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                }

                LogUtil.i(TAG, "AudioRecordThread, stopped");
            } catch (IllegalStateException e) {
                ToastUtil.showTV(com.zalmevik.tv.videoconference.R.string.voice_input_error);
                LogUtil.e(TAG, "AudioRecordThread, record error:", e);
            } catch (Throwable e) {
                LogUtil.e(TAG, "AudioRecordThread, record error:", e);
            } finally {
                onMicVolume(0);

                try {
                    if (mAudioRecord != null) {
                        mAudioRecord.release();
                        LogUtil.i(TAG, "AudioRecordThread, released");
                        mAudioRecord = null;
                    }
                } catch (Throwable t) {
                    LogUtil.e(TAG, "AudioRecordThread, record release error:", t);
                }
            }

            if (mVolumeCallback != null) {
                mVolumeCallback.onStopDetectMic();
            }
            isRun = false;
            interrupt();
        }

        @Override
        public void pause() {
            LogUtil.i(TAG, "AudioRecordThread, pause");
            isRun = false;
        }

        @Override
        public void start() {
            if (!isRun) super.start();
        }

        @Override
        public void interrupt() {
            TvUtil.restoreMicDevice();
            super.interrupt();
        }
    }

    /**
     * Forwards the level to the listener. When the pad flag is set it also sends the level rounded
     * up to the pad, so 4.2 is sent as 5.
     */
    private void onSpeakerVolume(float volume) {
        if (mVolumeCallback != null) {
            mVolumeCallback.onSpeakerVolume(volume);
        }

        if (PadController.get().mSendVolume) {
            PairManager.get().sendAction("audioVolume", (int) Math.ceil(volume));
        }
    }

    private void onMicVolume(float volume) {
        // Example: three loud buffers in a row move the counter 1, 2, 3 and fire the toast and
        // setMicStatus(true). A fourth makes it 4, and a later quiet buffer brings it back to 3,
        // which fires them again.
        if (volume > 2) {
            mHintTime++;
        } else if (mHintTime > 1) {
            mHintTime--;
        }
        if (mHintTime == 3) {
            ToastUtil.showTV(com.zalmevik.tv.videoconference.R.string.voice_input_has_bean_detected);
            DeviceStatusManager.get().setMicStatus(true);
        }

        if (mVolumeCallback != null) {
            mVolumeCallback.onMicVolume(volume);
        }

        if (PadController.get().mSendVolume) {
            PairManager.get().sendAction("audioVolume", (int) Math.ceil(volume));
        }
    }

    /**
     * Reads little-endian 16-bit samples and returns 20·log10(peak magnitude + 1). Silence gives 0
     * dB and a full-scale peak gives about 90.3 dB.
     */
    public static float calculateDb(byte[] buffer) {
        int maxAmplitude = 0;// 一次取样中最大的振幅
        for (int i = 0; i < buffer.length; i += 2) {
            int lowByte = buffer[i] & 0xFF;
            int highByte = buffer[i + 1] & 0xFF;
            int sample = lowByte + (highByte << 8);// 小端
            // Negative samples map to magnitude minus one. For example, 0xFFFF (-1) becomes 0 and
            // 0x8000 becomes 32767.
            if (sample >= 0x8000)
                sample = 0xffff - sample;
            if (Math.abs(sample) > maxAmplitude)
                maxAmplitude = Math.abs(sample);
        }
        maxAmplitude += 1;
        return (float) Math.log10(maxAmplitude) * 20;
    }

    /**
     * Maps dB onto 0–9: subtract 35, clamp at 0, divide by 55, cap at 1, then multiply by 9. A
     * peak of 1000 gives about 60.0 dB, then 25/55 ≈ 0.455, then ≈ 4.09.
     */
    public static float getVolume(byte[] buffer) {
        float db = calculateDb(buffer);
        Log.v(TAG, "calculateDb:" + db);
        if ((db -= 35) < 0)
            db = 0;
        float res = db / 55;
        if (res > 1)
            res = 1;
        res *= 9;
        return res;
    }

    /**
     * HDMI1 is labelled as built-in output except on meeting boxes. HDMI2 gets its own label only
     * when isVhdHdmi2Connect is true. Unknown sources fall back to the HDMI1 label.
     */
    public static String getSpeakerText(int speakerSource) {
        int resId;
        switch (speakerSource) {
            case ConferenceManager.SpeakerType.HDMI1:
                resId = BaseUtil.isMeetingBox() ? R.string.hdmi1_output : R.string.builtin_output;
                break;
            case ConferenceManager.SpeakerType.HDMI2:
                resId = (HdmiUtil.isVhdHdmi2Connect()) ? R.string.hdmi2_output : R.string.hdmi1_output;
                break;
            case ConferenceManager.SpeakerType.USB:
                resId = R.string.usb_output;
                break;
            case ConferenceManager.SpeakerType.LINE:
                resId = R.string.line_output;
                break;
            default:
                resId = R.string.hdmi1_output;
        }

        return BaseUtil.sApp.getString(resId);
    }

    /**
     * USB and LINE are checked first. On devices where isCommercialSwitchCamera is true, any other
     * type shows the sys.audio.ui.micname property, or the system-mic string when that property is
     * empty.
     */
    public static String getMicText(int micType) {
        int resId;
        if (micType == ConferenceManager.MicType.USB) {
            resId = BaseUtil.isMeetingBox() ? R.string.audio_input_usb_mic : R.string.audio_input_external_mic;
        } else if (micType == ConferenceManager.MicType.LINE) {
            resId = R.string.audio_input_line_mic;
        } else if (TvUtil.isCommercialSwitchCamera()) {
            String micName = BaseUtil.getProp("sys.audio.ui.micname");
            return TextUtils.isEmpty(micName) ? BaseUtil.sApp.getString(R.string.audio_input_sys_mic) : micName;
        } else {
            // Without a built-in mic, meeting boxes show the no-mic label and other devices show
            // the external-mic label.
            resId = (TvUtil.noBuiltInMic()) ? (BaseUtil.isMeetingBox() ? R.string.audio_input_no_mic : R.string.audio_input_external_mic) : R.string.audio_input_built_in_mic;
        }

        return BaseUtil.sApp.getString(resId);
    }
}
