package com.zalmevik.tv.videoconference;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.standin.AccountAppProvider;
import com.zalmevik.tv.videoconference.system.SystemEventMonitor;
import com.zalmevik.tv.videoconference.util.TvUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The app as its manifest starts it (TvApp). The stand-ins' package is listed so these tests get a
 * sandbox of their own; after each test the process-wide singletons that the start registers are
 * dropped, as a process exit would, so the next test's start registers them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalmevik.tv.videoconference.standin")
public abstract class CoreTestBase {

    @After
    public void exitProcess() {
        ReflectionHelpers.setStaticField(SystemEventMonitor.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LoginModule.class, "sModule", null);
        ReflectionHelpers.setStaticField(TvUtil.class, "sNeedAccountApp", null);
        AccountAppProvider.signOut();
        if (RtcWrapper.rtcEngine() != null) {
            RtcWrapper.rtcEngine().leaveMeeting();
        }
    }

    /** Runs the main looper until the condition holds, for up to 30 s. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
