// Stand-in (compile only) for the VHD box's HDMI-in capture encoder; absent at run time.
package com.zalmezo.camera;

import android.view.Surface;

import com.zalmezo.base.video.FrameData;

import java.util.concurrent.BlockingQueue;

public class CameraEncoderV3 {
    public interface OnCameraEncoderListener {
        void onEncoderDataCallBack(FrameData frame);
    }

    public CameraEncoderV3(String device, VHDVideoDevice videoDevice, EncoderParameter parameter,
            BlockingQueue<FrameData> queue, Surface previewSurface, boolean dump, int timeoutMs) {
        throw new UnsupportedOperationException("VHD camera library");
    }

    public boolean startThread() {
        return false;
    }

    public void stopThread() {
    }
}
