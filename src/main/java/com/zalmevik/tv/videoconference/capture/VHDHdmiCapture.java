/*
 * Runs one HDMI-in capture session at a time on a single handler thread. Each startCapture first
 * queues a teardown through stopCapture, then queues work that picks a /dev/video node and builds
 * a CameraEncoderV3 that writes frames into mDecodeQueue. The listener variant drains that queue
 * on its own watch thread and hands each frame to the caller; the SurfaceView variant gives the
 * queue to a Player for preview. Because every open and teardown is posted to the same looper,
 * they run in call order. The static WIDTH, HEIGHT and HDMI_IN_DEV are rewritten for each session
 * and read when the encoder and player are built.
 */
package com.zalmevik.tv.videoconference.capture;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmezo.base.contant.VideoConstant;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.camera.CameraEncoderV3;
import com.zalmezo.camera.EncoderParameter;
import com.zalmezo.camera.VHDDeviceInfo;
import com.zalmezo.camera.VHDVideoDevice;
import com.zalmezo.media.video.Player;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that opens an HDMI-in video device with CameraEncoderV3 on one HandlerThread and
 * passes frames on through mDecodeQueue, either to a listener or to a Player.
 */
public class VHDHdmiCapture {
    private static final String TAG = "VHDHdmiCapture";

    /**
     * Bounded to 10 frames and shared by the encoder, which fills it, and by either the watch
     * thread or the Player, which drains it.
     */
    private final LinkedBlockingQueue<FrameData> mDecodeQueue = new LinkedBlockingQueue<>(10);
    private CameraEncoderV3 mEncoder = null;
    private Player mPlayer = null;

    public final static int BIT_RATE = 4_000_000;
    public static final int FPS = 12;
    public static final int I_FRAME_PERIOD = 5;

    /**
     * Set on the handler thread before each open (3840x2160 for 4K, 1920x1080 otherwise) and read
     * by getEncodeParam and the Player constructor.
     */
    public static int WIDTH = 1920;
    public static int HEIGHT = 1080;
    /**
     * Overwritten by checkDevice and by the probing loops, then passed to CameraEncoderV3, so it
     * must be set before startEncoder runs.
     */
    private static String HDMI_IN_DEV = "/dev/video0";
    private static final String HDMI_IN_FORMAT = "video/avc";
    public static final int PROFILE = 8/*MediaCodecInfo.CodecProfileLevel.AVCProfileHigh*/;

    public static final int RATE_MODE = 2/*MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR*/;
    public static final int PREVIEW_FPS = 30;
    /**
     * Volatile so that the double-checked locking in get() never hands out a partly built
     * instance.
     */
    private volatile static VHDHdmiCapture sInstance = null;
    private Handler mVhdHandler;

    /**
     * Cleared by stopCapture so the watch loop ends within about one poll timeout, even without
     * the interrupt.
     */
    private boolean mCapturing;
    private Thread mFrameWatchThread;

    private VHDHdmiCapture() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static VHDHdmiCapture get() {
        if (sInstance == null) {
            synchronized (VHDHdmiCapture.class) {
                if (sInstance == null) {
                    sInstance = new VHDHdmiCapture();
                }
            }
        }
        return sInstance;
    }

    /**
     * Called from stopCapture, so the first startCapture creates the thread and a later call
     * recreates it after stopCapture(true) has cleared mVhdHandler.
     */
    private void ensureHandler() {
        if (null == mVhdHandler) {
            HandlerThread vhdHandlerThread = new HandlerThread(TAG);
            vhdHandlerThread.start();
            mVhdHandler = new Handler(vhdHandlerThread.getLooper());
        }
    }

    public void startCapture(CameraEncoderV3.OnCameraEncoderListener watcher, boolean wantLast, boolean is4K) {
        LogUtil.d(TAG, "startCapture");
        // Also makes sure mVhdHandler exists, and queues the teardown ahead of the open posted
        // below.
        stopCapture(false);
        mVhdHandler.post(() -> {
            if (is4K) {
                WIDTH = 3840;
                HEIGHT = 2160;
                // Probes /dev/video1 to /dev/video9, nine nodes, and stops at the first one whose
                // encoder starts; the 4K path skips checkDevice.
                for(int i=1; i<10; i++){
                    HDMI_IN_DEV = "/dev/video" + i;
                    if (openCaptureDevice(watcher)) {
                        break;
                    }
                }
                return;
            }

            WIDTH = 1920;
            HEIGHT = 1080;
            checkDevice(wantLast);
            openCaptureDevice(watcher);
        });
    }

    private boolean openCaptureDevice(CameraEncoderV3.OnCameraEncoderListener watcher) {
        // Does nothing and returns false while an encoder is already set, which is why stopCapture
        // must have run first.
        if (null == mEncoder) {
            // pick the supported frame rate closest to 12
            int frameRate = 12;
            int diff = Integer.MAX_VALUE;
            // Strict less-than keeps the earlier entry on a tie: if the list held 10 and 15, 10
            // differs by 2 and 15 by 3, so 10 is chosen. An empty list leaves 12.
            for (int supportedFps : VideoConstant.ListFramerateValue) {
                int curDiff = Math.abs(supportedFps - 12);
                if (curDiff < diff) {
                    frameRate = supportedFps;
                    diff = curDiff;
                }
            }
            LogUtil.d(TAG, "open encoder frameRate:", frameRate);
            if (startEncoder(frameRate)) {
                LogUtil.i(TAG, "open encoder success:", HDMI_IN_DEV);
                if (null != watcher) {
                    mCapturing = true;
                    mFrameWatchThread = new Thread(() -> {
                        LogUtil.i(TAG, "watch thread start");
                        // The one-second poll timeout makes the loop recheck mCapturing regularly,
                        // and an interrupt from stopCapture ends a blocked poll through
                        // InterruptedException.
                        while (mCapturing) {
                            try {
                                FrameData frame = mDecodeQueue.poll(1, TimeUnit.SECONDS);
                                if (frame != null) {
                                    watcher.onEncoderDataCallBack(frame);
                                }
                            } catch (InterruptedException iex) {
                                LogUtil.i(TAG, "watch thread break out");
                                break;
                            } catch (Throwable ex) {
                                LogUtil.e(TAG, "watch thread error:", ex);
                            }
                        }
                        LogUtil.i(TAG, "watch thread stopped");
                    });
                    mFrameWatchThread.start();
                }
                return true;
            }

            LogUtil.e(TAG, "open encoder error:", HDMI_IN_DEV);
            // Release only the failed encoder, so the caller can try another device.
            mEncoder.stopThread();
            mEncoder = null;
        }

        return false;
    }

