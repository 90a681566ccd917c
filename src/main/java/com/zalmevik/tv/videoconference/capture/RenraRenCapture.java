/*
 * Connects a USB-display screen-sharing SDK to the meeting and to a standalone HDMI-style viewer.
 * config registers one SDK callback that tracks client devices, opens or closes a QUICK_SHARE
 * local share when a client asks to show or hide, and forwards audio and video frames to whichever
 * FrameCallback is set. startRender supplies that callback: video goes into a bounded queue read
 * by a decoding Player on the given SurfaceView, and audio goes back to the SDK's AudioManager. A
 * default PairCallback handles USB pairing on VHD devices, sending the TV's Wi-Fi or hotspot
 * credentials and IP to the attached device. All state is static and shared.
 */
package com.zalmevik.tv.videoconference.capture;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.HdmiShowActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.WifiUtil;
import com.renraren.usbdisplay.sdk.AudioManager;
import com.renraren.usbdisplay.sdk.ClientDevice;
import com.renraren.usbdisplay.sdk.ClientManager;
import com.renraren.usbdisplay.sdk.PayLoad;
import com.renraren.usbdisplay.sdk.UsbDisplayHelper;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.video.Player;

import java.util.concurrent.LinkedBlockingQueue;

public class RenraRenCapture {
    private static final String TAG = "RenraRenCapture";
    private static final ClientManager clientManager = ClientManager.getInstance();
    private static FrameCallback callback;
    private static PairCallback pairCallback;
    private static Player mPlayer = null;
    /**
     * Holds at most 10 frames; offer drops a frame instead of blocking when the player falls
     * behind.
     */
    private static final LinkedBlockingQueue<FrameData> mDecodeQueue = new LinkedBlockingQueue<>(10);

    public static String IP;
    /**
     * Zero until the SDK reports a resolution, and startRender waits for that.
     */
    public static int WIDTH; //视频画面宽度
    public static int HEIGHT; //视频画面高度

    /**
     * Set on USB attach: true when Wi-Fi is connected, false when Ethernet is, unchanged if
     * neither.
     */
    private static boolean sIsWifi;

    public static void startDetect() {
        LogUtil.i(TAG, "startDetect");
        UsbDisplayHelper.getInstance().start("TV", "2.2.2");
    }

    public static void stopDetect() {
        LogUtil.d(TAG, "stopDetect");
        UsbDisplayHelper.getInstance().stop();
    }

    /**
     * Reads IP when it runs, not when it was posted.
     */
    private static final Runnable mKickOutRunnable = new Runnable() {
        @Override
        public void run() {
            UsbDisplayHelper.getInstance().kickOut(IP);
        }
    };

    public static void kickOut(boolean delay) {
        if (!TextUtils.isEmpty(IP)) {
            LogUtil.d(TAG, "kickOut:", IP, ", delay:", delay);
            // Removing before posting collapses repeated calls into a single pending kick-out; a
            // delay of true waits 1000 ms.
            TaskService.getInstance().removeTaskInMain(mKickOutRunnable);
            TaskService.getInstance().postTaskInMain(mKickOutRunnable, delay ? 1000 : 0);
        }
    }

    public static void startRender(SurfaceView surfaceView, Callback<Point> sizeCallback) {
        LogUtil.d(TAG, "startRender:", WIDTH, "x", HEIGHT);
        // Each retry reposts itself 200 ms later on the main thread, so it keeps polling until
        // both dimensions are non-zero.
        if (WIDTH == 0 || HEIGHT == 0) {
            //分辨率未知，延时尝试再次render
            TaskService.getInstance().postTaskInMain(() -> RenraRenCapture.startRender(surfaceView, sizeCallback), 200);
            return;
        }
        // Posting to the view runs the size callback on the view's UI thread.
        surfaceView.post(() -> {
            if (sizeCallback != null) {
                sizeCallback.callback(new Point(WIDTH, HEIGHT));
            }
        });
        // The player is built only once, with the size known now; later resolution changes reach
        // only sizeCallback.
        if (mPlayer == null) {
            mPlayer = new Player(surfaceView, "video/avc", "", WIDTH, HEIGHT, 0, 30, mDecodeQueue, null, false);
        }
        // Replaces any callback set through setCallback, so SDK frames now feed this view.
        callback = new FrameCallback() {
            @Override
            public void onVideoFrame(String path, byte[] buf, int len, int ts) {
                FrameData data = new FrameData();
                data.mData = buf;
                data.mLen = len;
                data.mImageFormat = ImageFormat.YV12;
                // When the queue is full, offer returns false and this frame is lost.
                mDecodeQueue.offer(data);
            }

            @Override
            public void onAudioFrame(String path, byte[] buf, int len, int ts) {
                AudioManager.getInstance().onReceiveAudio(new PayLoad(path, buf, len, ts));
            }

            @Override
            public void onResolution(String path, int w, int h) {
                surfaceView.post(() -> {
                    if (sizeCallback != null) {
                        sizeCallback.callback(new Point(w, h));
                    }
                });
            }
        };
        // Decoding starts only after the callback is in place.
        mPlayer.startThread();
    }

