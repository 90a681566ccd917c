// Stand-in for the wireless-mirror app (package com.zalletia.eairplay) and its stream service: it
// keeps the registered stream callbacks and the mirror mode the TV app sets. A phone that starts
// mirroring is played with mirror(): while the mirror mode is on, the callbacks hear the start,
// the picture size and each frame. The host registers binder() for component() with
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
package com.zalletia.standin;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.belnenex.aidl.IStreamCallback;
import com.belnenex.aidl.IStreamService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MirrorAppStandIn extends IStreamService.Stub {
    public static final String PACKAGE = "com.zalletia.eairplay";
    public static final String SERVICE = "com.belnenex.service.BelneNexStreamService";

    private static final MirrorAppStandIn INSTANCE = new MirrorAppStandIn();
    private final List<IStreamCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile int mirrorMode;
    private volatile int touchEvents;

    public static ComponentName component() {
        return new ComponentName(PACKAGE, SERVICE);
    }

    public static IBinder binder() {
        return INSTANCE;
    }

    public static MirrorAppStandIn get() {
        return INSTANCE;
    }

    @Override
    public void registerStreamCallback(IStreamCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterStreamCallback(IStreamCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void processTouchEvent(byte[] data) {
        touchEvents++;
    }

    @Override
    public void setMirrorMode(int mode) {
        mirrorMode = mode;
    }

    @Override
    public int getMirrorMode() {
        return mirrorMode;
    }

    /**
     * A phone at ip mirrors frames of width x height; nothing reaches the TV app while its
     * mirror mode is off. The number of callbacks that took the stream.
     */
    public int mirror(String ip, int width, int height, byte[][] frames) throws RemoteException {
        if (mirrorMode == 0) {
            return 0;
        }
        int taken = 0;
        for (IStreamCallback callback : callbacks) {
            callback.MirrorStart(ip);
            callback.MirrorVideoSizeChanged(ip, width, height);
            for (int i = 0; i < frames.length; i++) {
                callback.MirrorProcessVideo(ip, frames[i], 0, i == 0 ? 1 : 0);
            }
            taken++;
        }
        return taken;
    }
}
