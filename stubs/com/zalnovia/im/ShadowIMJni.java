// Stand-in for the natives of the IM library (IMJni): the websocket channel is the in-process
// ImServer, which answers through the javaOn* up-calls.
package com.zalnovia.im;

import com.zalnovia.standin.ImServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Every IMJni native is replaced here, so no native code runs; init does nothing and returns 0,
 * and no method reads handle.
 */
@Implements(IMJni.class)
public class ShadowIMJni {
    @RealObject
    private IMJni realObject;

    @Implementation
    protected int init(long handle, String version) {
        return 0;
    }

    @Implementation
    protected int connect(long handle, IMSDK.ConnectParam ctx, boolean isPublic) {
        return ImServer.get().connect(realObject, ctx, isPublic);
    }

    @Implementation
    protected void disconnect(long handle, boolean isPublic) {
        ImServer.get().disconnect(realObject, isPublic);
    }

    @Implementation
    protected int join(long handle, IMSDK.JoinParam ctx, boolean isPublic) {
        return ImServer.get().join(realObject, ctx, isPublic);
    }

    @Implementation
    protected int leave(long handle, String ctx, boolean isPublic) {
        return ImServer.get().leave(realObject, ctx, isPublic);
    }

    @Implementation
    protected int send(long handle, IMSDK.Msg ctx, boolean isPublic) {
        return ImServer.get().send(realObject, ctx, isPublic);
    }
}
