/*
 * Drives one Android legacy Camera preview for a settings screen, drawing into either a
 * TextureView or a SurfaceView. Camera open, close and preview work runs on a private
 * HandlerThread as messages. View callbacks, camera errors and RTC device-change events feed into
 * that thread, or repost initCamera on the preview view's UI queue. An initVideoView overload must
 * be called first: it starts the thread, registers for device changes and restores the saved
 * selection. initCamera then rebuilds the list of usable camera ids and queues an open. The
 * selection is a position that wraps modulo the list size; closeCamera and release undo this
 * setup.
 */
package com.zalmevik.tv.videoconference.util;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.hitry.sdk.model.CameraDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * handleMessage receives the messages sent to mCameraHandler, so it runs on the camera thread;
 * onDeviceChange is the RTC engine's device-change hook.
 */
public class CameraSettingController implements Handler.Callback, ConferenceManager.DeviceChangeCallback {
    private static final int MSG_OPEN_CAMERA = 1;
    private static final int MSG_CLOSE_CAMERA = 2;
    private static final int MSG_START_PREVIEW = 3;
    /**
     * Milliseconds used for every delayed initCamera repost.
     */
    private static final int DELAYED = 1_000;
    /**
     * Maximum number of delayed re-inits after consecutive open failures before the counter is
     * reset and retrying stops.
     */
    private static final int REFRESH_TIME = 3;
    /**
     * On VHDT devices getNowCameraId skips list position 1; getCameraShowIndex uses the same value
     * as its threshold.
     */
    public static final int VHDT_HDMI_CAMERA_ID = 1;

    private final String TAG;
    /**
     * Camera ids that may be opened, rebuilt by initCamera; while empty, handlerOpenCamera returns
     * at once.
     */
    private final List<Integer> mCameraIds = new ArrayList<>();
    private Handler mCameraHandler;
    private HandlerThread mCameraThread;
    private Camera mCamera;
    private SurfaceView mVideoSv;
    private TextureView mVideoTv;
    private Callback<Integer> mListener;
    private boolean mOpenCamera;
    private boolean mNoMirror;
    /**
     * A position into mCameraIds, not a camera id; it may grow past the list size and is reduced
     * modulo the size when read.
     */
    private int mSelectCamera = 0;
    /**
     * Set only in commercial switch mode, where initCamera copies it into mCameraIds.
     */
    private List<Integer> mSpecialCameraIds;
    private SurfaceTexture mTexture;
    private int mRetryNum = 0;
    /**
     * One-shot listener for the next close; handlerCloseCamera invokes it and clears it after a
     * real release.
     */
    private Callback<Void> mReleaseCallback;

    /**
     * Both initVideoView overloads call this, so the handler exists before any surface callback
     * posts to it.
     */
    private void init() {
        startCameraThread();
        RtcWrapper.rtcEngine().setDeviceChangeCallback(this);
    }

    /**
     * Cancels pending initCamera posts and lets already-queued messages finish before the thread
     * quits. The camera is released only by a MSG_CLOSE_CAMERA message, which this method does not
     * send.
     */
    public void release() {
        if (getPreviewView() != null) {
            getPreviewView().removeCallbacks(initCameraRunnable);
        }
        stopCameraThread();
        RtcWrapper.rtcEngine().removeDeviceChangeCallback(this);
    }

