/*
 * Runs a legacy Camera preview straight into a SurfaceView, with no frame callback. start opens
 * the camera by index through CameraUtil, sets preview size, a fixed fps range and the preview
 * format, and lets subclasses adjust the parameters through initParameters. It then binds the
 * view's holder and starts the preview, and stop stops and releases the camera. The SurfaceHolder
 * callbacks only log.
 */
package com.zalmezo.media.video;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalmezo.base.util.CameraUtil;
import com.zalmezo.base.util.LogUtil;

import java.io.IOException;

public class PreviewOnly extends PreviewObject implements SurfaceHolder.Callback {
    private final String TAG = this.getClass().getSimpleName();
    protected SurfaceView mPreviewView = null;
    protected Camera mCamera = null;
    protected int mWidth, mHeight;
    private int mFrameRate, mColorFormat;


    public PreviewOnly(SurfaceView preview, int cameraId, int width, int height, int frameRate, int colorFormat) {
        mPreviewView = preview;
        mCameraId = cameraId;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mColorFormat = colorFormat;
        if (mPreviewView != null) {
            mPreviewView.getHolder().addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.i(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,int width,int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.i(TAG, "surfaceDestroyed");
    }
    @Override
    public void start() {
        LogUtil.i(TAG, "start ", " cameraId:", mCameraId," width:", mWidth, " height:", mHeight," framerate:", mFrameRate);
        // If the camera is null, start returns early, and stop later finds nothing to release.
        mCamera = CameraUtil.openCamera(mCameraId);
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewSize(mWidth, mHeight);
        // Legacy fps ranges are given in frames per second times 1000, so 30 becomes [30000,
        // 30000].
        params.setPreviewFpsRange(mFrameRate * 1000, mFrameRate * 1000);
        params.setPreviewFormat(mColorFormat);
        {
            // This runs after the base settings, so a subclass can override them before
            // setParameters applies them.
            initParameters(params);
        }
        mCamera.setParameters(params);
        int[] fpsRange= new int[2];
        // Logs the range held in the local params after setParameters.
        params.getPreviewFpsRange(fpsRange);
        LogUtil.i(TAG, "real fps:",fpsRange[0],"~",fpsRange[1]);
        try {
            // A failure here is only logged, and the preview is still started.
            mCamera.setPreviewDisplay(mPreviewView.getHolder());
        } catch (IOException e) {
            LogUtil.w(TAG, "setPreviewDisplay fail");
            e.printStackTrace();
        }
        mCamera.startPreview();
        LogUtil.i(TAG, "start ====>");
    }
    @Override
    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
