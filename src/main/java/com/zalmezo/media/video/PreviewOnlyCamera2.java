/*
 * Shows a Camera2 preview on a SurfaceView only, with no frame output. start sets mStarted and
 * requests the camera open. onOpened stores the device and creates a capture session whose single
 * output is the view's surface. onConfigured sets continuous autofocus, auto-flash exposure and
 * auto control mode, then starts a repeating preview request. Every call passes a null handler, so
 * the device and session callbacks run on the looper of the thread that called start. stop clears
 * mStarted and closes the session, then the device, and a device that opens after stop is closed
 * in onOpened.
 */
package com.zalmezo.media.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PreviewOnlyCamera2 extends PreviewObject  implements SurfaceHolder.Callback {
    private final String TAG = this.getClass().getSimpleName();
    private static final String CAMERA_ANTIBANDING = "60hz";

    private Context mContext = null;
    private SurfaceView mPreviewView = null;
    private int mWidth, mHeight, mFrameRate, mColorFormat;

    private CameraDevice mCameraDevice = null;
    private CaptureRequest.Builder mPreviewRequestBuilder = null;
    private CameraCaptureSession mCameraCaptureSession = null;
    /**
     * Checked in onOpened, so a device that arrives after stop is closed instead of used.
     */
    private boolean mStarted = false;

    private  FrameRateStat mFrameRateStat = new FrameRateStat();

    public PreviewOnlyCamera2(SurfaceView preview, int cameraId, int width, int height, int frameRate, int colorFormat) {
        mPreviewView = preview;
        mCameraId = cameraId;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mColorFormat = colorFormat;
        if (mPreviewView != null) {
            mContext = mPreviewView.getContext();
            mPreviewView.getHolder().addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.i(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.i(TAG, "surfaceDestroyed");
    }

    @Override
    public void start() {
        mStarted = true;
        openCamera();
    }

    @Override
    public void stop() {
        mStarted = false;
        closeCamera();
    }

    /**
     * Opens the id at index mCameraId in CameraManager's list, and returns false if the list is
     * shorter. The null handler delivers onOpened and onError on this thread's looper, so the
     * caller must have one. true only means the open was requested.
     */
    private boolean openCamera() {
        if (mContext == null)
            return false;
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null)
            return false;
        try {
            String[] cameraIds = manager.getCameraIdList();
            // mCameraId indexes getCameraIdList. With two ids, index 2 returns false without
            // opening anything.
            if(cameraIds==null || cameraIds.length<=mCameraId)
                return  false;
            manager.openCamera(cameraIds[mCameraId], mCameraDeviceStateCallback, null);
            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * The session closes before the device, and both fields are nulled so calls from stop and from
     * the device callbacks do nothing further once they have run.
     */
    private void closeCamera() {
        closeCameraPreviewSession();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }
    private CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            if (!mStarted) {
                camera.close();
                return;
            }
            mCameraDevice = camera;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // mStarted stays true here, so a later stop still calls closeCamera, which then finds
            // nothing to close.
            closeCamera();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // The stored device is still null if the error comes before onOpened, so the device
            // passed in is closed too.
            closeCamera();
            camera.close();
        }
    };

    private void createCameraPreviewSession() {
        if (mCameraDevice == null)
            return;
        // This is reached only when mPreviewView is non-null, because openCamera needs mContext,
        // which the constructor takes from the view.
        Surface surface = mPreviewView.getHolder().getSurface();
        if (surface == null)
            return;
        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(surface);
            // A request's target must be one of the session outputs, and here both are the one
            // view surface.
            mCameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The session is stored before the request is built, so closeCamera can close
                    // it even if setRepeatingRequest throws.
                    mCameraCaptureSession = session;
                    try {
                        LogUtil.d(TAG, "start ====>");
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        CaptureRequest previewRequest = mPreviewRequestBuilder.build();
                        // With a null callback and handler, there are no per-frame results, and
                        // the request repeats until the session closes.
                        mCameraCaptureSession.setRepeatingRequest(previewRequest, null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "onConfigured fail");
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    LogUtil.e(TAG, "onConfigured fail");
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void closeCameraPreviewSession() {
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
    }
}