    /**
     * When the texture becomes available, it is stored and preview is requested on the camera
     * thread. If the camera is not open yet, handlerStartPreview returns early and
     * handlerOpenCamera starts the preview later.
     */
    TextureView.SurfaceTextureListener mTextureViewListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtil.i(TAG, "camera handle, tex onSurfaceTextureAvailable:",
                    width, "x", height);
            mTexture = surface;
            mCameraHandler.post(() -> handlerStartPreview());
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtil.i(TAG, "camera handle, tex onSurfaceTextureSizeChanged:",
                    width, "x", height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtil.i(TAG, "camera handle, tex onSurfaceTextureDestroyed");
            // Returning false leaves releasing the SurfaceTexture to the caller rather than to the
            // TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    SurfaceHolder.Callback mSurfaceHolder = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.i(TAG, "camera handle, surfaceCreated:",
                    holder);
            // Posted rather than called so that every Camera call stays on the camera thread.
            mCameraHandler.post(() -> handlerStartPreview());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.i(TAG, "camera handle, surfaceChanged:", format,
                    ", size:", width, "x", height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.i(TAG, "camera handle, surfaceDestroyed:",
                    holder);
        }
    };

    public CameraSettingController(String tag) {
        this.TAG = tag + "CameraSettingController";
    }

    public void setCameraListener(Callback<Integer> listener) {
        mListener = listener;
    }

    public void initVideoView(TextureView videoView) {
        initVideoView(videoView, false);
    }

    /**
     * The existing texture is read after the listener is set, because the availability callback
     * does not fire for a texture that is already available.
     */
    public void initVideoView(TextureView videoView, boolean noMirror) {
        init();
        this.mVideoTv = videoView;
        this.mNoMirror = noMirror;
        setPreviewMirror();
        videoView.setSurfaceTextureListener(mTextureViewListener);
        mTexture = videoView.getSurfaceTexture();
        LogUtil.i(TAG, "camera handle, initVideoView surfaceTexture:", mTexture);
    }

    /**
     * Runs on the view's UI thread. The mirror flag starts from the stored preference. For the
     * commercial built-in camera it is inverted; on non-VHDT devices it is XORed with
     * front-facing; on VHDT it is used unchanged. A flip scales x by -1 and shifts by the width.
     * For example, with width 1280, x maps to 1280 - x, so the image stays in view.
     */
    public void setPreviewMirror() {
        if (!mNoMirror && this.mVideoTv != null) {
            this.mVideoTv.post(() -> {
                Matrix transMatrix = new Matrix();
                int cameraId = getNowCameraId();
                boolean mirror = SPUtil.getInstance().getMirrorImage();
                if (TvUtil.isCommercialSwitchCamera() && cameraId == TvUtil.commercialBuiltInCameraId()) {
                    mirror = !mirror;
                } else if (!BaseUtil.isVhdT()) {
                    mirror = BaseUtil.isFrontCamera(cameraId) ^ mirror;
                }
                LogUtil.i(TAG, "setPreviewMirror:", cameraId, " -> ", mirror);

                transMatrix.postScale(mirror ? -1 : 1, 1);
                transMatrix.postTranslate(mirror ? this.mVideoTv.getWidth() : 0, 0);
                this.mVideoTv.setTransform(transMatrix);
            });
        }
    }

    /**
     * No mirror transform is applied here, because setPreviewMirror acts only on mVideoTv.
     */
    public void initVideoView(SurfaceView videoView) {
        init();
        this.mVideoSv = videoView;
        mVideoSv.getHolder().addCallback(mSurfaceHolder);
        LogUtil.i(TAG, "camera handle, initVideoView surface:",
                mVideoSv);
    }

    /**
     * Prefers the TextureView when both views are set.
     */
    private View getPreviewView() {
        if (mVideoTv == null) {
            return mVideoSv;
        }
        return mVideoTv;
    }

    /**
     * In commercial mode the saved camera id is turned into its position in mSpecialCameraIds. For
     * example, saved id 5 with list [3, 5] gives position 1. If the id is absent, the previous
     * position is kept; if it repeats, the last match wins. Otherwise the saved id is used as the
     * position, since that list is 0..n-1.
     */
    private void startCameraThread() {
        mCameraThread = new HandlerThread("CameraSettingThread");
        mCameraThread.start();
        mCameraHandler = new Handler(mCameraThread.getLooper(), this);
        int cameraId = SPUtil.getInstance().getCameraId();
        if (TvUtil.isCommercialSwitchCamera()) {
            mSpecialCameraIds = TvUtil.getCommercialExtCameraId();
            for (int i = 0; i < mSpecialCameraIds.size(); i++) {
                if (cameraId == mSpecialCameraIds.get(i)) {
                    LogUtil.i(TAG, "get camera index:", i,
                            " from cameraId:",
                            mSpecialCameraIds.get(i));
                    mSelectCamera = i;
                }
            }
        } else {
            mSelectCamera = cameraId;
        }
    }

    private void stopCameraThread() {
        if (mCameraThread != null) {
            mCameraThread.quitSafely();
        }
        // Clearing the handler makes switchCamera, closeCamera and initCamera skip sending
        // messages afterwards.
        mCameraThread = null;
        mCameraHandler = null;
    }

    public Handler getCameraHandler() {
        return mCameraHandler;
    }

    /**
     * A null index advances to the next camera. Close is queued before open on the same looper, so
     * the old camera is released first; handlerOpenCamera only calls Camera.open when mCamera is
     * null.
     */
    public void switchCamera(Integer index) {
        LogUtil.i(TAG, "switchCamera:", index);
        if (index != null) {
            mSelectCamera = index;
        } else {
            mSelectCamera++;
        }
        if (this.mCameraHandler != null) {
            this.mCameraHandler.sendEmptyMessage(MSG_CLOSE_CAMERA);
            this.mCameraHandler.sendEmptyMessage(MSG_OPEN_CAMERA);
        }
    }

    /**
     * Needs an open camera and either target. The SurfaceView wins when both are set. Errors are
     * only logged, so the camera thread keeps running.
     */
    private void handlerStartPreview() {
        if (null == mVideoSv && null == mTexture
                || null == mCamera) {
            LogUtil.i(TAG, "handlerStartPreview, null");
            return;
        }
        try {
            if (null != mVideoSv) {
                mCamera.setPreviewDisplay(mVideoSv.getHolder());
            } else {
                mCamera.setPreviewTexture(mTexture);
            }
            mCamera.startPreview();// 开启预览
            LogUtil.i(TAG, "handlerStartPreview, end");
        } catch (Throwable t) {
            LogUtil.e(TAG, "handlerStartPreview, e:", t);
        }
    }

    /**
     * Drops queued opens and pending re-inits so nothing reopens right after the close. With no
     * handler, the callback is never invoked.
     */
    public void closeCamera(Callback<Void> callback) {
        LogUtil.i(TAG, "closeCamera");
        if (this.mCameraHandler != null) {
            this.mReleaseCallback = callback;
            this.mCameraHandler.removeMessages(MSG_OPEN_CAMERA);
            getPreviewView().removeCallbacks(initCameraRunnable);
            this.mCameraHandler.sendEmptyMessage(MSG_CLOSE_CAMERA);
        }
    }

    /**
     * Reuses mCamera if one is already open. It then saves the id, installs the error handler,
     * picks a preview size, starts preview and notifies the listener with the device camera count.
     */
    private void handlerOpenCamera() {
        LogUtil.i(TAG, "openCamera in ", mCameraIds.size());
        if (mCameraIds.size() == 0) {
            return;
        }
        try {
            setPreviewMirror();
            int cameraId = getNowCameraId();
            if (null == mCamera) {
                mCamera = Camera.open(cameraId);
                LogUtil.i(TAG, "openCamera:", mCamera, " for:", cameraId);
            }
            //save camera id
            SPUtil.getInstance().setCameraId(cameraId);

            RtcWrapper.rtcEngine().setCamera(false);
            // 摄像头图像未采集成功时调用
            mCamera.setErrorCallback((error, camera) -> {
                LogUtil.i(TAG, "camera handle onError:", error);
                if (this.mCameraHandler != null) {
                    mCameraHandler.sendEmptyMessage(MSG_CLOSE_CAMERA);
                }
                if (error != Camera.CAMERA_ERROR_EVICTED) {
                    getPreviewView().post(initCameraRunnable);
                } else if (this.mListener != null) {
                    this.mListener.callback(Camera.getNumberOfCameras());
                }
            });
            LogUtil.i(TAG, "camera handle setting:", mCamera);
            try {
                Camera.Parameters camera_Parameters = mCamera.getParameters();
                List<Camera.Size> list = camera_Parameters.getSupportedPreviewSizes();
                // start from the narrower of the first and last entries, then take the widest up to 1920
                Camera.Size maxSize = list.get(list.size() - 1);
                if (list.get(0).width < maxSize.width) {
                    maxSize = list.get(0);
                }

                StringBuffer sizes = new StringBuffer();
                // Example: widths [640, 1280, 1920, 3840] start at 640. Scanning from the end,
                // 3840 is rejected above 1920, 1920 is taken and 1280 is not wider, so the result
                // is 1920. When the BaseUtil vendor check passes, the cap is lifted and 3840 is
                // chosen. An empty list throws into the inner catch, so the parameters are skipped
                // but the open continues.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Camera.Size size = list.get(i);
                    if (size.width > maxSize.width && (size.width <= 1920 || BaseUtil.isDahua())) {
                        maxSize = size;
                    }
                    sizes.append(size.width).append("x").append(size.height).append(", ");
                }
                LogUtil.d(TAG, "camera handle size:", sizes.toString(),
                        " -> ", maxSize.width);
                camera_Parameters.setPreviewSize(maxSize.width, maxSize.height);
                if (BaseUtil.isDahua()) {
                    CameraDeviceInfo device = DahuaUtil.getCameraInfo(cameraId);
                    if (device != null) {
                        // Sets a full-frame layout (origin 0, size 1x1) for the device returned by
                        // the vendor helper.
                        camera_Parameters.set("layout", "[{\"id\":\"" + device.getId()
                                + "\",\"layout\":{\"x\":0, \"y\":0, \"z\":0, \"w\":1, \"h\":1}}]");
                    }
                }
                mCamera.setParameters(camera_Parameters);
                LogUtil.i(TAG, "camera handle setSize:", maxSize.width,
                        "x", maxSize.height);
            } catch (Exception e) {
                LogUtil.i(TAG, "camera handle parameter error:", e);
            }
            LogUtil.i(TAG, "camera handle preview:", mCamera);
            // Started here because the surface may already exist; if it does not, the surface
            // callbacks start the preview later.
            handlerStartPreview();
            // Visibility must change on the UI thread.
            getPreviewView().post(() -> {
                getPreviewView().setVisibility(View.VISIBLE);
            });
            mOpenCamera = true;
            mRetryNum = 0;
            if (mListener != null) {
                mListener.callback(Camera.getNumberOfCameras());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "camera handle error:", e);
            if (mRetryNum < REFRESH_TIME && !(BaseUtil.isInstalled("com.zalmevik.tv.globalui")
                    && Camera.getNumberOfCameras() == 0)) {
                mRetryNum++;
                getPreviewView().postDelayed(initCameraRunnable, DELAYED);
            } else {
                mRetryNum = 0;
            }
        }
    }

    /**
     * With an empty list, the raw position is returned. Otherwise it wraps: position 5 with 3 ids
     * gives index 2. On VHDT, index 1 is skipped by advancing mSelectCamera once; with 2 ids,
     * index 1 becomes index 0. This call can therefore change the selection.
     */
    public int getNowCameraId() {
        if (mCameraIds.size() == 0) {
            LogUtil.e(TAG, "getNowCameraId size = 0 ");
            return mSelectCamera;
        }
        int index = mSelectCamera % mCameraIds.size();
        //VHDT如果是1需要跳过
        if (BaseUtil.isVhdT()) {
            if (index == VHDT_HDMI_CAMERA_ID) {
                mSelectCamera++;
                index = mSelectCamera % mCameraIds.size();
            }
        }
        LogUtil.i(TAG, "getNowCameraId:", index, " -> ", mCameraIds.get(index));
        return mCameraIds.get(index);
    }

    /**
     * Gives a 1-based number for display, shifting ids at or above 1 down by one. For example, id
     * 0 gives 1, id 2 gives 2 and id 3 gives 3.
     */
    public int getCameraShowIndex() {
        int cameraId = getNowCameraId();
        if (cameraId >= VHDT_HDMI_CAMERA_ID) {
            cameraId--;
        }
        return cameraId + 1;
    }

    /**
     * Checks the list size first, so an empty list gives false without calling getNowCameraId.
     */
    public boolean isFirstCamera() {
        return (mCameraIds.size() > 0) && getNowCameraId() == mCameraIds.get(0);
    }

    /**
     * The release callback fires even when no camera is open. Each teardown step has its own try,
     * so a failing step does not skip the later ones.
     */
    private void handlerCloseCamera() {
        LogUtil.i(TAG, "closeCamera:", mCamera);
        if (null == mCamera) {
            if (this.mReleaseCallback != null) {
                this.mReleaseCallback.callback(null);
            }
            return;
        }
        try {
            mCamera.setPreviewDisplay(null);
        } catch (Throwable t) {
            LogUtil.e(TAG, "closeCamera, setPreviewDisplay:", t);
        }
        try {
            mCamera.stopPreview();
        } catch (Throwable t) {
            LogUtil.e(TAG, "closeCamera, stopPreview:", t);
        }
        try {
            Camera activeCamera = this.mCamera;
            // The field is cleared before release, so even if release throws, the next open calls
            // Camera.open again.
            this.mCamera = null;
            activeCamera.release();
        } catch (Throwable t) {
            LogUtil.e(TAG, "closeCamera, release:", t);
        }
        LogUtil.i(TAG, "closeCamera, released");
        mOpenCamera = false;
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.callback(null);
        }
        this.mReleaseCallback = null;

        VhdUtil.setVhdLed(false, false);
        // On the UI thread, the texture is cleared to black so the last frame does not linger,
        // then the view is hidden.
        getPreviewView().post(() -> {
            if (mVideoTv != null) {
                try {
                    clearSurface(mVideoTv.getSurfaceTexture());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            getPreviewView().setVisibility(View.GONE);
        });
    }

    public boolean openingCamera() {
        return mOpenCamera;
    }

    /**
     * Runs on whichever thread calls it, including the UI thread through initCameraRunnable. The
     * listener gets the raw device count, not the list size.
     */
    public void initCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        LogUtil.i(TAG, "initCamera, numberOfCameras:",
                numberOfCameras);
        mCameraIds.clear();
        if (TvUtil.isCommercialSwitchCamera()) {
            mCameraIds.addAll(mSpecialCameraIds);
        } else {
            for (int i = 0; i < numberOfCameras; i++) {
                // On RK3588 the highest camera id is left out of the list.
                if (BaseUtil.isRk3588() && i == numberOfCameras - 1) {
                    continue;
                }
                mCameraIds.add(i);
            }
            // With no cameras reported and the specific package installed, id 0 is still listed so
            // an open is attempted.
            if (numberOfCameras == 0 && BaseUtil.isInstalled("com.zalmevik.tv.globalui")) {
                mCameraIds.add(0);
            }
        }

        if (this.mListener != null) {
            this.mListener.callback(numberOfCameras);
        }
        if (this.mCameraHandler != null) {
            this.mCameraHandler.sendEmptyMessage(MSG_OPEN_CAMERA);
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks can cancel earlier posts of it.
     */
    private final Runnable initCameraRunnable = this::initCamera;

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_OPEN_CAMERA:
                handlerOpenCamera();
                break;
            case MSG_CLOSE_CAMERA:
                handlerCloseCamera();
                break;
            case MSG_START_PREVIEW:
                handlerStartPreview();
                break;
        }
        return false;
    }

    /**
     * Reacts only to camera-like types, including Unknown. In commercial builds, removing a device
     * while camera id 0 is current and more than one id is listed advances the selection and
     * re-inits after DELAYED ms. Adding a device while no camera is open also re-inits after the
     * delay.
     */
    @Override
    public void onDeviceChange(String deviceId, HiCloudRTCBase.DeviceType type,
                               HiCloudRTCBase.DeviceState state) {
        LogUtil.i(TAG, "onDeviceChange, type:", type,
                ", state:", state, ", camera:", mOpenCamera);
        boolean isCamera = type.equals(HiCloudRTCBase.DeviceType.Camera)
                || type.equals(HiCloudRTCBase.DeviceType.CameraMic)
                || type.equals(HiCloudRTCBase.DeviceType.Unknown);
        if (!isCamera) {
            return;
        }
        boolean isAdd = state.equals(HiCloudRTCBase.DeviceState.Add);
        boolean remove = TvUtil.isCommercial() && state.equals(HiCloudRTCBase.DeviceState.Remove);
        if (mCameraIds.size() > 1 && remove && getNowCameraId() == 0) {
            LogUtil.i(TAG, "onDeviceChange, fallback camera");
            switchCamera(null);
            getPreviewView().postDelayed(initCameraRunnable, DELAYED);
        } else if (isAdd && !mOpenCamera) {
            LogUtil.i(TAG, "onDeviceChange, init camera");
            getPreviewView().postDelayed(initCameraRunnable, DELAYED);
        }
    }

    /**
     * Builds a temporary EGL display, context and window surface on the given texture and draws
     * one opaque black frame. It then unbinds and destroys them in reverse order.
     */
    private void clearSurface(SurfaceTexture texture) {
        if (null == texture) return;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, null);

        // RGBA 8888 with an OpenGL ES 2 renderable type, matching the client version 2 requested
        // for the context.
        int[] configAttribs = new int[]{
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };

        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(display, configAttribs, configs, configs.length, numConfigs);
        EGLConfig config = configs[0];
        EGLContext context = egl.eglCreateContext(display, config,
                EGL10.EGL_NO_CONTEXT, new int[]{
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                });
        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config,
                texture, new int[]{
                        EGL10.EGL_NONE               /* 不设置则取决于media */
                });

        // The surface and context must be current before the GLES clear applies to this texture.
        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(display, eglSurface);
        egl.eglDestroySurface(display, eglSurface);
        // Unbinds before destroying the context and terminating the display.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
