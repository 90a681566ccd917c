/*
 * Checks what the app's own start leaves behind in the process: the Application registered with
 * the app's singletons, an RTC engine, the dynamically registered broadcast receivers, and
 * activity tracking through a lifecycle callback. A second test follows the device check on the
 * main looper's clock up to the process kill it schedules. CoreTestBase clears the start's
 * singletons after each test.
 */
package com.zalmevik.tv.videoconference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Process;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.business.ActionDynamicReceiver;
import com.zalmevik.tv.videoconference.business.TvReceiver;
import com.zalmevik.tv.videoconference.business.UsbReceiver;
import com.zalmevik.tv.videoconference.service.StrReceiver;
import com.zalmevik.tv.videoconference.system.SystemEventMonitor;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Job 1: Robolectric creates TvApp from the manifest, and its onCreate runs InitProcess.
 */
public class AppStartTest extends CoreTestBase {

    @Test
    public void startSetsUpTheEngineReceiversAndActivityStack() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TvApp);
        // Start has stored the same Application instance in both the utility holder and the API
        // factory.
        assertSame(app, BaseUtil.sApp);
        assertSame(app, MeetFactory.api().getApp());
        assertNotNull(RtcWrapper.rtcEngine());

        Set<Class<?>> receivers = new HashSet<>();
        // Only the receiver classes are kept, so several registrations of one class count once and
        // only class identity is compared.
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass());
        }
        for (Class<? extends BroadcastReceiver> cls : new Class[]{StrReceiver.class, CheckUpdateUtil.AppUpdateReceiver.class,
                SystemEventMonitor.class, TvReceiver.class, ActionDynamicReceiver.class, UsbReceiver.class}) {
            assertTrue(cls.getSimpleName() + " registered", receivers.contains(cls));
        }

        // the lifecycle callback keeps the app's activity stack
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertSame(activity, AppExitManager.getInstance().currentActivity());
        activity.finish();
    }

    @Test
    public void theDeviceCheckKillsABuildWithoutItsSignature() {
        // the test host has no signing certificate: the check fails and the kill follows 2 s later
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The looper's clock moves only when idled here. After 1900 ms the kill is not yet due;
        // 200 ms more, 2100 ms in all, passes the 2 s delay and the kill has run.
        ShadowLooper.idleMainLooper(1900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
