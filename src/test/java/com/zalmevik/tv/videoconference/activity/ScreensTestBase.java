package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IEthernetManager;
import android.net.StandInEthernetService;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.CoreTestBase;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.CheckUpdateJob;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalnovia.standin.AccountServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The screens on a 1920x1080 TV, in the app that TvApp started, with the account and meeting
 * stand-ins behind it. A package of the screens' stand-ins is listed so these tests get a sandbox
 * of their own: answers still on their way when a test ends reach no other part's tests.
 */
@Config(qualifiers = "w960dp-h540dp-land-xhdpi", instrumentedPackages = "com.hitry.sdk")
public abstract class ScreensTestBase extends CoreTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    /** A TV: driven by its remote, never in touch mode, and on a cable network. */
    @Before
    public void remoteAndEthernet() {
        ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "setInTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        ReflectionHelpers.setStaticField(NetworkUtil.class, "sManager", null);
        ReflectionHelpers.setStaticField(NetworkUtil.class, "sEthernetManager", null);
        ShadowServiceManager.addBinderService(Context.ETHERNET_SERVICE, IEthernetManager.class, new StandInEthernetService());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The screens close, and the process state that they keep in statics goes with the process. */
    @After
    public void exitScreens() {
        for (int i = sLaunched.size() - 1; i >= 0; i--) {
            try {
                sLaunched.get(i).pause().stop().destroy();
            } catch (Throwable closedAlready) {
                // a screen the test finished is gone already
            }
        }
        sLaunched.clear();
        ReflectionHelpers.setStaticField(EnterActivity.class, "AUTO_LOGIN", false);
        EnterActivity.APPOINTMENT = null;
        ReflectionHelpers.setStaticField(CheckUpdateJob.class, "sJobInfo", null);
        // an update check the start asked for, which no host ran, is no longer under way
        tv.quaritix.android.appupdate.global.Global.sIsUpgrading = false;
        // the engine the start made, with any meeting it is in, and the pairing channel on it
        RtcWrapper.getInstance().dispose();
        ReflectionHelpers.setStaticField(PairManager.class, "SIGNAL", null);
        // the event bus: its main-thread poster would wait forever on a message the next test's
        // fresh looper no longer holds
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Runs the main looper until the condition holds, for up to 25 s; the app's clock moves on
     * 50 ms a round, so delayed tasks come due.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 25000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> sLaunched = new java.util.ArrayList<>();

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        sLaunched.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    /** The activity the screen started last, launched as the system would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts that a view tree shows, in drawing order. */
    protected static java.util.List<String> texts(android.view.View root) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (root instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) root).getText().toString());
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** The row of a list that shows this text. */
    protected static android.view.View row(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The last dialog of this class that was shown. */
    protected static <T extends android.app.Dialog> T shown(Class<T> cls) {
        T found = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(dialog)) {
                found = cls.cast(dialog);
            }
        }
        assertTrue(cls.getSimpleName() + " not shown", found != null);
        return found;
    }

    /** Whether a toast with this text was shown. */
    protected static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A phone number registered with the account stand-in, with this password. */
    public static String registerPhone(String password) {
        String phone = "136" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        AccountServer.get().acquireAuthCode(phone);
        JSONObject reply = AccountServer.get().register(phone, password, AccountServer.get().sentAuthCode(phone));
        assertTrue(reply.toString(), reply.optInt("resultCode", -1) == 0);
        return phone;
    }

    /** Signs in through the app's LoginModule, as the login screen does. */
    public static CustomerInfo signIn(String phone, String password) {
        CustomerInfo[] done = new CustomerInfo[1];
        LoginModule.getInstance().sdkSignIn(phone, password, 1, new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo data) {
                done[0] = data;
            }

            @Override
            public void onErrorResult(ErrorInfo err) {
                throw new AssertionError(String.valueOf(err));
            }
        });
        waitFor(() -> done[0] != null);
        return done[0];
    }
}
