package com.zalmevik.tv.videoconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.HdmiShowActivity;
import com.zalmevik.tv.videoconference.business.TvReceiver;
import com.zalmevik.tv.videoconference.entity.UpdateEvent;
import com.zalmevik.tv.videoconference.system.SystemEvent;
import com.zalmevik.tv.videoconference.system.SystemEventMonitor;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.TvConst;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the receivers, each reached by a broadcast as the system or another app sends it.
 */
public class ReceiversTest extends CoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();

    /** What the system does for a broadcast: each receiver the manifest declares for it gets it. */
    private void sendToManifestReceivers(Intent intent) throws Exception {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            receiver.onReceive(app, intent);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void updatedAppRelaunchesItsHomeScreen() throws Exception {
        sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertNull(shadowOf(app).getNextStartedActivity());

        sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void hdmiInPlugOpensTheInputAndUnplugTellsTheUser() throws Exception {
        TvConst.HDMI_IN_PLUGGED = false;
        SPUtil.getInstance().put(SPUtil.HAS_REMIND_HDMI, true);
        sendToManifestReceivers(new Intent("com.zalmezo.state.hdmiin.connect"));
        assertTrue(TvConst.HDMI_IN_PLUGGED);
        assertEquals(HdmiShowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        sendToManifestReceivers(new Intent("com.zalmezo.state.hdmiin.disconnect"));
        assertFalse(TvConst.HDMI_IN_PLUGGED);
        assertEquals(app.getString(R.string.vhd_hdmi_unplugged), ShadowToast.getTextOfLatestToast());
    }

    @Subscribe
    public void onEvent(TvReceiver.GlobalUiFinish finish) {
        events.add(finish);
    }

    @Subscribe
    public void onEvent(UpdateEvent update) {
        events.add(update);
    }

    @Test
    public void accountChangesReachListenersAndGlobalFinishAndUpdateReplyReachTheBus() {
        SystemEventMonitor.getInstance().registerSystemEvent(events::add);
        app.sendBroadcast(new Intent(SystemEventMonitor.LOGIN_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(SystemEvent.CUSTOMER_CHANGE, events.get(0));

        EventBus.getDefault().register(this);
        try {
            app.sendBroadcast(new Intent(TvReceiver.ACTION_GLOBAL_UI_FINISH));
            app.sendBroadcast(new Intent("com.zalmevik.hicloud.update.appUpgradeReply" + app.getPackageName())
                    .putExtra("updateVersionName", "2.5.0").putExtra("updateFlag", 1));
            ShadowLooper.idleMainLooper();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(events.get(1) instanceof TvReceiver.GlobalUiFinish);
        assertTrue(events.get(2) instanceof UpdateEvent);
        assertEquals("2.5.0", CheckUpdateUtil.INFO.latestVersionName);
    }
}
