/*
 * Lists camera2 cameras by their platform ids, reports whether each faces front, and creates
 * Camera2Capturer instances bound to the given context. isSupported is a separate static check on
 * whether camera2 should be used at all. The instance methods turn camera access errors into an
 * empty list or false.
 */
package com.zalmevik.zalnovia.android.kit.engine.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Cameras of the camera2 API, named by camera id.
 */
public class Camera2Enumerator implements CameraEnumerator {
    /**
     * Kept for the capturers, which each get their own CameraManager from it.
     */
    private final Context context;
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.context = context;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Camera2 is used only when there is a camera and none of them is a LEGACY device, whose
     * camera2 support is a thin layer over the old API.
     */
    public static boolean isSupported(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                return false;
            }
            for (String id : ids) {
                Integer level = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // A single LEGACY or unreported camera makes the whole device unsupported, even if
                // the other cameras report a higher level.
                if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            return true;
        } catch (CameraAccessException | RuntimeException e) {
            // Access errors also count as unsupported.
            return false;
        }
    }

    @Override
    public String[] getDeviceNames() {
        try {
            // The ids serve directly as device names, so these are the names that Camera2Capturer
            // passes to openCamera.
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException | RuntimeException e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            // Unknown ids, missing facing data and access errors all give false.
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public CameraCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera2Capturer(this, context, deviceName, eventsHandler);
    }
}
