// Stand-in for the natives of the RTC engine library (hicloud_sdk_android) in HiCloudUtils.
package org.webrtc.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zalmevik.zalnovia.android.kit.engine.HiCloudUtils")
public class ShadowHiCloudUtils {
    /** Clock ticks per second of the kernel's CPU times (/proc/stat), as sysconf(_SC_CLK_TCK). */
    @Implementation
    protected static int nativeGetTicks() {
        return 100;
    }
}
