package com.zalmevik.tv.videoconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ju.widget.standin.WidgetHost;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.CheckUpdateJob;
import com.zalmevik.tv.videoconference.service.FrontService;
import com.zalmevik.tv.videoconference.service.JuWidgetBusiness;
import com.zalmevik.tv.videoconference.service.KeepAliveService;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import tv.quaritix.android.appupdate.checkupdate.CheckAppUpdateService;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Job 2: the app's services, created by the host as the system does for a bind or a start.
 */
public class ServicesTest extends CoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void signIn(String phone) {
        boolean[] done = new boolean[1];
        LoginModule.getInstance().sdkSignIn(phone, "secret3", 1, new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo data) {
                done[0] = true;
            }

            @Override
            public void onErrorResult(ErrorInfo err) {
            }
        });
        until(() -> done[0]);
    }

    @Test
    public void meetingScreenKeepsAForegroundNotificationThroughFrontService() {
        ServiceController<FrontService> controller = Robolectric.buildService(FrontService.class).create();
        FrontService.NotificationBinder binder = (FrontService.NotificationBinder) controller.get().onBind(null);
        binder.startNotification();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.meeting_is_running),
                shadowOf(notification).getContentText());

        binder.stopForegroundNotification();
        binder.closeNotification();
        assertNull(notifications().getNotificationChannel("frontService"));
    }

    @Test
    public void keepAliveServiceHoldsItsOwnNotificationWhileItRuns() {
        KeepAliveService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<KeepAliveService> controller = Robolectric.buildService(KeepAliveService.class, started).create();
        assertEquals(3, shadowOf(controller.get()).getLastForegroundNotificationId());
        controller.destroy();
        assertNull(notifications().getNotificationChannel("KeepAliveService"));
    }

    @Test
    public void widgetHostGetsTheAppointmentCount() {
        signIn(registerPhone("secret3"));
        Parameter.MeetingAppointmentParam param = new Parameter.MeetingAppointmentParam();
        param.customerId = LoginModule.getInstance().getInfo().customerId;
        param.theme = "周例会";
        param.startTime = System.currentTimeMillis() / 1000 + 3600;
        param.endTime = param.startTime + 3600;
        Integer[] added = new Integer[1];
        RtcWrapper.rtcEngine().addAppointment(false, param, code -> added[0] = code);
        until(() -> added[0] != null);

        WidgetHost host = new WidgetHost();
        Intent update = host.requestUpdate(app.getPackageName(), 1, "52", "52_Meeting_1");
        Robolectric.buildService(JuWidgetBusiness.class, update).create().startCommand(0, 1);
        until(() -> {
            for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
                host.receive(sent);
            }
            return host.getData("52_Meeting_1") != null;
        });
        JsonObject data = JsonParser.parseString(host.getData("52_Meeting_1")).getAsJsonObject();
        assertEquals(1, data.get("num").getAsInt());
    }

    @Test
    public void scheduledUpdateJobRunsTheUpdateCheck() {
        CheckUpdateJob.startScheduler(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(100);
        assertEquals(12 * 3600 * 1000L, job.getIntervalMillis());

        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                from(IBinder.class, null), from(String.class, null), from(int.class, job.getId()),
                from(PersistableBundle.class, job.getExtras()), from(Bundle.class, null), from(ClipData.class, null),
                from(int.class, 0), from(boolean.class, false), from(boolean.class, false), from(boolean.class, false),
                from(Uri[].class, null), from(String[].class, null), from(Network.class, null));
        Robolectric.buildService(CheckUpdateJob.class).create().get().onStartJob(params);
        // no meeting runs: the strategy's check asks the app-update service
        assertEquals(CheckAppUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
