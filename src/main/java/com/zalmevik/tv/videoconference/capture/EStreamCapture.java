/*
 * Bridges an EStream screen-mirroring SDK session into the meeting: startDetect builds one SDK
 * callback, turns mirror mode off and initialises the SDK with that callback. When a stream starts
 * or stops, the callback opens or closes an ESTREAM local share on the running MeetingActivity, if
 * one exists, and records the sender's IP for stopStream. Video buffers go straight to the
 * registered FrameCallback. Audio is first played locally through a lazily created
 * LocalAudioPlayer and only then forwarded. All state is static and shared, so the latest stream
 * event's IP and size win.
 */
package com.zalmevik.tv.videoconference.capture;

import android.media.AudioFormat;

import com.zalletia.estream_sdk.EStreamAPI;
import com.zalletia.estream_sdk.EStreamCallback;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;

public class EStreamCapture {
    private static final String TAG = "EStreamCapture";
    private static EStreamCallback callback;
    private static FrameCallback dataCallback;
    private static LocalAudioPlayer player;
    public static String IP;
    public static int WIDTH = 1920; //视频画面宽度
    public static int HEIGHT = 1080; //视频画面高度
    public static int SAMPLE_RATE = 44100; //音频采样频率
    public static int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO; //双声道
    public static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; //位元

    public static void startDetect()
    {
        LogUtil.i(TAG, "startDetect");
        // config must run before init, since init receives the callback field, which stays null
        // until config assigns it.
        config();
        enableMonitor(false);
        EStreamAPI.getInstance(BaseUtil.sApp).init(callback);
    }

    private static void config()
    {
        callback = new EStreamCallback() {
            @Override
            public void onStreamStart(String ip) {
                LogUtil.i(TAG, "onStreamStart:", ip);
                IP = ip;
                MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
                if (activity != null)
                {
                    activity.openLocalShare(Capture.ESTREAM, true);
                }
            }

            @Override
            public void onStreamStop(String ip) {
                LogUtil.i(TAG, "onStreamStop:", ip);
                IP = ip;
                MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
                if (activity != null)
                {
                    activity.openLocalShare(Capture.ESTREAM, false);
                }
                // Releasing the player here means the next stream's first audio buffer builds a
                // fresh one with the sample rate, channel and format values current at that time.
                if (player != null)
                {
                    player.release();
                    player = null;
                }
            }

            @Override
            public void onStreamSizeChanged(String ip, int width, int height) {
                LogUtil.d(TAG, "onStreamSizeChanged:", ip, ", size:", width, "x", height);
                // Only the static size is updated and nothing is notified, so readers see the new
                // size on their next read.
                WIDTH = width;
                HEIGHT = height;
            }

            @Override
            public void onVideoData(String ip, byte[] buf, int ts, int type) {
                LogUtil.d(TAG, "onVideoData:", ts, ", buf:", buf.length, ", type:", type);
                if (dataCallback != null) {
                    dataCallback.onVideoFrame(ip, buf, ts, type);
                }
            }

            @Override
            public void onAudioData(String ip, byte[] buf, int len) {
                LogUtil.d(TAG, "onAudioData:", len, ", buf:", buf.length);

                if (null == player) {
                    player = new LocalAudioPlayer(SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_FORMAT);
                }
                // The data callback runs on the player's thread after the buffer has been handed
                // to the audio track, so listeners get audio in playback order, even when the
                // write failed.
                player.feed(buf, len, () -> {
                    if (dataCallback != null) {
                        dataCallback.onAudioFrame(ip, buf, len);
                    }
                });
            }
        };
    }

    public static void enableMonitor(boolean enable)
    {
        LogUtil.d(TAG, "enableMonitor:", enable);
        // true maps to mirror mode 1 and false to 0; startDetect passes false.
        EStreamAPI.getInstance(BaseUtil.sApp).setMirrorMode(enable ? 1 : 0);
    }

    public static void stopStream()
    {
        LogUtil.d(TAG, "stopStream:", IP);
        // Uses the IP saved by the last start or stop event; before any event it is null.
        EStreamAPI.getInstance(BaseUtil.sApp).stopMirror(IP);
    }

    public static void setDataCallback(FrameCallback callback) {
        dataCallback = callback;
    }

    public interface FrameCallback {

        void onVideoFrame(String ip, byte[] buf, int ts, int type);

        void onAudioFrame(String ip, byte[] buf, int len);
    }
}
