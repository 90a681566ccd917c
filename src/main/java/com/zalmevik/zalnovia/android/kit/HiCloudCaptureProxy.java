/*
 * Wraps one replaceable WebRTC VideoCapturer and keeps the init objects and the last start or
 * format values, so that a capturer swapped in later is brought to the same point as the one it
 * replaces. initCapture stores the context, EGL base and observer and creates a Handler on the
 * calling thread. addCapture then posts the release of the old capturer and the setup of the new
 * one to that handler, so stop, init and start run on that one thread. Non-zero width, height and
 * frame rate act as the "started" flag, and releaseCaptureBySet clears them. The class also holds
 * a list of media file paths and hands them out in a loop through the
 * MediaFileCapture.FileListener callbacks.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraCapturer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

/**
  * 采集代理，只暴露部分接口来使用
  */
public class HiCloudCaptureProxy implements HiCloudCapture, MediaFileCapture.FileListener {
    private final String TAG = "HiCloudCaptureProxy";
    // 实际的采集源，屏幕共享、摄像头共享、外部数据采集
    private VideoCapturer realCapture;
    // 实际采集的start和stop操作必须放在一个线程中
    private volatile Handler captureHandler;
    private Context context;
    private EglBase eglBase;
    // 保存已初始化的产生的各种对象
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver observer;
    // 已设置的参数
    private int width;
    private int height;
    private int frameRate;
    // 已经录制好的本地视频文件
    private int currentPosition = 0;
    private final List<String> captureFiles = new ArrayList<>();

    /**
     * Before initCapture there is no handler, so the capturer is only stored and initCapture
     * initializes it later. After initCapture the swap is posted: the old capturer and its
     * SurfaceTextureHelper are disposed, then the new one is initialized with a fresh helper and
     * started with the saved format if a start was recorded.
     */
    public void addCapture(@NonNull VideoCapturer capture) {
        HiCloudLog.d(TAG, "new  capture:" + capture + ",previous capture:" + realCapture + ",captureHandler:" + captureHandler);
        // @NonNull is only a hint; a null argument is dropped here and the current capturer is
        // left untouched.
        if (capture == null) {
            return;
        }

        if (captureHandler != null) {
            captureHandler.post(() -> {
                // This also disposes the SurfaceTextureHelper, so getSurfaceTextureHelper below
                // creates a new one for the incoming capturer.
                releaseCaptureOnly();
                addNewCapture(capture);
                if (isCaptureInitiated()) {
                    capture.initialize(getSurfaceTextureHelper(), context, observer);
                }
                if (isCaptureStarted()) {
                    capture.startCapture(width, height, frameRate);
                }
            });
        } else {
            addNewCapture(capture);
        }
    }

    public boolean hasCapture() {
        synchronized (this) {
            return realCapture != null;
        }
    }

    @Override
    public boolean isCustomizedCapture() {
        synchronized (this) {
            HiCloudLog.d(TAG, "isCustomizedCapture:" + realCapture);
            return realCapture instanceof CustomVideoCapture;
        }
    }

    @Override
    public boolean isFileCapture() {
        synchronized (this) {
            HiCloudLog.d(TAG, "isFileCapture:" + realCapture);
            return realCapture instanceof MediaFileCapture;
        }
    }

    public boolean isExternalCapture() {
        synchronized (this) {
            HiCloudLog.d(TAG, "isExternalCapture:" + realCapture);
            return realCapture instanceof ExternalCameraCapture;
        }
    }

    /**
     * When the current capturer is not a CustomVideoCapture, the frame is dropped with only a
     * warning.
     */
    public void sendCustomVideoData(HiCloudRTCBase.VideoFrame frame) {
        synchronized (this) {
            if (realCapture instanceof CustomVideoCapture) {
                ((CustomVideoCapture)realCapture).putPacket(frame);
            } else {
                HiCloudLog.w(TAG, "no real customer capture");
            }
        }
    }

    /**
     * When fromSetCapture is true and a format is recorded, nothing is released. Otherwise the
     * capturer is released on the handler thread, at once if already on it or else by posting. The
     * init objects and format are cleared immediately, so isCaptureInitiated and isCaptureStarted
     * are false even before a posted release runs.
     */
    public void releaseCaptureBySet(boolean fromSetCapture) {
        HiCloudLog.d(TAG, "releaseCapture isScreenCast:" + isScreenCast() + ",bySet:" + fromSetCapture);
        if (fromSetCapture && isCaptureStarted()) {
            HiCloudLog.w(TAG, "releaseCapture while capturing");
        } else {
            if (captureHandler != null) {
                if (captureHandler.getLooper().getThread() == Thread.currentThread()) {
                    releaseCaptureOnly();
                } else {
                    captureHandler.post(this::releaseCaptureOnly);
                }
            }

            context = null;
            eglBase = null;
            observer = null;
            // From here on, addCapture only stores capturers until initCapture is called again.
            captureHandler = null;

            width = 0;
            height = 0;
            frameRate = 0;
        }

        HiCloudLog.d(TAG, "releaseCapture done:" + isScreenCast());
    }

    @Override
    public void initCapture(@NonNull Context context, @NonNull EglBase eglBase, @NonNull CapturerObserver observer) {
        HiCloudLog.d(TAG, "initCapture");
        this.context = context;
        this.eglBase = eglBase;
        this.observer = observer;
        captureHandler = new Handler();

        synchronized (this) {
            if (realCapture != null) {
                realCapture.initialize(getSurfaceTextureHelper(), context, observer);
            }
        }
    }

