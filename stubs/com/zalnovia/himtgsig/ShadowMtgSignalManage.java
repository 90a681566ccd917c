// Stand-in for the native peer that MtgSignalManage creates (libHiMeetingApi, libHiSignaling,
// libHiAssist, libTorvoDexSignalNative): connects its JniMtgSignal to the in-process MeetingServer
// and registers the connection's handle with it.
package com.zalnovia.himtgsig;

import com.zalnovia.standin.MeetingServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MtgSignalManage.class)
public class ShadowMtgSignalManage {
    private JniMtgSignal jni;
    private long handle;

    @Implementation
    protected boolean createNativeObject(Object javaSigObj) {
        jni = (JniMtgSignal) javaSigObj;
        handle = MeetingServer.get().connect(jni);
        jni.registerNative(handle);
        return true;
    }

    @Implementation
    protected boolean destroyNative() {
        MeetingServer.get().disconnect(handle);
        jni.unregisterNative();
        return true;
    }
}
