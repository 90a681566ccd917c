/*
 * Tests the app's services by building them with Robolectric the way the system would for a bind
 * or a start, then checking what each leaves behind. That means foreground notifications and their
 * channels, a job in JobScheduler, intents to other services, and a file written to a mounted
 * drive. Where the code starts a service, the recorded intent is read back with
 * getNextStartedService and, when needed, used to build the service. Some tests change global
 * state: a system property, a mounted drive, an encoder, a microphone. Each such change is made
 * inside the test that needs it.
 */
package com.zalmevik.tv.videoconference;

import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.registerPhone;
import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.media.MediaFormat;
import android.media.projection.StandInMediaProjection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ju.widget.standin.WidgetHost;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.tv.videoconference.media.MediaConst;
import com.zalmevik.tv.videoconference.media.ScreenRecorder;
import com.zalmevik.tv.videoconference.media.UsbDriveReceiver;
import com.zalmevik.tv.videoconference.service.CheckUpdateJob;
import com.zalmevik.tv.videoconference.service.FrontService;
import com.zalmevik.tv.videoconference.service.JuWidgetBusiness;
import com.zalmevik.tv.videoconference.service.KeepAliveService;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.zalnovia.standin.StandInMicrophone;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import tv.quaritix.android.appupdate.checkupdate.CheckAppUpdateService;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Job 2: the app's services, created by the host as the system does for a bind or a start.
 */