    public static void stopRender() {
        LogUtil.d(TAG, "stopRender");
        if (mPlayer != null) {
            mPlayer.stopThread();
            mPlayer = null;
        }

        // With the callback cleared, SDK frames are logged and dropped.
        callback = null;
    }

    public static void config() {
        UsbDisplayHelper.getInstance().setSdkCallback(new UsbDisplayHelper.ISdkCallback() {
            @Override
            public void onUsbAttached() {
                LogUtil.i(TAG, "onUsbAttached");
                if (pairCallback != null) {
                    pairCallback.onUsbAttach(true);
                }
            }

            @Override
            public void onUsbDetached() {
                LogUtil.i(TAG, "onUsbDetached");
                if (pairCallback != null) {
                    pairCallback.onUsbAttach(false);
                }
            }

            @Override
            public void onUsbReady() {
                LogUtil.i(TAG, "onUsbReady");
                if (pairCallback != null) {
                    pairCallback.onUsbReady();
                }
            }

            @Override
            public void onUsbDeviceConfigured() {
                LogUtil.i(TAG, "onUsbDeviceConfigured");
                if (pairCallback != null) {
                    pairCallback.onUsbConfigured();
                }
            }

            @Override
            public void onClientConnected(String path) {
                LogUtil.i(TAG, "onClientConnected:", path);
                ClientDevice device = new ClientDevice(path);
                clientManager.addClient(device);
            }

            @Override
            public void onClientDisconnected(String path) {
                LogUtil.i(TAG, "onClientDisconnected:", path);
                // A disconnect is handled as a hide first, so the share closes and IP is cleared
                // before the device is removed.
                onClientRequestHide(path);
                if (clientManager.findDeviceByIp(path) != null) {
                    AudioManager.getInstance().setInactivate(path);
                }
                clientManager.removeDevice(path);
            }

            @Override
            public void onClientNameUpdated(String path, String nickname) {
                LogUtil.i(TAG, "onClientNameUpdated:", path, ", name:", nickname);
            }

            @Override
            public void onClientTypeChanged(String path, int type) {
                LogUtil.i(TAG, "onClientTypeChanged:", path, ", type:", type);
            }

            @Override
            public void onClientResolutionChanged(String path, int w, int h) {
                LogUtil.i(TAG, "onClientResolutionChanged:", path, ", res:", w, "x", h);
                WIDTH = w;
                HEIGHT = h;
                if (callback != null) {
                    callback.onResolution(path, w, h);
                }
            }

            @Override
            public void onClientRequestShow(String path) {
                LogUtil.i(TAG, "onClientRequestShow:", path);
                IP = path;
                // Cancelling a pending kick-out keeps a client that shows again from being dropped
                // by an earlier kickOut call.
                TaskService.getInstance().removeTaskInMain(mKickOutRunnable);
                MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
                // The activity is looked up on the SDK's thread but used on the UI thread. Without
                // a meeting, the viewer activity is launched and the client's audio activated; the
                // meeting branch does not activate audio here.
                TaskService.getInstance().runOnUiThread(() -> {
                    if (activity != null) {
                        activity.openLocalShare(Capture.QUICK_SHARE, true);
                    } else {
                        HdmiShowActivity.launchHdmi(BaseUtil.sApp, Capture.QUICK_SHARE);
                        if (clientManager.findDeviceByIp(path) != null) {
                            AudioManager.getInstance().setActivate(path);
                        }
                    }
                });
            }

            @Override
            public void onClientRequestHide(String path) {
                LogUtil.i(TAG, "onClientRequestHide:", path);
                MeetingActivity activity = AppExitManager.getInstance().find(MeetingActivity.class);
                // Clearing IP makes later kickOut calls do nothing until the next show request.
                IP = "";
                if (activity != null) {
                    activity.openLocalShare(Capture.QUICK_SHARE, false);
                } else {
                    if (clientManager.findDeviceByIp(path) != null) {
                        AudioManager.getInstance().setInactivate(path);
                    }
                    HdmiShowActivity.exitHdmi();
                }
            }

            @Override
            public boolean isPermitToShow(String path) {
                LogUtil.i(TAG, "isPermitToShow:", path);
                // Every show request is accepted.
                return true;
            }

            @Override
            public void onVideoFrame(String path, byte[] frames, int length, int timestamp) {
                LogUtil.d(TAG, "onVideoFrame:", length, ", buf:", frames.length, ", ts:", timestamp);
                if (callback != null) {
                    callback.onVideoFrame(path, frames, length, timestamp);
                }
            }

            @Override
            public void onAudioFrame(String path, byte[] frames, int length, int timestamp) {
                LogUtil.d(TAG, "onAudioFrame:", length, ", buf:", frames.length, ", ts:", timestamp);
                if (callback != null) {
                    callback.onAudioFrame(path, frames, length, timestamp);
                }
            }
        });
        // Pairing handlers are set before detection starts, so USB events raised after detection
        // starts reach them.
        setPairCallback(defaultPairCallback);
        startDetect();

        //启动上次使用的ap
        WifiUtil.Wifi wifi = WifiUtil.getApFromCache();
        // The hotspot is reopened only when a cached entry has both an SSID and a password.
        if (wifi != null && !TextUtils.isEmpty(wifi.ssid) && !TextUtils.isEmpty(wifi.password)) {
            LogUtil.d(TAG, "config start ap");
            WifiUtil.openWifiAp(true);
        }
    }

