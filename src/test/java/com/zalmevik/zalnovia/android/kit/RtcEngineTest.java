/*
 * Drives the engine through the room calls a conference client makes, and each test awaits the
 * named callbacks its action should bring. setUp registers a front camera, a silent microphone and
 * the camera and audio permissions. It then takes the shared engine, attaches the EngineEvents
 * recorder and applies parameters(). Tests that need a far end add a separate HiCloudService as u2
 * in the same room and dispose it in a finally block. tearDown destroys the shared engine and
 * joins the "HiCloudService" threads this test started, so one test's engine is gone before the
 * next one's is made. Where a callback can fire more than once, tests loop on await until the
 * value they check turns up.
 */
package com.zalmevik.zalnovia.android.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.projection.StandInMediaProjection;
import android.view.Display;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudSurfaceView;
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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The engine as the conference manager drives it: rooms, publishing, subscribing, statistics and
 * audio, against the room server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtcEngineTest {
    private Application app;
    /**
     * Taken before the engine exists, so tearDown waits only on engine threads this test started
     * and not on ones left from earlier tests.
     */
    private Set<Thread> threadsBefore;
    private IHiCloudRTCEngine engine;
    /**
     * Records every callback of the shared engine; JUnit makes a new instance per test, so each
     * test starts with an empty recorder.
     */
    private final EngineEvents events = new EngineEvents();
    /**
     * Six characters of a random UUID give each test instance its own room, so membership checks
     * such as users(room) see only this test's users.
     */
    private final String room = "room-" + UUID.randomUUID().toString().substring(0, 6);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Taken before sharedInstance so the engine's own thread counts as new.
        threadsBefore = engineThreads();
        // Camera id 0 is registered as front facing before the engine is made, so preview and
        // publishing have a camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // A level of 0.0 keeps the microphone silent; tests that need speech install 0.5 again
        // before they enter the room.
        StandInMicrophone.install(0.0);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        engine = IHiCloudRTCEngine.sharedInstance(app);
        // events.handler is the only callback on the shared engine, and every events.await in the
        // tests reads from it.
        engine.addCallback(events.handler);
        engine.setParameters(parameters());
    }

    @After
    public void tearDown() throws InterruptedException {
        IHiCloudRTCEngine.destroyInstance();
        // Each engine tears down on its own thread, which then ends: wait for that while this
        // test's host still holds what it releases, and before the next test's engine is made.
        for (Thread thread : engineThreads()) {
            if (!threadsBefore.contains(thread)) {
                // Each join is capped at 20 seconds, and a thread still alive after that does not
                // fail the test.
                thread.join(TimeUnit.SECONDS.toMillis(20));
            }
        }
    }

    /**
     * Matches threads by exact name among all live threads, so only threads named "HiCloudService"
     * are waited for.
     */
    private static Set<Thread> engineThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("HiCloudService".equals(thread.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** What ConferenceManager sets, with a one-second statistics period. */
    private static HiCloudRTCParameters parameters() {
        HiCloudRTCParameters parameters = new HiCloudRTCParameters();
        parameters.setString(HiCloudRTCParameters.KEY_AREA_SETTING, "cn");
        parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_ROOM, true);
        parameters.setInteger(HiCloudRTCParameters.KEY_CONNECT_INTERNET, 1);
        parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_AREA, true);
        parameters.setInteger(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE, 15);
        parameters.setString(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION, "1280X720");
        // The 1920 width here is what grantedScreenGoesOutAsTheSubStream expects of the virtual
        // display.
        parameters.setString(HiCloudRTCParameters.KEY_SCREEN_CAPTURE_RESOLUTION, "1920x1080@15fps");
        // sentMicrophoneGivesSpeechFramesOf16kHzMono expects captured frames at this rate.
        parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_SAMPLE_RATE, 16000);
        // Ten values in two groups of five. The second group's 1280 and 720 are the size
        // publishedCameraIsSeenBySubscriberAtItsLayerSize waits for once the subscriber asks for
        // the top layer.
        parameters.setArrayParameters(HiCloudRTCParameters.KEY_VIDEO_ENCODING_PARAMETER, new int[] {640, 360, 15, 300000, 600000, 1280, 720, 15, 600000, 1200000});
        // publishedStreamReportsSendStatistics loops over successive onRTCStatistics reports, so a
        // short period keeps that loop short.
        parameters.setInteger(HiCloudRTCParameters.KEY_STATS_REPORT_INTERVAL, 1);
        return parameters;
    }

    /**
     * Returns only after onEnterRoom, so the caller's next engine call acts on a joined room.
     */
    private void enter(IHiCloudRTCEngine rtc, EngineEvents handlerEvents, String userId) throws Exception {
        rtc.enterRoom("standin", room, userId, "service-key");
        handlerEvents.await("onEnterRoom");
    }

    /** A second engine, as another terminal's, in the same room as u2. */
    private HiCloudService enterSecondUser(EngineEvents remoteEvents) throws Exception {
        // A separate instance rather than sharedInstance, so it does not replace the main engine;
        // the caller must dispose it.
        HiCloudService remote = new HiCloudService(app);
        remote.addCallback(remoteEvents.handler);
        remote.setParameters(parameters());
        enter(remote, remoteEvents, "u2");
        return remote;
    }

    @Test
    public void enterAndExitRoom() throws Exception {
        // u1 must be listed by RtcRoomServer as soon as onEnterRoom arrives, and unlisted once
        // onExitRoom arrives.
        enter(engine, events, "u1");
        assertTrue(RtcRoomServer.get().users(room).contains("u1"));

        engine.exitRoom();
        events.await("onExitRoom");
        assertFalse(RtcRoomServer.get().users(room).contains("u1"));
    }

    @Test
    public void publishedCameraIsSeenBySubscriberAtItsLayerSize() throws Exception {
        enter(engine, events, "u1");
        EngineEvents remoteEvents = new EngineEvents();
        // u2 is in the room before u1 publishes, so the stream reaches it as added
        HiCloudService remote = enterSecondUser(remoteEvents);
        try {
            HiCloudTextureView local = new HiCloudTextureView(app);
            engine.startLocalPreview(local);
            engine.publishLocalVideo();
            // The width and height are read at indexes 1 and 2; 1280 by 720 is the preview
            // resolution set in parameters().
            Object[] first = events.await("onFirstLocalVideoFrame");
            assertEquals(1280, first[1]);
            assertEquals(720, first[2]);

            Object[] available = remoteEvents.await("onUserVideoAvailable");
            assertEquals("u1", available[1]);
            assertEquals(true, available[2]);
            // The stream was subscribed at its lowest layer when it was added; the view asks for
            // the top layer, which the server then forwards.
            remote.startRemoteView("u1", new HiCloudTextureView(app), 1);
            Object[] remoteFrame;
            // An earlier onFirstRemoteVideoFrame at a lower layer's width can come first, so
            // frames are awaited until one is 1280 wide, and only then is the height checked.
            do {
                remoteFrame = remoteEvents.await("onFirstRemoteVideoFrame");
                assertEquals("u1", remoteFrame[1]);
            } while ((int) remoteFrame[2] != 1280);
            assertEquals(720, remoteFrame[3]);
        } finally {
            remote.dispose();
        }
    }

    @Test
    public void subscribedAudioIsPlayedOutOnAVoiceCallTrack() throws Exception {
        // Gets every AudioTrack that has data written to it, from any engine in the process.
        LinkedBlockingQueue<AudioTrack> played = new LinkedBlockingQueue<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.offer(track);
        // The listener is static to ShadowAudioTrack, so it is removed in finally to keep it from
        // reaching later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
        enter(engine, events, "u1");
        EngineEvents remoteEvents = new EngineEvents();
        HiCloudService remote = enterSecondUser(remoteEvents);
        try {
            // u2 subscribes the audio of u1's stream as it is added
            engine.startLocalAudio();
            assertEquals("u1", remoteEvents.await("onFirstRemoteAudioFrame")[1]);
            // poll returns null after 20 seconds without a written track, and the next line then
            // fails on it.
            AudioTrack track = played.poll(20, TimeUnit.SECONDS);
            assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, track.getAudioAttributes().getUsage());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
            remote.dispose();
        }
    }

    @Test
    public void aSpeakersLevelReachesTheOtherEndWhichNamesItTheSpeaker() throws Exception {
        // Replaces setUp's silent microphone before entering, so u1 captures a nonzero level.
        StandInMicrophone.install(0.5);
        enter(engine, events, "u1");
        EngineEvents remoteEvents = new EngineEvents();
        HiCloudService remote = enterSecondUser(remoteEvents);
        try {
            // u1 speaks with its mic open; u2 takes it for the speaker once it hears 2 s of voice
            engine.startLocalAudio();
            // Volume reports come repeatedly. The loop reads the user at index 3 of each report
            // and fails once 20 seconds pass without u1 named.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            while (!"u1".equals(remoteEvents.await("onUserAudioVolume")[3])) {
                assertTrue("u1 is not heard speaking", System.nanoTime() < end);
            }
        } finally {
            remote.dispose();
        }
    }

    @Test
    public void grantedScreenGoesOutAsTheSubStream() throws Exception {
        enter(engine, events, "u1");
        EngineEvents remoteEvents = new EngineEvents();
        HiCloudService remote = enterSecondUser(remoteEvents);
        try {
            // as ConferenceManager.startShareLocalScreen: the consent's result, no local preview
            engine.enableMediaProjectionCapture(StandInMediaProjection.grant());
            // A null view publishes the screen without a local preview.
            engine.startLocalSubview(null);
            Object[] available = remoteEvents.await("onUserSubStreamVideoAvailable");
            assertEquals("u1", available[1]);
            assertEquals(true, available[2]);
            // the screen is captured through a virtual display at the sub stream's size
            Display[] screens = app.getSystemService(DisplayManager.class)
                    .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            assertEquals(1, screens.length);
            Point size = new Point();
            screens[0].getRealSize(size);
            assertEquals(1920, size.x);
        } finally {
            remote.dispose();
        }
    }

    @Test
    public void publishedStreamReportsSendStatistics() throws Exception {
        enter(engine, events, "u1");
        engine.startLocalPreview(new HiCloudTextureView(app));
        engine.publishLocalVideo();
        events.await("onFirstLocalVideoFrame");
        Object[] stats;
        // Reports that arrive before sending starts may have empty localStatistics, so reports are
        // read until one has entries.
        do {
            stats = events.await("onRTCStatistics");
        } while (((HiCloudRTCStats) stats[1]).localStatistics.isEmpty());
    }

    @Test
    public void roomServerGoingAwayIsReportedAsConnectionLost() throws Exception {
        enter(engine, events, "u1");
        RtcRoomServer.shutdown();
        events.await("onConnectionLost");
    }

    @Test
    public void portraitMattingIsRefusedForWantOfTheEffectLicence() throws Exception {
        enter(engine, events, "u1");
        engine.startLocalPreview(new HiCloudTextureView(app));
        engine.setPortraitMattingEnable(true);
        Object[] error = events.await("onError");
        assertEquals(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_VIDEO_EFFECT_FAIL, error[1]);
    }

    @Test
    public void joinWithAForgedTokenIsRefused() throws Exception {
        // An EngineEvents built on SignalingEvents records the signaling client's callbacks, and
        // its listener is cast to that interface.
        EngineEvents signaling = new EngineEvents(SignalingEvents.class);
        HiCloudSignalingClient client = new HiCloudSignalingClient((SignalingEvents) signaling.listener);
        // The grant supplies the real address, path, domain and signature for u1; only the token
        // passed below is replaced with "forged".
        RtcRoomServer.Grant grant = RtcRoomServer.get().grant(room, "u1");
        client.connectToRoom("req", grant.ip, grant.port, grant.secure, grant.path, false, grant.domain,
                "forged", grant.signature, 0, 2, 1, 0);
        Object[] error = signaling.await("onChannelError");
        assertEquals("invalid token", error[1]);
        assertFalse(RtcRoomServer.get().users(room).contains("u1"));
        client.dispose();
    }

    @Test
    public void speakingWhileTheMicIsOffIsNoticed() throws Exception {
        StandInMicrophone.install(0.5);
        enter(engine, events, "u1");
        // Audio is never started with startLocalAudio here; only detection is on, and the 0.5
        // level must still raise onLocalUserSpeaking.
        engine.enableLocalAudioDetect(true);
        events.await("onLocalUserSpeaking");
    }

    @Test
    public void sentMicrophoneGivesSpeechFramesOf16kHzMono() throws Exception {
        EngineEvents speech = new EngineEvents(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback.class);
        engine.setAudioFrameCallback((HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback) speech.listener);
        enter(engine, events, "u1");
        engine.startLocalAudio();
        HiCloudRTCBase.AudioFrame frame = (HiCloudRTCBase.AudioFrame) speech.await("onCapturedAudioFrame")[1];
        assertEquals(16000, frame.sampleRate);
        assertEquals(1, frame.channel);
        // 320 bytes is also the size of the frame customAudioReplacesTheMicrophone sends.
        assertEquals(320, frame.data.length);
    }

    @Test
    public void customFramesAreSentAndRenderedAtTheirSize() throws Exception {
        enter(engine, events, "u1");
        // Custom capture is enabled before the preview and publishing, so frames come from
        // sendCustomVideoData rather than the camera.
        engine.enableCustomVideoCapture(true);
        engine.startLocalPreview(new HiCloudSurfaceView(app));
        engine.publishLocalVideo();
        HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
        frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.I420;
        frame.width = 640;
        frame.height = 480;
        frame.rotation = HiCloudRTCBase.VideoRotation.Rotation_0;
        // An I420 frame is 640 * 480 luma bytes plus two quarter-size chroma planes: 640 * 480 * 3
        // / 2 = 460800 bytes.
        frame.data = ByteBuffer.allocate(640 * 480 * 3 / 2);
        // clear() resets position and limit before each send, so a send that follows one which
        // consumed the buffer still passes all 460800 bytes.
        Object[] first = events.await("onFirstLocalVideoFrame", () -> {
            frame.data.clear();
            engine.sendCustomVideoData(frame);
        });
        // The first local frame must report the custom frame's own size, not the 1280 by 720
        // preview resolution.
        assertEquals(640, first[1]);
        assertEquals(480, first[2]);
    }

    @Test
    public void customNv21FramesInADirectBufferAreSent() throws Exception {
        enter(engine, events, "u1");
        engine.enableCustomVideoCapture(true);
        engine.startLocalPreview(new HiCloudSurfaceView(app));
        engine.publishLocalVideo();
        HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
        frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.NV21;
        frame.width = 640;
        frame.height = 480;
        frame.rotation = HiCloudRTCBase.VideoRotation.Rotation_0;
        // NV21 has the same 3/2 size. A direct buffer here, next to the heap buffer in the I420
        // test, covers both kinds of buffer.
        frame.data = ByteBuffer.allocateDirect(640 * 480 * 3 / 2);
        Object[] first = events.await("onFirstLocalVideoFrame", () -> {
            frame.data.clear();
            engine.sendCustomVideoData(frame);
        });
        assertEquals(640, first[1]);
        assertEquals(480, first[2]);
    }

    @Test
    public void cameraPublishedWithoutAPreviewReachesTheOtherEndWithVideo() throws Exception {
        enter(engine, events, "u1");
        EngineEvents remoteEvents = new EngineEvents();
        HiCloudService remote = enterSecondUser(remoteEvents);
        try {
            // No startLocalPreview comes before publishing, and u2 must still be told u1's video
            // is available.
            engine.publishLocalVideo();
            Object[] available = remoteEvents.await("onUserVideoAvailable");
            assertEquals("u1", available[1]);
            assertEquals(true, available[2]);
        } finally {
            remote.dispose();
        }
    }

    @Test
    public void unpluggedUsbCameraWarnsThatLocalMediaStopped() throws Exception {
        enter(engine, events, "u1");
        // An interface of the video class inside the device's only configuration makes the
        // detached device a camera.
        UsbInterface video = new UsbInterface(0, 0, "video", UsbConstants.USB_CLASS_VIDEO, 1, 0);
        UsbConfiguration configuration = new UsbConfiguration(1, "uvc", 0, 100);
        configuration.setInterfaces(new Parcelable[] {video});
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x046d, 0x0825, 0xef, 2, 1,
                "Logitech", "Webcam", "1.0", new UsbConfiguration[] {configuration}, "1", false, false,
                false, false, true).build(new IUsbSerialReader.Default());
        // The detach broadcast goes out while u1 is in the room. Idling the main looper delivers
        // it to registered receivers before the warning is awaited.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        ShadowLooper.idleMainLooper();
        Object[] warning = events.await("onWarning");
        assertEquals(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED, warning[1]);
    }

    @Test
    public void engineLogIsWrittenToTheGivenFolder() throws Exception {
        File dir = new File(app.getCacheDir(), "rtc-log");
        // The folder is set before entering, so the room entry is logged there as enterRoom in
        // rtc0.log.
        engine.setLogDirPath(dir.getAbsolutePath());
        enter(engine, events, "u1");
        engine.exitRoom();
        events.await("onExitRoom");
        File log = new File(dir, "rtc0.log");
        assertTrue(log.exists());
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("enterRoom"));
    }

    @Test
    public void switchToAValidatedWifiIsReportedAsTheNetworkType() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        // Wi-Fi transport with the internet and validated capabilities is set on the current
        // active network.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(network, wifi);
        // Robolectric does not call network callbacks itself, so onAvailable is called by hand on
        // each one registered so far.
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertEquals(HiCloudRTCBase.NetworkType.WIFI, events.await("onNetworkTypeChanged")[1]);
    }

    @Test
    public void pluggedHeadsetBecomesTheAudioDevice() throws Exception {
        enter(engine, events, "u1");
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        ShadowLooper.idleMainLooper();
        HiCloudRTCBase.AudioDeviceEx device = (HiCloudRTCBase.AudioDeviceEx) events.await("onAudioDeviceChanged")[1];
        // Earlier device changes can name another device, so changes are awaited until one names
        // the wired headset.
        while (device.deviceType != HiCloudRTCBase.AudioDevice.WIRED_HEADSET) {
            device = (HiCloudRTCBase.AudioDeviceEx) events.await("onAudioDeviceChanged")[1];
        }
    }

    @Test
    public void unpluggedHeadsetGivesTheSpeakerBackOnABoxWithoutEarpiece() throws Exception {
        enter(engine, events, "u1");
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        ShadowLooper.idleMainLooper();
        HiCloudRTCBase.AudioDeviceEx device = (HiCloudRTCBase.AudioDeviceEx) events.await("onAudioDeviceChanged")[1];
        while (device.deviceType != HiCloudRTCBase.AudioDevice.WIRED_HEADSET) {
            device = (HiCloudRTCBase.AudioDeviceEx) events.await("onAudioDeviceChanged")[1];
        }
        // a TV has no telephony, so no earpiece: the sound goes back to the speaker
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("microphone", 1));
        ShadowLooper.idleMainLooper();
        device = (HiCloudRTCBase.AudioDeviceEx) events.await("onAudioDeviceChanged")[1];
        assertEquals(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE, device.deviceType);
        // The disconnection names the removed device at index 1 and the device now in use at index
        // 2.
        Object[] disconnected = events.await("onAudioDeviceDisconnected");
        assertEquals(HiCloudRTCBase.AudioDevice.WIRED_HEADSET, disconnected[1]);
        assertEquals(HiCloudRTCBase.AudioDevice.SPEAKER_PHONE, disconnected[2]);
    }

    @Test
    public void connectedBluetoothHeadsetBecomesTheAudioDevice() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // One device is connected on the headset profile, and the adapter hands out this headset
        // for the HEADSET profile.
        Shadows.shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:AA:BB"));
        Shadows.shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // the audio devices are found while the room is entered
        engine.enterRoom("standin", room, "u1", "service-key");
        HiCloudRTCBase.AudioDeviceEx device = (HiCloudRTCBase.AudioDeviceEx) events.await("onAudioDeviceChanged")[1];
        while (device.deviceType != HiCloudRTCBase.AudioDevice.BLUETOOTH) {
            device = (HiCloudRTCBase.AudioDeviceEx) events.await("onAudioDeviceChanged")[1];
        }
    }

    @Test
    public void customAudioReplacesTheMicrophone() throws Exception {
        EngineEvents speech = new EngineEvents(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback.class);
        engine.setAudioFrameCallback((HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback) speech.listener);
        engine.enableCustomAudioCapture(true);
        enter(engine, events, "u1");
        engine.startLocalAudio();
        byte[] pcm = new byte[320];
        // The first byte marks the frame. The captured-frame callback carrying 7 shows that the
        // sent data, not microphone capture, went out.
        pcm[0] = 7;
        HiCloudRTCBase.AudioFrame sent = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, pcm, 16000, 1, 2, 0);
        Object[] got = speech.await("onCapturedAudioFrame", () -> engine.sendCustomAudioData(sent));
        HiCloudRTCBase.AudioFrame frame = (HiCloudRTCBase.AudioFrame) got[1];
        assertEquals(7, frame.data[0]);
    }
}