public class ServicesTest extends CoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Channel lookups through this manager show whether a service removed its notification channel
     * on the way out.
     */
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void meetingScreenKeepsAForegroundNotificationThroughFrontService() {
        ServiceController<FrontService> controller = Robolectric.buildService(FrontService.class).create();
        // onBind ignores no argument here; the returned binder is cast to the service's own
        // NotificationBinder type, so a different binder class fails with a ClassCastException.
        FrontService.NotificationBinder binder = (FrontService.NotificationBinder) controller.get().onBind(null);
        binder.startNotification();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.meeting_is_running),
                shadowOf(notification).getContentText());

        // Both stop and close are called; after them the "frontService" channel must be gone.
        binder.stopForegroundNotification();
        binder.closeNotification();
        assertNull(notifications().getNotificationChannel("frontService"));
    }

    @Test
    public void keepAliveServiceHoldsItsOwnNotificationWhileItRuns() {
        // start only records the start request; the recorded intent is then used to build and
        // create the service by hand.
        KeepAliveService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class, started).create();
        // The service is expected to go to the foreground under notification id 3 once onCreate
        // runs.
        assertEquals(3, shadowOf(controller.get()).getLastForegroundNotificationId());
        controller.destroy();
        assertNull(notifications().getNotificationChannel("KeepAliveService"));
    }

    @Test
    public void widgetHostGetsTheAppointmentCount() {
        // A signed-in account supplies the customerId for the appointment below.
        signIn(registerPhone("secret3"), "secret3");
        Parameter.MeetingAppointmentParam param = new Parameter.MeetingAppointmentParam();
        param.customerId = LoginModule.getInstance().getInfo().customerId;
        param.theme = "周例会";
        // Times are in epoch seconds, not milliseconds, hence the division by 1000; the meeting
        // starts an hour from now and lasts an hour.
        param.startTime = System.currentTimeMillis() / 1000 + 3600;
        param.endTime = param.startTime + 3600;
        Integer[] added = new Integer[1];
        RtcWrapper.rtcEngine().addAppointment(false, param, code -> added[0] = code);
        // The wait ends on any result code, success or not; the count check below is what proves
        // the appointment was added.
        until(() -> added[0] != null);

        WidgetHost host = new WidgetHost();
        Intent update = host.requestUpdate(app.getPackageName(), 1, "52", "52_Meeting_1");
        // The update intent from the host starts the widget service with flags 0 and start id 1.
        Robolectric.buildService(JuWidgetBusiness.class, update).create().startCommand(0, 1);
        until(() -> {
            // Each pass drains every service intent the app has started into the host, so replies
            // that arrive late are picked up by a later pass of the wait.
            for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
                host.receive(sent);
            }
            return host.getData("52_Meeting_1") != null;
        });
        JsonObject data = JsonParser.parseString(host.getData("52_Meeting_1")).getAsJsonObject();
        // The one appointment added above is expected to show as a count of 1.
        assertEquals(1, data.get("num").getAsInt());
    }

    @Test
    public void scheduledUpdateJobRunsTheUpdateCheck() {
        CheckUpdateJob.startScheduler(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by id 100; a null here means startScheduler scheduled nothing under
        // that id.
        JobInfo job = scheduler.getPendingJob(100);
        // 12 * 3600 * 1000 = 43,200,000 ms, a twelve-hour period.
        assertEquals(12 * 3600 * 1000L, job.getIntervalMillis());

        // The JobParameters constructor is hidden, so it is called by reflection. The typed
        // arguments must match the platform's constructor signature exactly; only the job id and
        // extras come from the scheduled job.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                from(IBinder.class, null), from(String.class, null), from(int.class, job.getId()),
                from(PersistableBundle.class, job.getExtras()), from(Bundle.class, null), from(ClipData.class, null),
                from(int.class, 0), from(boolean.class, false), from(boolean.class, false), from(boolean.class, false),
                from(Uri[].class, null), from(String[].class, null), from(Network.class, null));
        // onStartJob is called directly with these parameters, as the scheduler would call it.
        Robolectric.buildService(CheckUpdateJob.class).create().get().onStartJob(params);
        // no meeting runs: the strategy's check asks the app-update service
        assertEquals(CheckAppUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void meetingRecordingIsWrittenToAnMp4OnTheUsbDrive() {
        // the host's part: a mounted USB drive, the device's sound and AAC encoder (whose input
        // buffers hold the size the format asks for), and the system's grant of screen capture (a
        // projection token), which the meeting screen gets back from requestRecord
        File drive = new File(app.getCacheDir(), "usb_disk");
        drive.mkdirs();
        UsbDriveReceiver.register();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
        StandInMicrophone.install(0.2);
        // The AAC encoder's input and output buffers are twice AUDIO_MIN_BUF, and it copies each
        // input buffer to its output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(
                MediaConst.AUDIO_MIN_BUF * 2, MediaConst.AUDIO_MIN_BUF * 2, (in, out) -> out.put(in)));
        // The property is set only around the recording and cleared in finally, so other tests run
        // without it.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            Activity meeting = Robolectric.buildActivity(Activity.class).create().get();
            // The same connection object is passed to start and stop, so stopRecord acts on the
            // binding startRecord made.
            ScreenRecorder.RecorderConnection connection = new ScreenRecorder.RecorderConnection();
            // RESULT_OK and a granted projection token stand for the user having accepted the
            // screen capture request.
            ScreenRecorder.startRecord(meeting, connection, Activity.RESULT_OK, StandInMediaProjection.grant(),
                    ScreenRecorder.getRecordName("周会"));
            File[] mp4 = new File[1];
            until(() -> {
                // The recording is expected to be the only file inside the only directory on the
                // drive; the wait ends once that file holds data.
                File[] dirs = drive.listFiles();
                File[] files = dirs != null && dirs.length == 1 ? dirs[0].listFiles() : null;
                mp4[0] = files != null && files.length == 1 ? files[0] : null;
                return mp4[0] != null && mp4[0].length() > 0;
            });
            ScreenRecorder.stopRecord(meeting, connection);
            // The file name must start with the name given to getRecordName, followed by an
            // underscore, and end in ".mp4".
            assertTrue(mp4[0].getName(), mp4[0].getName().matches("周会_.*\\.mp4"));
            // the last unbind ends the service: its notification goes and the recording stops
            until(() -> notifications().getNotificationChannel("ScreenRecorder") == null);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