    private EncoderParameter getEncodeParam(int frameRate) {
        EncoderParameter ep = new EncoderParameter();
        ep.mBitrate = BIT_RATE;
        ep.mFrameRate = frameRate;
        ep.mWidth = WIDTH;
        ep.mHeight = HEIGHT;
        ep.mIFramePeroid = I_FRAME_PERIOD;
        ep.mMimeType = HDMI_IN_FORMAT;
        ep.mProfile = PROFILE;
        ep.mRateControlMode = RATE_MODE;
        return ep;
    }

    public void startCapture(SurfaceView surface) {
        LogUtil.d(TAG, "startCapture:", surface);
        stopCapture(false);

        mVhdHandler.post(() -> {
            // If no device is listed, probes /dev/video0 to /dev/video9 in turn.
            if (!checkDevice(false)) {
                for (int i = 0; i < 10; i++) {
                    HDMI_IN_DEV = "/dev/video" + i;
                    if (openCaptureDevice(surface)) {
                        break;
                    }
                }
                return;
            }
            openCaptureDevice(surface);
        });
    }

    private boolean startEncoder(int frameRate) {
        // The encoder is assigned before startThread, so on a false result or an exception the
        // caller can still stop it and clear mEncoder.
        mEncoder = new CameraEncoderV3(HDMI_IN_DEV, new VHDVideoDevice(), getEncodeParam(frameRate), mDecodeQueue, null, false, 60 * 1000);
        try {
            return mEncoder.startThread();
        } catch (Throwable e) {
            LogUtil.e(TAG, "open encoder exception:", e);
            return false;
        }
    }

    private boolean openCaptureDevice(SurfaceView surface) {
        if (null == mEncoder) {
            if (startEncoder(PREVIEW_FPS)) {
                try {
                    LogUtil.i(TAG, "open encoder success:", HDMI_IN_DEV);
                    if (null == mPlayer) {
                        mPlayer = new Player(surface, HDMI_IN_FORMAT, "", WIDTH, HEIGHT, 0, PREVIEW_FPS, mDecodeQueue, null, false);
                        // Created while running on the capture handler thread, so this Handler is
                        // bound to that thread's looper.
                        mPlayer.setCallbackHandler(new Handler());
                    }
                    mPlayer.startThread();
                    LogUtil.i(TAG, "open player success:", HDMI_IN_DEV);
                    return true;
                } catch (Throwable e) {
                    LogUtil.e(TAG, "open encoder player err:", e);
                }
                return false;
            }

            LogUtil.e(TAG, "open encoder error:", HDMI_IN_DEV);
            mEncoder.stopThread();
            mEncoder = null;
        }
        return false;
    }

    public void stopCapture(boolean release) {
        LogUtil.i(TAG, "stopCapture:", release);
        ensureHandler();
        Handler vhdHandler = mVhdHandler;
        // The field is cleared right away so a later call builds a new thread, while the local
        // copy still takes this teardown task.
        if (release) {
            mVhdHandler = null;
        }
        vhdHandler.post(() -> {
            // The one-second sleep delays teardown, and every task posted after it waits as well.
            BaseUtil.sleep(1000L);
            if (null != mEncoder) {
                mEncoder.stopThread();
                mEncoder = null;
            }

            mCapturing = false;
            if (null != mFrameWatchThread) {
                mFrameWatchThread.interrupt();
                mFrameWatchThread = null;
            }

            LogUtil.i(TAG, "stopCapture, stop");
            if (null != mPlayer) {
                mPlayer.stopThread();
                mPlayer = null;
            }

            // Cleared last, after producer and consumers have stopped, so the next session does
            // not start with old frames.
            mDecodeQueue.clear();
            if (release) {
                ((HandlerThread) vhdHandler.getLooper().getThread()).quit();
            }
        });
    }

    private boolean checkDevice(boolean wantLast) {
        if (null != mEncoder) {
            // Within the handler task this only queues another teardown behind the current task,
            // so it runs after the open that follows.
            stopCapture(false);
        }

        VHDDeviceInfo[] devices = VHDVideoDevice.getDeviceInfoList();
        LogUtil.i(TAG, "checkDevice, found:", Arrays.toString(devices));
        if (devices != null && devices.length > 0) {
            if (BaseUtil.isC8Series()) {
                // On C8-series devices: with 3 devices, wantLast picks devices[2] and otherwise
                // devices[1]; with a single device, devices[0] is picked either way.
                if (wantLast || devices.length < 2) {
                    HDMI_IN_DEV = devices[devices.length - 1].getDeviceName();
                } else {
                    HDMI_IN_DEV = devices[1].getDeviceName();
                }
            } else {
                HDMI_IN_DEV = devices[0].getDeviceName();
            }
            return true;
        }
        return false;
    }
}
