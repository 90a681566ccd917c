package com.zalmevik.conference;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.speechrecognize.Translator;
import com.zalmevik.conference.util.BaseUtil;
import com.zalnovia.standin.AccountServer;
import com.zalnovia.standin.ImServer;
import com.zalnovia.standin.LocalHttpServer;
import com.zalnovia.standin.MeetingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The conference engine as the app starts it (RtcWrapper.init), signed in to the account
 * stand-in, with the meeting, IM and HTTP stand-ins behind it. The stand-ins' package is listed so
 * these tests get a sandbox of their own: the engine's singletons do not reach other parts' tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.zalnovia.standin")
public abstract class ConferenceTestBase {
    protected Application app;
    protected ConferenceManager cm;
    protected LocalHttpServer http;

    /** A registered customer and the token of its sign-in. */
    public static final class User {
        public final AccountServer.Account account;
        public final String token;

        User(AccountServer.Account account, String token) {
            this.account = account;
            this.token = token;
        }

        public String id() {
            return String.valueOf(account.customerId);
        }
    }

    protected final Events events = new Events();

    protected MeetingRequestParam create(User host, String password) {
        MeetingRequestParam param = new MeetingRequestParam();
        param.userId = host.account.customerId;
        param.meetingId = host.account.roomId;
        param.password = password;
        param.nickName = host.account.nickName;
        param.theme = "周会";
        param.joinType = 1;
        return param;
    }

    /** The host makes a meeting in its own room, with the UI's callbacks registered. */
    protected User hostMeeting(String password) {
        User host = register("主持人");
        signIn(host);
        cm.setConferenceCallback(events.listener(ConferenceManager.ConferenceCallback.class));
        cm.addUserChangeCallback(events.listener(ConferenceManager.UserChangeEvent.class));
        cm.requestMeeting(events.listener(ConferenceManager.ConferenceJoinCallback.class), create(host, password));
        events.await("onJoinedMeeting");
        return host;
    }

    protected RemoteTerminal guestIn(User host, String password) throws InterruptedException {
        User guest = register("访客");
        RemoteTerminal terminal = new RemoteTerminal(guest.account, guest.token, "guest-" + guest.id());
        terminal.join(host.account.roomId, password, "访客");
        terminal.await("onJoinedMeeting");
        return terminal;
    }

    @Before
    public void startEngine() {
        app = RuntimeEnvironment.getApplication();
        BaseUtil.sApp = app;
        BaseUtil.sIsTv = true;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        http = LocalHttpServer.start();
        // a fresh process: PairManager keeps the first signalling instance it sees, the translator
        // its key
        ReflectionHelpers.setStaticField(PairManager.class, "SIGNAL", null);
        Translator.TRANS_KEY = null;
        // what InitProcess does before it starts the engine
        BaseUtil.initHttp();
        FileUtil.initLogPath(app);
        SPUtil.getInstance().init(app);
        RtcWrapper.getInstance().init(app);
        cm = RtcWrapper.rtcEngine();
    }

    @After
    public void stopEngine() {
        RtcWrapper.getInstance().dispose();
    }

    public static User register(String nick) {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        AccountServer.get().acquireAuthCode(phone);
        JSONObject reply = AccountServer.get().register(phone, "pw-" + nick, AccountServer.get().sentAuthCode(phone));
        String token = reply.optJSONObject("loginInfo").optString("token");
        AccountServer.Account account = AccountServer.get().byToken(token);
        account.nickName = nick;
        return new User(account, token);
    }

    /** Points these hosts of the HTTP stack at local servers (the host setting), as at start. */
    protected static void hosts(String setting) {
        ShadowSystemProperties.override("persist.jhk.debug.host", setting);
        BaseUtil.initHttp();
    }

    /** What the app keeps after signing in, and the session it gives the signalling channel. */
    protected void signIn(User user) {
        SPUtil.getInstance().setToken(user.token);
        SPUtil.getInstance().setCustomerId(user.id());
        cm.setPublicParameter(null, false, user.token, user.id());
    }

    /**
     * Lets the stand-ins and the app's threads run until the condition holds, for up to 25 s (the
     * machine may be loaded); the app's clock moves on 50 ms a round, so delayed tasks come due.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 25000;
        while (true) {
            MeetingServer.get().awaitIdle();
            ImServer.get().awaitIdle();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