    @Override
    public boolean isScreenCast() {
        synchronized (this) {
            if (realCapture != null) {
                return realCapture.isScreencast();
            }
        }
        return false;
    }

    @Override
    public void releaseCapture() {
        releaseCaptureBySet(false);
    }

    /**
     * Passes the current capturer back through addCapture. On the handler thread it is stopped and
     * disposed, then stored again, initialized and restarted with the recorded state. With no
     * capturer, addCapture returns at its null check.
     */
    @Override
    public void restartCapture() {
        VideoCapturer capture;
        synchronized (this) {
            HiCloudLog.d(TAG, "restartCapture:" + realCapture);
            capture = realCapture;
        }

        addCapture(capture);
    }

    private void addNewCapture(VideoCapturer capture) {
        synchronized (this) {
            realCapture = capture;
            HiCloudLog.d(TAG, "addNewCapture:" + realCapture);
        }
    }

    /**
     * Stop and dispose errors are swallowed, and the finally block clears realCapture even if they
     * throw. The helper is disposed outside the lock.
     */
    private void releaseCaptureOnly() {
        HiCloudLog.d(TAG, "releaseCaptureOnly");
        synchronized (this) {
            if (realCapture != null) {
                try {
                    realCapture.stopCapture();
                    realCapture.dispose();
                } catch (Exception ignored) {
                } finally {
                    realCapture = null;
                }
            }
        }

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }

        HiCloudLog.d(TAG, "releaseCaptureOnly done");
    }

    /**
     * Created lazily. If eglBase is null, the helper is created without a shared EGL context.
     */
    private SurfaceTextureHelper getSurfaceTextureHelper() {
        if (surfaceTextureHelper == null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase != null ? eglBase.getEglBaseContext() : null);
        }

        return surfaceTextureHelper;
    }

    public boolean isCaptureInitiated() {
        synchronized (this) {
            return context != null && eglBase != null && observer != null;
        }
    }

    /**
     * Started means all three values are non-zero. For example, startCapture(640, 480, 0) is not
     * counted as started.
     */
    private boolean isCaptureStarted() {
        return width != 0 && height != 0 && frameRate != 0;
    }

    // 摄像头采集时，由外部提供采集尺寸和帧率
    public void initCamera(int captureWidth, int captureHeight, int frameRate) {
        synchronized (this) {
            if (realCapture instanceof CameraCapturer) {
                ((CameraCapturer)realCapture).initCamera(captureWidth, captureHeight, frameRate);
            }
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(int cameraIndex, boolean reopen) {
        synchronized (this) {
            if (realCapture instanceof CameraCapturer) {
                ((CameraCapturer) realCapture).switchCamera(cameraIndex, reopen, null);
            } else {
                HiCloudLog.w(TAG, "switchCamera failed: not a cameraCapturer");
            }
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int frameRate) {
        HiCloudLog.d(TAG, "changeCaptureFormat to:" + width + "x" + height + "@" + frameRate + "fps");
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;

        synchronized (this) {
            if (realCapture != null) {
                realCapture.changeCaptureFormat(width, height, frameRate);
            }
        }
    }

    @Override
    public void startCapture(int width, int height, int frameRate) {
        HiCloudLog.d(TAG, "startCapture to:" + width + "x" + height + "@" + frameRate + "fps");
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;

        synchronized (this) {
            if (realCapture != null) {
                realCapture.startCapture(width, height, frameRate);
            }
        }
    }

    // 采集文件
    public void addCapturedFile(String mediaFile) {
        File file = new File(mediaFile);
        if (file.exists()) {
            // 文件存在则加载该文件，否则忽略
            transverseFiles(file);
        }
    }

    /**
     * After this, onFileRequest returns null until new files are added.
     */
    public void removeCapturedFile() {
        captureFiles.clear();
        currentPosition = 0;
    }

    /**
     * listFiles returns null for unreadable directories, and those are skipped. The order of
     * entries follows listFiles and is not sorted here.
     */
    private void transverseFiles(@NonNull File file) {
        if (file.isDirectory()) {
            File[] dirFiles = file.listFiles();
            if (dirFiles != null && dirFiles.length > 0) {
                for (File subFile : dirFiles) {
                    transverseFiles(subFile);
                }
            }
        } else {
            captureFiles.add(file.getAbsolutePath());
            HiCloudLog.d(TAG, "transverseFiles added:" + file.getAbsolutePath());
        }
    }

    @Override
    public String onFileRequest() {
        if (captureFiles.size() <= currentPosition) {
            currentPosition = 0;
        }
        String mediaFile = null;
        if (captureFiles.size() > currentPosition) {
            mediaFile = captureFiles.get(currentPosition++);
        }

        return mediaFile;
    }

    @Override
    public boolean onFileSwitch() {
        boolean switchResult = false;
        // 大于1个文件是才进行切换
        if (captureFiles.size() > 1) {
            switchResult = true;

            if (captureHandler != null) {
                captureHandler.post(() -> {
                    try {
                        // 重新设置一遍采集格式
                        synchronized (HiCloudCaptureProxy.this) {
                            if (realCapture != null) {
                                realCapture.changeCaptureFormat(width, height, frameRate);
                            }
                        }
                    }catch (Exception e) {
                        HiCloudLog.e(TAG, "onFileSwitch Exception:" + e);
                    }
                });
            }
        }

        return switchResult;
    }

    @Override
    public boolean onFileRepeated() {
        return captureFiles.size() == currentPosition;
    }
}
