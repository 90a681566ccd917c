/*
 * Lists the cameras of the old android.hardware.Camera API under names built from index, facing
 * and mounting orientation, and creates Camera1Capturer instances for them. Names are rebuilt from
 * camera info on every call, so looking up a name means rebuilding each index's name and
 * comparing. An index whose info cannot be read is named by its index alone.
 */
package com.zalmevik.zalnovia.android.kit.engine.camera;

import android.hardware.Camera;

/**
 * Cameras of the android.hardware.Camera API, named "Camera 0, Facing front" and so on.
 */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    /**
     * Passed unchanged to every capturer this enumerator creates.
     */
    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = getDeviceName(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = getCameraInfo(getCameraIndex(deviceName));
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(this, deviceName, eventsHandler, captureToTexture);
    }

    /**
     * Returns null for a negative index, as from a failed name lookup, and for any index where the
     * platform call throws a runtime exception.
     */
    static Camera.CameraInfo getCameraInfo(int index) {
        if (index < 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (RuntimeException e) {
            return null;
        }
        return info;
    }

    /**
     * Scans every current index, so a name that matches none of them gives -1, which getCameraInfo
     * turns into null and isFrontFacing into false.
     */
    static int getCameraIndex(String deviceName) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (getDeviceName(i).equals(deviceName)) {
                return i;
            }
        }
        return -1;
    }

    static String getDeviceName(int index) {
        Camera.CameraInfo info = getCameraInfo(index);
        if (info == null) {
            return "Camera " + index;
        }
        // Any facing other than front is reported as back; index 1 facing front at 270 degrees
        // gives "Camera 1, Facing front, Orientation 270".
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }
}
