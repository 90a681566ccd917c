/*
 * Opens a camera by id, applies the preview size, the preview format and a fixed frame rate, and
 * starts preview onto an optional SurfaceTexture. stop ends preview and releases the camera.
 */
package com.zalmezo.media.video;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.MediaUtil;

import java.io.IOException;

public class SurfaceTexturePreview {
    private final String TAG = this.getClass().getSimpleName();
    public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
    public static final String DUMP_FILE = "/sdcard/vhd/media/*.yuv";
    private static int DUMP_COUNT_MAX = 900;
    private static final String CAMERA_ANTIBANDING = "50hz";
    public static final int CAMERA_CALLBACK_SIZE = 3;
    protected Camera mCamera;
    protected int mCameraId;
    protected int mWidth;
    protected int mHeight;
    private int mQueueSize = 4;
    private int mFrameRate;
    private int mImageFormat;
    private FrameRateStat mFrameRateStat = new FrameRateStat();
    private boolean mDumpYUV = false;
    private static int mDumpCount = 0;
    private SurfaceTexture mSurfaceTexture;

    public SurfaceTexturePreview(SurfaceTexture surfaceTexture,
                                 int cameraId,
                                 int width,
                                 int height,
                                 int frameRate,
                                 int imageFormat,
                                 int queueSize,
                                 boolean dumpYUV) {
        mSurfaceTexture = surfaceTexture;
        mCameraId = cameraId;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mImageFormat = imageFormat;
        mQueueSize = queueSize;
        mDumpYUV = dumpYUV;
    }

    public boolean start() {
        LogUtil.i(TAG, "start ",
                " cameraId:", mCameraId,
                " width:", mWidth,
                " height:", mHeight,
                " framerate:", mFrameRate,
                " imageFormat:", MediaUtil.getPreviewImageFormatName(mImageFormat));
        // Camera.open throws RuntimeException when the camera cannot be connected; the null check
        // covers only a null return.
        mCamera = Camera.open(mCameraId);
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(mWidth, mHeight);
        parameters.setPreviewFormat(mImageFormat);
        // Values are in thousandths of a frame per second, so 30 fps requests 30000 to 30000, a
        // fixed rate.
        parameters.setPreviewFpsRange(1000 * mFrameRate, 1000 * mFrameRate);
        mCamera.setParameters(parameters);
        int[] range = new int[2];
        // Read back from the local Parameters object just set, so it echoes the requested range.
        parameters.getPreviewFpsRange(range);
        LogUtil.i(TAG, "real fps:", range[0], "~", range[1]);

        // With a null texture, or if setPreviewTexture throws IOException, preview still starts
        // and true is returned.
        if (mSurfaceTexture != null) {
            try {
                mCamera.setPreviewTexture(mSurfaceTexture);
            } catch (IOException e) {
                LogUtil.e(TAG, getClass().toString(), "setPreviewDisplay fail");
                e.printStackTrace();
            }
        }

        mCamera.startPreview();
        LogUtil.i(TAG, "start ====>");
        return true;
    }

    public synchronized void updateFrameRate(int framerate) {
    }

    /**
     * Nulling mCamera makes a repeated call do nothing.
     */
    public synchronized void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
