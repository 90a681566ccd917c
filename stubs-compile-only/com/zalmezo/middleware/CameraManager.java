// Stand-in (compile only) for the VHD box middleware's camera control; absent at run time.
package com.zalmezo.middleware;

public class CameraManager {
    public static CameraManager getInstance() {
        throw new UnsupportedOperationException("VHD middleware");
    }

    public void setCameraControl(String key, String value) {
    }

    public void setCameraControl(String key, String value, int paramEx) {
    }
}
