/*
 * Robolectric tests of the BRS proxy Utils singleton and of ScreenCapture. Before init,
 * getRoomToken is refused with BRS_ERROR_CODE_UNKNOWN. After init returns 0, it returns 0 and
 * later answers through the BRSLister with success, the room server's local address and port, and
 * a non-empty token. A capture returns a bitmap of the asked size.
 */
package com.zalmevik.brsproxyutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.zalmevik.brsproxy.BRSLister;
import com.zalmevik.common.ScreenCapture;
import com.zalmevik.zalnovia.standin.RtcRoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomTokenAndCaptureTest {

    @Test
    public void roomTokenIsRefusedBeforeInitAndIssuedAfter() throws Exception {
        // The reply comes later, so the test waits on this queue for up to 20 seconds.
        BlockingQueue<Object[]> replies = new ArrayBlockingQueue<>(2);
        BRSLister lister = (reqId, code, msg, ip, port, secure, path, useDns, domain, token, sign) ->
                replies.add(new Object[]{reqId, code, ip, port, token});
        Utils brs = Utils.getmInstance();
        assertEquals(BRSLister.BRS_ERROR_CODE_UNKNOWN, brs.getRoomToken("req", "m1", "Ann", "u1", "presenter", "sdk", lister));

        // Every string argument is empty; 0 means init was accepted.
        assertEquals(0, brs.init(1, "", "", "", "", "", "", true, true));
        assertEquals(0, brs.getRoomToken("req", "m1", "Ann", "u1", "presenter", "sdk", lister));
        Object[] reply = replies.poll(20, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("req", reply[0]);
        assertEquals(BRSLister.BRS_ERROR_CODE_SUCCESS, reply[1]);
        assertEquals("127.0.0.1", reply[2]);
        assertEquals(RtcRoomServer.get().getPort(), reply[3]);
        assertTrue(!((String) reply[4]).isEmpty());
        // networkChange also returns 0 once initialised.
        assertEquals(0, brs.networkChange());
        RtcRoomServer.shutdown();
    }

    @Test
    public void screenCaptureGivesABitmapOfTheAskedSize() {
        Bitmap frame = new ScreenCapture().hisenseGetScreenCapture(1280, 720, 0, 0, 0);
        assertEquals(1280, frame.getWidth());
        assertEquals(720, frame.getHeight());
    }
}
