// Stand-in (compile only) for the VHD box's camera library; this host is no VHD box, so the class
// is absent at run time and InitProcess stays out of VHD-box mode.
package com.zalmezo.camera;

import android.app.Application;

public class VHDCamera {
    public static VHDCamera getInstance() {
        throw new UnsupportedOperationException("VHD camera library");
    }

    public void init(Application application) {
    }

    public void startDetect(int intervalMs) {
    }

    public void stopDetect() {
    }
}
