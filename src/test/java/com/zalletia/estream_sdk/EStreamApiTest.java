/*
 * Robolectric tests of EStreamAPI against the mirror app's stream service. The service intent is
 * bound to a binder, init registers an EStreamCallback, and idling the main looper completes the
 * bind. The first test checks that mirroring is refused in mode 0 and accepted after
 * setMirrorMode(1), with callbacks arriving in order. The second binds a first service that fails
 * once marked dead, then swaps in a new binder and reports a disconnect. It checks that a mode set
 * in that gap reaches the new service.
 */
package com.zalletia.estream_sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.belnenex.aidl.IStreamCallback;
import com.belnenex.aidl.IStreamService;

import com.zalletia.standin.MirrorAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EStreamApiTest {
    @Test
    public void phoneMirrorsOnlyWhileTheTvLetsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent names the mirror app's package and service class, and binding it returns the
        // binder registered below.
        Intent service = new Intent().setClassName(MirrorAppStandIn.PACKAGE, MirrorAppStandIn.SERVICE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                MirrorAppStandIn.component(), MirrorAppStandIn.binder());
        // Each callback is recorded as a string, in order, so one comparison at the end checks
        // both content and sequence.
        List<String> seen = new ArrayList<>();
        EStreamAPI api = EStreamAPI.getInstance(app);
        api.init(new EStreamCallback() {
            @Override
            public void onStreamStart(String ip) {
                seen.add("start " + ip);
            }

            @Override
            public void onVideoData(String ip, byte[] data, int type, int keyFrame) {
                seen.add("video " + data.length + " key " + keyFrame);
            }

            @Override
            public void onAudioData(String ip, byte[] data, int length) {
            }

            @Override
            public void onStreamStop(String ip) {
                seen.add("stop " + ip);
            }

            @Override
            public void onStreamSizeChanged(String ip, int width, int height) {
                seen.add("size " + width + "x" + height);
            }
        });
        ShadowLooper.idleMainLooper();

        // In mode 0, mirror returns 0 and sends nothing to the callback. After setMirrorMode(1)
        // the same call returns 1.
        assertEquals(0, MirrorAppStandIn.get().mirror("10.0.0.9", 1280, 720, new byte[][] {new byte[100]}));
        api.setMirrorMode(1);
        assertEquals(1, MirrorAppStandIn.get().mirror("10.0.0.9", 1280, 720, new byte[][] {new byte[100]}));
        // Only the second mirror call shows up: start, then size, then one 100-byte frame with
        // keyFrame 1.
        assertEquals("[start 10.0.0.9, size 1280x720, video 100 key 1]", seen.toString());
    }

    @Test
    public void aModeSetWhileTheMirrorAppRestartsReachesItsNewProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent().setClassName(MirrorAppStandIn.PACKAGE, MirrorAppStandIn.SERVICE);
        // The mirror app's first process: once it has died, every call on it fails.
        boolean[] dead = {false};
        // Every method calls check first, so once dead is set any call fails with
        // DeadObjectException.
        IStreamService.Stub first = new IStreamService.Stub() {
            private void check() throws RemoteException {
                if (dead[0]) {
                    throw new DeadObjectException();
                }
            }

            @Override
            public void registerStreamCallback(IStreamCallback callback) throws RemoteException {
                check();
            }

            @Override
            public void unregisterStreamCallback(IStreamCallback callback) throws RemoteException {
                check();
            }

            @Override
            public void processTouchEvent(byte[] data) throws RemoteException {
                check();
            }

            @Override
            public void setMirrorMode(int mode) throws RemoteException {
                check();
            }

            @Override
            public int getMirrorMode() throws RemoteException {
                check();
                return 0;
            }
        };
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                MirrorAppStandIn.component(), first);
        // The mirror app starts at mode 0, so the final assertion passes only if the later mode
        // reaches it.
        MirrorAppStandIn.get().setMirrorMode(0);
        EStreamAPI api = EStreamAPI.getInstance(app);
        api.init(new EStreamCallback() {
            @Override
            public void onStreamStart(String ip) {
            }

            @Override
            public void onVideoData(String ip, byte[] data, int type, int keyFrame) {
            }

            @Override
            public void onAudioData(String ip, byte[] data, int length) {
            }

            @Override
            public void onStreamStop(String ip) {
            }

            @Override
            public void onStreamSizeChanged(String ip, int width, int height) {
            }
        });
        ShadowLooper.idleMainLooper();

        // The mirror app's process dies and the system restarts it; the TV lets phones mirror
        // before it is connected again.
        dead[0] = true;
        // The same component now binds to a new binder, which a fresh bind will receive.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                MirrorAppStandIn.component(), MirrorAppStandIn.binder());
        // Each bound connection gets onServiceDisconnected, so the old binder is dropped. For the
        // mode to arrive, the API has to bind again.
        for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(MirrorAppStandIn.component());
        }
        // Set while disconnected, when a call on the old binder would throw.
        api.setMirrorMode(1);
        // Runs the rebind and any delivery of the mode queued on the main looper.
        ShadowLooper.idleMainLooper();

        assertEquals(1, MirrorAppStandIn.get().getMirrorMode());
        // Leaves the mirror app at mode 0, as the test found it.
        api.setMirrorMode(0);
    }
}
