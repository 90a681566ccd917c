// Stand-in (compile only) for the VHD box's video device description; absent at run time.
package com.zalmezo.camera;

public class VHDDeviceInfo {
    public String getDeviceName() {
        throw new UnsupportedOperationException("VHD camera library");
    }
}
