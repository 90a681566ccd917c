// Stand-in (compile only) for the VHD box's video devices; absent at run time.
package com.zalmezo.camera;

public class VHDVideoDevice {
    public static VHDDeviceInfo[] getDeviceInfoList() {
        throw new UnsupportedOperationException("VHD camera library");
    }
}
