package com.zalmevik.zalnovia.android.kit.engine.camera;

/**
 * Lists the cameras of one camera API and creates capturers for them.
 */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
