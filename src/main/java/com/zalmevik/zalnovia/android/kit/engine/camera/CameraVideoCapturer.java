package com.zalmevik.zalnovia.android.kit.engine.camera;

import org.webrtc.VideoCapturer;

/**
 * A camera capturer: opens a camera by device name, delivers its frames and reports the camera's
 * life to its events handler.
 */
public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Camera events. They come on the camera thread.
     */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();

        /** Each captured frame. */
        void onFrame();
    }

    /**
     * The result of a camera switch.
     */
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }
}
