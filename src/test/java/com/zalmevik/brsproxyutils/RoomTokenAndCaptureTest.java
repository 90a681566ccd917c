package com.zalmevik.brsproxyutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zalmevik.brsproxy.BRSLister;
import com.zalmevik.common.ScreenCapture;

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
        BlockingQueue<Object[]> replies = new ArrayBlockingQueue<>(2);
        BRSLister lister = (room, code, msg, token, expire, midEnc, gbtKey, seEnc, nbtKey, gbtKeym, servers) ->
                replies.add(new Object[]{room, code, token, expire});
        Utils brs = Utils.getmInstance();
        assertEquals(BRSLister.BRS_ERROR_CODE_UNKNOWN, brs.getRoomToken("app", "key", "m1", "u1", "dev", "room-7", lister));

        assertEquals(0, brs.init(1, "cn", "", "", "", "", "", true, true));
        assertEquals(0, brs.getRoomToken("app", "key", "m1", "u1", "dev", "room-7", lister));
        Object[] reply = replies.poll(5, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("app", reply[0]);
        assertEquals(BRSLister.BRS_ERROR_CODE_SUCCESS, reply[1]);
        String claims = new String(Base64.decode((String) reply[2], Base64.DEFAULT));
        assertTrue(claims, claims.contains("room=room-7;user=u1"));
        assertEquals(0, brs.networkChange());
    }

    @Test
    public void screenCaptureGivesABitmapOfTheAskedSize() {
        Bitmap frame = new ScreenCapture().hisenseGetScreenCapture(1280, 720, 0, 0, 0);
        assertEquals(1280, frame.getWidth());
        assertEquals(720, frame.getHeight());
    }
}
