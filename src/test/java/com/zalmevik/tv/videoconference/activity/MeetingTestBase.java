package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prilalio.standin.BoardServer;
import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.standin.MinutesServer;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.zalnovia.android.kit.HiCloudService;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.standin.RtcRoomServer;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.standin.ImServer;
import com.zalnovia.standin.LocalHttpServer;
import com.zalnovia.standin.MeetingServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The app from its start (TvApp, EnterActivity) on the stand-ins, signed in, with a TV remote (no
 * touch mode). The meeting screen is reached from the home screen as a user does: Create (or Join
 * with a number), the nickname typed in, then the confirm button. Other members are
 * RemoteTerminals: signalling clients of their own on the same meeting stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w960dp-h540dp-land-xhdpi", instrumentedPackages = "com.zalmevik.tv.videoconference.activity.sandbox")
public abstract class MeetingTestBase {
    protected Application app;
    protected ConferenceTestBase.User me;
    protected EnterActivity enter;
    protected MeetingActivity meeting;
    protected ActivityController<MeetingActivity> meetingController;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // the camera is found as the app counts cameras at start
        DeviceStatusManager.get().refreshCamera(null);
        until(DeviceStatusManager::hasCamera);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the host's part: the HTTP stand-in (invitation, short and sign-in links point there), the
        // minutes upload stand-in (its proxy and trust settings), and
        // the app's services created and bound when it binds them (FrontService, ScreenRecorder)
        LocalHttpServer.start();
        MinutesServer.start();
        System.setProperty("robolectric.bindRealServices", "true");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);

        me = ConferenceTestBase.register("电视");
        CustomerInfo[] signedIn = new CustomerInfo[1];
        LoginModule.getInstance().sdkSignIn(me.account.phone, "pw-电视", 0, new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo data) {
                signedIn[0] = data;
            }

            @Override
            public void onErrorResult(com.zalmevik.hitv.hicloud.bean.global.ErrorInfo err) {
            }
        });
        until(() -> signedIn[0] != null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        enter = Robolectric.buildActivity(EnterActivity.class, launch).setup().get();
        idle(500);
    }

    @After
    public void stopApp() {
        System.clearProperty("robolectric.bindRealServices");
        AppExitManager.getInstance().appExit();
        idle(200);
        RtcWrapper.getInstance().dispose();
    }

    protected ConferenceManager cm() {
        return RtcWrapper.rtcEngine();
    }

    /** Home screen, Create, nickname typed, confirm: the meeting screen comes up. */
    protected MeetingActivity createMeeting() {
        enter.findViewById(R.id.rl_create).performClick();
        Activity create = start(shadowOf(enter).getNextStartedActivity());
        ((TextView) create.findViewById(R.id.first_edit)).setText("电视");
        create.findViewById(R.id.operation).performClick();
        return openMeeting(create);
    }

    /** Home screen, Join, meeting number typed, confirm. */
    protected MeetingActivity joinMeeting(String meetingId) {
        enter.findViewById(R.id.rl_join).performClick();
        Activity join = start(shadowOf(enter).getNextStartedActivity());
        ((TextView) join.findViewById(R.id.first_edit)).setText(meetingId);
        ((TextView) join.findViewById(R.id.second_edit)).setText("电视");
        join.findViewById(R.id.operation).performClick();
        return openMeeting(join);
    }

    private MeetingActivity openMeeting(Activity prepare) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(prepare).getNextStartedActivity()) != null);
        meetingController = Robolectric.buildActivity(MeetingActivity.class, next[0]).setup();
        meeting = meetingController.get();
        idle(500);
        return meeting;
    }

    private Activity start(Intent intent) {
        assertNotNull(intent);
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle(300);
        return activity;
    }

    /** A member joining from another device; it is in the meeting when this returns. */
    protected RemoteTerminal guestIn(String nick) throws InterruptedException {
        ConferenceTestBase.User guest = ConferenceTestBase.register(nick);
        RemoteTerminal terminal = new RemoteTerminal(guest.account, guest.token, "guest-" + guest.id());
        Parameter.MeetingInfoReqParams request = new Parameter.MeetingInfoReqParams();
        request.customerInfo = terminal.info;
        request.meetingId = me.account.roomId;
        request.meetingPswd = "";
        request.meetingNickName = nick;
        // another device of this app: it runs the v2 board, as the app's requests say
        request.expand.prilaLioAbility = 2;
        terminal.signal.requestMeeting(request, 5, 30);
        terminal.await("onJoinedMeeting");
        idle(300);
        return terminal;
    }

    /** The member's media client (its RTC engine), in the meeting's room under its RTC user id. */
    protected HiCloudService media(RemoteTerminal member) {
        String rtcId = RtcUserUtil.getRtcUserId(member.info.deviceId, member.info.deviceType, member.info.customerId);
        HiCloudService rtc = new HiCloudService(app);
        rtc.setParameters(new HiCloudRTCParameters());
        // the kit takes appId, token, room, user
        rtc.enterRoom("standin", "service-key", me.account.roomId, rtcId, 0, "");
        until(() -> RtcRoomServer.get().users(me.account.roomId).containsAll(Arrays.asList(rtcId, cm().getLocalRtcUserId())));
        return rtc;
    }

    /** The next event of this name that reaches the member; the app runs while it waits. */
    protected static Object[] next(RemoteTerminal terminal, String name) throws InterruptedException {
        until(() -> terminal.received(name));
        return terminal.await(name);
    }

    /** Waits until the member hears that this screen changed its state by this event code. */
    protected static Parameter.CustomerInfoUpdateBroadcast heard(RemoteTerminal terminal, String eventCode) throws InterruptedException {
        while (true) {
            Parameter.CustomerInfoUpdateBroadcast update =
                    (Parameter.CustomerInfoUpdateBroadcast) next(terminal, "onCustomerInfoUpdateBroadcast")[1];
            if (eventCode.equals(update.eventCode)) {
                return update;
            }
        }
    }

    /** A remote-control key, pressed and released on the meeting screen. */
    protected void press(int keyCode) {
        meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(200);
    }

    /** The control bar's button of this type (ChatButtonLayout.Type), shown with MENU. */
    protected View button(String type) {
        View bar = meeting.findViewById(R.id.cl_chat_control);
        if (bar.getVisibility() != View.VISIBLE || meeting.findViewById(R.id.rl_chat_control).getVisibility() != View.VISIBLE) {
            press(KeyEvent.KEYCODE_MENU);
        }
        View found = bar.findViewWithTag(type);
        assertNotNull("no " + type + " button", found);
        return found;
    }

    /** Clicks the control bar's button of this type, as the remote's OK key does. */
    protected void click(String type) {
        button(type).performClick();
        idle(300);
    }

    /** Clicks the first child of this list that shows the text. */
    protected static void pick(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                idle(300);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(list));
    }

    /**
     * What a phone reads from the QR code shown in this QrImageLayout. The image is read as it is
     * drawn, a pure code: zxing's finder, made for photos, misses some codes in exact pixels.
     */
    protected static String scan(View qrLayout) throws Exception {
        ImageView image = qrLayout.findViewById(R.id.iv_real_qr);
        until(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** Text of every shown TextView under this view, for what the screen shows. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lets the stand-ins and the app run for this long (the app's clock moves at least as far). */
    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long clockEnd = SystemClock.uptimeMillis() + ms;
        sStepped = System.nanoTime();
        do {
            step();
        } while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < clockEnd);
    }

    /** Lets the stand-ins and the app run until the condition holds, for up to 30 s. */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        sStepped = System.nanoTime();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
    }

    private static BoardServer sBoards;

    /** The board service, started once, that the host's persist.board.server setting points at. */
    protected static BoardServer boardServer() throws Exception {
        if (sBoards == null) {
            sBoards = new BoardServer();
            sBoards.start();
        }
        ShadowSystemProperties.override("persist.board.server", sBoards.serverSetting());
        return sBoards;
    }

    /**
     * When the app's clock was last moved. It moves as far as real time does: the stand-ins on
     * sockets (HTTP, RTC room, board) answer in real time while the app's timeouts on them (the
     * board's connect watchdog, ...) run on this clock, so a clock that ran ahead would time out
     * answers that are on their way, as a slow machine does.
     */
    private static long sStepped;

    private static void step() {
        MeetingServer.get().awaitIdle();
        ImServer.get().awaitIdle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - sStepped));
        sStepped = now;
    }
}
