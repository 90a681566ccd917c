/*
 * Contract for a face-overlay view, set with an orientation, a camera id and detected faces.
 */
package com.zalmezo.media.view;

import android.hardware.Camera;

public interface IFaceView {
    void setDisplayOrientation(int orientation);

    void setFace(Camera.Face[] faces);

    void setCameraId(int cameraId);
}
