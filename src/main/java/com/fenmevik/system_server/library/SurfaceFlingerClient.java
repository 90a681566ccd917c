/*
 * Sends binder transactions to the SurfaceFlinger service so that it can take, purge or load
 * per-application screenshots and placeholders, and install an animation script. Every method
 * looks the service up afresh through ServiceManager. It builds a Parcel headed by the
 * ISurfaceComposer interface token and writes its arguments in a fixed order that the receiving
 * side reads by transaction code. It then transacts and recycles the parcel. A missing service
 * makes the call do nothing, and a RemoteException is only logged, so callers get no sign of
 * failure.
 */
package com.fenmevik.system_server.library;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class SurfaceFlingerClient {
    private static final String TAG = "SurfaceFlingerClient";
    private static final int APP_SCREEN_SHOT  = 10006;
    private static final int LOAD_PLACE_HOLDER  = 10007;
    private static final int SET_ANIMATION_SCRIPT = 10008;
    private static final int PURGE_SCREEN_SHOT = 10009;

    public static void screenShotForAnimation(String appName, int width, int height, boolean fullScreen) {
        IBinder flinger = null;
        try {
            flinger = ServiceManager.getService("SurfaceFlinger");
            if (flinger != null) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("android.ui.ISurfaceComposer");

                data.writeString(appName);
                data.writeInt(width);
                data.writeInt(height);
                // The boolean travels as an int, with 1 for true and 0 for false, because Parcel
                // is written here with writeInt.
                data.writeInt(fullScreen?1:0);

                try {
                    // No reply parcel is passed, so nothing comes back from the service and the
                    // method has no result to report.
                    flinger.transact(APP_SCREEN_SHOT, data, null, 0);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Not able to take a screen shot for application "+appName);
        }
    }

    public static void purgeScreenShot(String appName) {
        IBinder flinger = null;
        try {
            flinger = ServiceManager.getService("SurfaceFlinger");
            if (flinger != null) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("android.ui.ISurfaceComposer");

                data.writeString(appName);

                try {
                    flinger.transact(PURGE_SCREEN_SHOT, data, null, 0);
                } finally {
                    data.recycle();
                }
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Not able to purge screen shot for application "+appName);
        }
    }

    public static void loadPlaceHolder(String appName, String fileName) {
        IBinder flinger = null;
        try {
            flinger = ServiceManager.getService("SurfaceFlinger");
            if (flinger != null) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("android.ui.ISurfaceComposer");
                
                data.writeString(appName);
                data.writeString(fileName);

                try {
                    flinger.transact(LOAD_PLACE_HOLDER, data, null, 0);
                } finally {
                    data.recycle();
                }
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Not able to load place holder");
        }
    }

    public static void setAnimationScript(ArrayList<Pair<Long, AnimationScriptBuilder>> script) {
        IBinder flinger = null;
        try {
            flinger = ServiceManager.getService("SurfaceFlinger");
            if (flinger != null) {
                Parcel data = Parcel.obtain();

                data.writeInterfaceToken("android.ui.ISurfaceComposer");
                // A null script is sent as a count of 0, so the receiver reads an empty list
                // rather than a truncated parcel.
                if (script == null) {
                    data.writeInt(0);
                } else {
                    // Each entry is written as a long followed by a byte array, and the count
                    // above must equal the number of entries written.
                    data.writeInt(script.size());
                    Iterator i = script.iterator();
                    while (i.hasNext()) {
                        Pair p = (Pair)i.next();
                        data.writeLong((Long)(p.first));
                        ByteBuffer buf = ((AnimationScriptBuilder)(p.second)).getScript();
                        // Only the first limit() bytes of the backing array are sent; for example,
                        // a 64-byte buffer with limit 20 sends 20 bytes. A null or empty buffer
                        // becomes a zero-length array, so every counted entry still has its array.
                        if ((buf != null) && (buf.limit() != 0)) {
                            data.writeByteArray(buf.array(), 0, buf.limit());
                        } else {
                            data.writeByteArray(new byte[0]);
                        }
                    }
                }

                try {
                    flinger.transact(SET_ANIMATION_SCRIPT, data, null, 0);
                } finally {
                    data.recycle();
                }
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Not able to setAnimationScript", ex);
        }
    }
}
