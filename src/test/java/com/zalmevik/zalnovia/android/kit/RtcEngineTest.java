package com.zalmevik.zalnovia.android.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.zalnovia.standin.RtcRoomServer;
import com.zalmevik.zalnovia.standin.StandInMicrophone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.UUID;

/**
 * The engine as the conference manager drives it: rooms, publishing, subscribing, statistics and
 * audio, against the room server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcEngineTest {
    private Application app;
    private IHiCloudRTCEngine engine;
    private final EngineEvents events = new EngineEvents();
    private final String room = "room-" + UUID.randomUUID().toString().substring(0, 6);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        StandInMicrophone.install(0.0);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        engine = IHiCloudRTCEngine.sharedInstance(app);
        engine.addCallback(events.handler);
        engine.setParameters(parameters());
    }

    @After
    public void tearDown() {
        IHiCloudRTCEngine.destroyInstance();
    }

    /** What ConferenceManager sets, with a one-second statistics period. */
    private static HiCloudRTCParameters parameters() {
        HiCloudRTCParameters parameters = new HiCloudRTCParameters();
        parameters.setString(110, "cn");
        parameters.setBoolean(209, true);
        parameters.setInteger(8, 1);
        parameters.setBoolean(208, true);
        parameters.setInteger(102, 15);
        parameters.setString(202, "1280X720");
        parameters.setString(201, "1920x1080@15fps");
        parameters.setInteger(105, 16000);
        parameters.setArrayParameters(301, new int[] {640, 360, 15, 300000, 600000, 1280, 720, 15, 600000, 1200000});
        parameters.setInteger(109, 1);
        return parameters;
    }

    private void enter(IHiCloudRTCEngine rtc, EngineEvents handlerEvents, String userId) throws Exception {
        rtc.enterRoom("standin", room, userId, "service-key");
        handlerEvents.await("onEnterRoom", 10);
    }

    @Test
    public void enterAndExitRoom() throws Exception {
        enter(engine, events, "u1");
        assertTrue(RtcRoomServer.get().users(room).contains("u1"));

        engine.exitRoom();
        events.await("onExitRoom", 10);
        assertFalse(RtcRoomServer.get().users(room).contains("u1"));
    }

    @Test
    public void publishedCameraIsSeenBySubscriberAtItsLayerSize() throws Exception {
        enter(engine, events, "u1");
        HiCloudTextureView local = new HiCloudTextureView(app);
        engine.startLocalPreview(local);
        engine.publishLocalVideo();
        Object[] first = events.await("onFirstLocalVideoFrame", 10);
        assertEquals(1280, first[1]);
        assertEquals(720, first[2]);

        EngineEvents remoteEvents = new EngineEvents();
        HiCloudService remote = new HiCloudService(app);
        try {
            remote.addCallback(remoteEvents.handler);
            remote.setParameters(parameters());
            enter(remote, remoteEvents, "u2");
            Object[] available = remoteEvents.await("onUserVideoAvailable", 10);
            assertEquals("u1", available[1]);
            assertEquals(true, available[2]);
            // The stream was subscribed at its lowest layer when u2 joined; the view asks for the
            // top layer, which the server then forwards.
            remote.startRemoteView("u1", new HiCloudTextureView(app), 1);
            Object[] remoteFrame;
            do {
                remoteFrame = remoteEvents.await("onFirstRemoteVideoFrame", 10);
                assertEquals("u1", remoteFrame[1]);
            } while ((int) remoteFrame[2] != 1280);
            assertEquals(720, remoteFrame[3]);
        } finally {
            remote.dispose();
        }
    }

    @Test
    public void publishedStreamReportsSendStatistics() throws Exception {
        enter(engine, events, "u1");
        engine.startLocalPreview(new HiCloudTextureView(app));
        engine.publishLocalVideo();
        events.await("onFirstLocalVideoFrame", 10);
        Object[] stats;
        do {
            stats = events.await("onRTCStatistics", 10);
        } while (((HiCloudRTCStats) stats[1]).localStatistics.isEmpty());
    }

    @Test
    public void roomServerGoingAwayIsReportedAsConnectionLost() throws Exception {
        enter(engine, events, "u1");
        RtcRoomServer.shutdown();
        events.await("onConnectionLost", 10);
    }

    @Test
    public void portraitMattingIsRefusedForWantOfTheEffectLicence() throws Exception {
        enter(engine, events, "u1");
        engine.startLocalPreview(new HiCloudTextureView(app));
        engine.setPortraitMattingEnable(true);
        Object[] error = events.await("onError", 10);
        assertEquals(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_VIDEO_EFFECT_FAIL, error[1]);
    }
}
