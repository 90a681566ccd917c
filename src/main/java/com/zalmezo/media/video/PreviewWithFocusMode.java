/*
 * Camera preview built on PreviewOnly that applies a chosen focus mode and adds autofocus and zoom
 * controls. The mode given to the constructor replaces the FOCUS_MODE_AUTO default and is written
 * into the camera parameters by initParameters. start runs the base start and then logs the mode
 * the camera reports back. The focus and zoom methods all act on the inherited mCamera and do
 * nothing while it is null.
 */
package com.zalmezo.media.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

/**
 * 聚焦
 */

public class PreviewWithFocusMode extends PreviewOnly {
    String mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;


    public PreviewWithFocusMode(SurfaceView previewView, int index, int width, int height, int frameRate, int format, String focusMode) {
        super(previewView, index, width, height, frameRate, format);
        mFocusMode = focusMode;
    }

    /**
     * Sets only the focus mode; the base version of this method is not called from here.
     */
    @Override
    protected void initParameters(Camera.Parameters parameters) {
        parameters.setFocusMode(mFocusMode);//聚焦模式
    }

    @Override
    public void start() {
        super.start();
        if (mCamera == null) {
            return;
        }
        String focusMode = mCamera.getParameters().getFocusMode();
        Log.d(getClass().getSimpleName(), "start() called "+focusMode);
    }

    public void focus(){
        if (mCamera == null) {
            return;
        }
        // The callback only logs whether focusing succeeded; nothing else depends on its result.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.d(PreviewWithFocusMode.this.getClass().getSimpleName(), "onAutoFocus() called with: success = [" + success + "], camera = [" + camera + "]");
            }
        });
    }
    public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
        if (mCamera != null) {
            mCamera.setZoomChangeListener(listener);
        }
    }
    /**
     * Writes the zoom level straight into the parameters and applies them in one step, rather than
     * through the camera's smooth zoom.
     */
    public void startSmoothZoom(int value) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setZoom(value);
            mCamera.setParameters(parameters);
        }
    }
    public void stopSmoothZoom() {
        if (mCamera != null) {
            mCamera.stopSmoothZoom();
        }
    }
}
