/*
 * Each test drives a broadcast receiver the way the system or another app would and checks what
 * the app does in response. There are two delivery paths. Manifest receivers are found through the
 * package manager and called directly by sendToManifestReceivers. Receivers registered at runtime
 * get app.sendBroadcast and only run once the main looper idles. The events list is shared by a
 * SystemEventMonitor listener and by this class's @Subscribe methods, which EventBus only calls
 * while a test has registered the instance. Some tests read events by index, so the order of their
 * broadcasts fixes what each index holds.
 */
package com.zalmevik.tv.videoconference;

import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.registerPhone;
import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;

import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.business.ActionReceiver;
import com.zalmevik.tv.videoconference.media.UsbDriveReceiver;
import com.zalmevik.tv.videoconference.service.JuWidgetBusiness;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.HdmiChangeEvent;
import com.zalmevik.tv.videoconference.util.NetChangeEvent;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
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

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the receivers, each reached by a broadcast as the system or another app sends it.
 */
public class ReceiversTest extends CoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds SystemEvent values and bus events in arrival order; accountChanges... reads it by
     * index and networkLoss... by contents.
     */
    private final List<Object> events = new ArrayList<>();

    /** What the system does for a broadcast: each receiver the manifest declares for it gets it. */
    private void sendToManifestReceivers(Intent intent) throws Exception {
        // queryBroadcastReceivers returns only the receivers declared in the manifest, so tests of
        // runtime-registered receivers use app.sendBroadcast instead.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Reflective creation needs a public no-argument constructor on each declared receiver
            // class.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            // onReceive runs on the test thread with the application as its context, much as the
            // system would call it.
            receiver.onReceive(app, intent);
        }
        // Work the receivers post to the main looper with a delay of up to 100 ms runs before the
        // caller asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void updatedAppRelaunchesItsHomeScreen() throws Exception {
        // A replaced package other than this app must start nothing, so the next started activity
        // is null.
        sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only when the package URI names this app does the receiver start EnterActivity.
        sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void hdmiInPlugOpensTheInputAndUnplugTellsTheUser() throws Exception {
        // HDMI_IN_PLUGGED is static, so it is reset first; otherwise a value left by another test
        // could make the assertion below pass without the receiver.
        TvConst.HDMI_IN_PLUGGED = false;
        // The assertions below expect the plug to start HdmiShowActivity while HAS_REMIND_HDMI is
        // stored as true.
        SPUtil.getInstance().put(SPUtil.HAS_REMIND_HDMI, true);
        sendToManifestReceivers(new Intent("com.zalmezo.state.hdmiin.connect"));
        assertTrue(TvConst.HDMI_IN_PLUGGED);
        assertEquals(HdmiShowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The unplug clears the static flag and reports itself only through a toast, so the latest
        // toast text is checked.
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
        // The listener receives SystemEvent values; a LOGIN_ACTION broadcast is expected to arrive
        // as CUSTOMER_CHANGE at index 0.
        SystemEventMonitor.getInstance().registerSystemEvent(events::add);
        app.sendBroadcast(new Intent(SystemEventMonitor.LOGIN_ACTION));
        // Runtime-registered receivers only get a broadcast sent with sendBroadcast once the main
        // looper runs its queue.
        ShadowLooper.idleMainLooper();
        assertEquals(SystemEvent.CUSTOMER_CHANGE, events.get(0));

        // Registering only after the first check puts the two bus events at indices 1 and 2; the
        // finally block removes this instance from the default bus even when a broadcast throws.
        EventBus.getDefault().register(this);
        try {
            app.sendBroadcast(new Intent(TvReceiver.ACTION_GLOBAL_UI_FINISH));
            // The action is a fixed prefix followed by the package name, so a reply meant for
            // another app's package does not match. The version name extra is expected to end up
            // in CheckUpdateUtil.INFO.
            app.sendBroadcast(new Intent("com.zalmevik.hicloud.update.appUpgradeReply" + app.getPackageName())
                    .putExtra("updateVersionName", "2.5.0").putExtra("updateFlag", 1));
            ShadowLooper.idleMainLooper();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The global finish broadcast is sent before the update reply, which is why it is expected
        // at index 1.
        assertTrue(events.get(1) instanceof TvReceiver.GlobalUiFinish);
        assertTrue(events.get(2) instanceof UpdateEvent);
        assertEquals("2.5.0", CheckUpdateUtil.INFO.latestVersionName);
    }

    @Test
    public void aJumpBroadcastStartsTheMeetingItAsksFor() throws Exception {
        // The jump broadcast is tried with an account already signed in.
        signIn(registerPhone("secret5"), "secret5");
        // The JSON extra asks to create a meeting with the given theme.
        sendToManifestReceivers(new Intent(ActionReceiver.ACTION_MEETING)
                .putExtra("key_jump_meeting_json", "{\"isCreate\":true,\"theme\":\"周例会\"}"));
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array for the assertion below.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MeetingActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void pushMessageRefreshesTheWidgetAndBootLaunchesTheBox() throws Exception {
        // a Hisense TV: the push service's appointment message reaches the launcher widget
        ShadowSystemProperties.override("ro.product.hisense.model", "HZ65");
        sendToManifestReceivers(new Intent(ActionReceiver.ACTION_HISENSE_PUSH)
                .putExtra("msgContent", "{\"businessTag\":\"001\"}"));
        // The push message is expected to start JuWidgetBusiness with a command extra of 1101; the
        // default of 0 shows up if the extra is missing.
        Intent widget = shadowOf(app).getNextStartedService();
        assertEquals(JuWidgetBusiness.class.getName(), widget.getComponent().getClassName());
        assertEquals(1101, widget.getIntExtra("command", 0));

        // a Unicom box starts the app once the system has booted
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "unicom");
        // After BOOT_COMPLETED, the test expects EnterActivity to start while Build.BRAND reads
        // "unicom".
        sendToManifestReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(EnterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Subscribe
    public void onEvent(NetChangeEvent change) {
        events.add(change);
    }

    @Subscribe
    public void onEvent(HdmiChangeEvent change) {
        events.add(change);
    }

    @Test
    public void networkLossAndHdmiOutputReachTheApp() {
        SystemEventMonitor.getInstance().registerSystemEvent(events::add);
        EventBus.getDefault().register(this);
        try {
            // With no active network info the connectivity check sees no connection, which the
            // monitor is expected to report as NETWORK_DISCONNECT.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // ACTION_PLUGGED with state true is expected to produce an HdmiChangeEvent on the bus.
            app.sendBroadcast(new Intent(ActionReceiver.ACTION_PLUGGED).putExtra("state", true));
            // The 1000 ms idle lets delayed work from both receivers run before the bus is
            // unregistered.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // contains and anyMatch are used because these events come from two receivers in no fixed
        // order.
        assertTrue(events.contains(SystemEvent.NETWORK_DISCONNECT));
        assertTrue(events.stream().anyMatch(e -> e instanceof NetChangeEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof HdmiChangeEvent));
    }

    @Test
    public void usbCameraPlugIsCountedAndTheDriveEjectIsReported() {
        // The precondition shows that the later true comes from the attach broadcast.
        assertFalse(DeviceStatusManager.hasCamera());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at index 0 gives the camera check something to find once the USB attach
        // is handled.
        ShadowCamera.addCameraInfo(0, info);
        // The device class is USB_CLASS_VIDEO, which marks it as a camera. The serial reader is a
        // dynamic proxy that returns null for every method, enough for build() to accept it.
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x046d, 0x0825, UsbConstants.USB_CLASS_VIDEO,
                0, 0, "Logi", "C270", "1.0", new UsbConfiguration[0], "1", false, false, false, false, true)
                .build((IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                        new Class[]{IUsbSerialReader.class}, (proxy, method, args) -> null));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        until(DeviceStatusManager::hasCamera);

        Boolean[] plugged = new Boolean[1];
        // sUsbListeners is static, and this listener is added to it directly.
        UsbDriveReceiver.sUsbListeners.add(new UsbDriveReceiver.UsbListener() {
            @Override
            public void onPlug(boolean isPlug) {
                plugged[0] = isPlug;
            }
        });
        // Registering the runtime receiver before the broadcast is needed; a broadcast sent
        // earlier would reach no one.
        UsbDriveReceiver.register();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/usb")));
        ShadowLooper.idleMainLooper();
        // Comparing with Boolean.FALSE tells a reported unplug apart from no call at all, which
        // would leave null.
        assertEquals(Boolean.FALSE, plugged[0]);
    }

    @Test
    public void anEjectedDriveIsNoLongerOfferedForRecording() {
        // A directory in the cache stands as the drive's mount point, and its file URI is what the
        // media broadcasts carry.
        File drive = new File(app.getCacheDir(), "usb_disk");
        drive.mkdirs();
        UsbDriveReceiver.register();
        // MEDIA_MOUNTED for that path makes hasUsbDrive true, and MEDIA_EJECT for the same path
        // turns it false again.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        ShadowLooper.idleMainLooper();
        assertTrue(UsbDriveReceiver.hasUsbDrive());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(drive)));
        ShadowLooper.idleMainLooper();
        assertFalse(UsbDriveReceiver.hasUsbDrive());
    }

    @Test
    public void updateServiceFinishAndInstallResultEndTheApp() {
        // A created activity gives the finish broadcast something to close; the action is again a
        // prefix followed by the package name.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        app.sendBroadcast(new Intent("com.zalmevik.hicloud.update.finishapp" + app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());

        // the installer's result for this version: the app restarts into its home screen
        app.sendBroadcast(new Intent("videoconference.update.pending"));
        ShadowLooper.idleMainLooper();
        // The restart is checked through the alarm's PendingIntent: its saved intent must target
        // EnterActivity, and the current process must have been killed.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(EnterActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
