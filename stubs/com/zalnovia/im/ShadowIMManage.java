// Stand-in for the native peer of IMManage (libHiAssist, libHiIMJni): registers its IMJni with a
// handle; the IM natives themselves are ShadowIMJni.
package com.zalnovia.im;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(IMManage.class)
public class ShadowIMManage {
    private static final AtomicLong HANDLES = new AtomicLong(1);

    @Implementation
    protected boolean nativeCreate(Object jni) {
        ((IMJni) jni).registerNative(HANDLES.getAndIncrement());
        return true;
    }

    @Implementation
    protected boolean nativeDestroy() {
        return true;
    }
}