    public static void setCallback(FrameCallback callback) {
        RenraRenCapture.callback = callback;
    }

    public static void setPairCallback(PairCallback pairCallback) {
        RenraRenCapture.pairCallback = pairCallback;
    }

    public static PairCallback defaultPairCallback = new PairCallback() {
        @Override
        public void onUsbAttach(boolean attach) {
            // Pairing is handled only on VHD devices; elsewhere these events are ignored.
            if (!BaseUtil.isVhd()) {
                return;
            }
            //wifi和ap互斥，只使用当前网络，不去控制断开连接
            if (attach) {
                if (NetworkUtil.isWifiConnected()) {
                    sIsWifi = true;
                } else if (NetworkUtil.isEthConnected()) {
                    sIsWifi = false;
                }
                ToastUtil.showTV(R.string.pair_attach);
            }
        }

        @Override
        public void onUsbReady() {
            if (!BaseUtil.isVhd()) {
                return;
            }

            // Wi-Fi pairing shares the current network's credentials; otherwise the hotspot is
            // opened and its credentials are used.
            WifiUtil.Wifi wifi = sIsWifi ? WifiUtil.readCurrentWifi() : WifiUtil.openWifiAp(true);
            LogUtil.i(TAG, "submit pair:", wifi);
            if (wifi != null) {
                // The IP is read 2000 ms later on a background thread; an empty or loopback
                // address counts as failure.
                TaskService.getInstance().doBackTask(() -> {
                    String ip = sIsWifi ? BaseUtil.getNetIp() : BaseUtil.getApIp();
                    LogUtil.i(TAG, "submit ip:", ip);
                    if (!TextUtils.isEmpty(ip) && !"127.0.0.1".equals(ip)) {
                        UsbDisplayHelper.getInstance().requestConfig(wifi.ssid, wifi.password, ip);
                    } else {
                        ToastUtil.showTV(R.string.pair_attach_fail);
                    }
                }, 2000);
            } else {
                ToastUtil.showTV(R.string.pair_attach_fail);
            }
        }

        @Override
        public void onUsbConfigured() {
            ToastUtil.showTV(R.string.pair_attach_success);
        }
    };

    public interface PairCallback {
        void onUsbAttach(boolean attach);

        void onUsbReady();

        void onUsbConfigured();
    }

    public interface FrameCallback {
        void onVideoFrame(String path, byte[] buf, int len, int ts);

        void onAudioFrame(String path, byte[] buf, int len, int ts);
        /**
         * Optional; the default ignores resolution changes.
         */
        default void onResolution(String path, int w, int h) {
        }
    }
}
