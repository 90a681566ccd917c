/*
 * Calls ExternalProvider through a ContentResolver the way another app would. Each resolver call
 * runs on a worker thread while the test thread keeps the main looper turning, because the
 * provider waits for meeting-server answers that are delivered on the main thread. The first test
 * signs a customer in, then reads the customer info and books, lists and cancels an appointment.
 * The second creates a meeting through the app, checks that it is listed as ongoing, and then
 * opens the meeting screen so the in-meeting query reports it.
 */
package com.zalmevik.tv.videoconference;

import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.registerPhone;
import static com.zalmevik.tv.videoconference.activity.ScreensTestBase.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.service.ExternalProvider;
import com.zalmevik.tv.videoconference.service.ExternalProvider.Column;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.MeetingUtil;
import com.zalnovia.standin.LocalHttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Job 4: other apps reach the meeting service through ExternalProvider's authority; each call
 * blocks its caller's thread until the meeting server answers on the app's main thread.
 */
public class ExternalProviderTest extends CoreTestBase {
    /**
     * Resolves through the test's Application; each test must register the provider under its
     * authority before the first call.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse("content://" + ExternalProvider.AUTHORITY + "/" + path);
    }

    /** A call from another app: on a thread of its own while the app's main thread runs. */
    private static <T> T call(Callable<T> call) throws Exception {
        // Runs on the common fork-join pool. A Supplier cannot throw checked exceptions, so every
        // exception from the call is wrapped in a RuntimeException.
        CompletableFuture<T> future = CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Without this the test thread would just block: the provider's answer needs the main
        // looper, and only this thread runs it.
        until(future::isDone);
        try {
            return future.get();
        } catch (ExecutionException e) {
            // The cause is the RuntimeException wrapper made above, with the call's own exception
            // inside it, so the failure surfaces in the test.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void signedInCustomerBooksListsAndCancelsAnAppointment() throws Exception {
        // Registers the provider under its authority, so uri(...) calls through the resolver reach
        // it.
        Robolectric.setupContentProvider(ExternalProvider.class, ExternalProvider.AUTHORITY);
        String phone = registerPhone("secret2");
        CustomerInfo[] signedIn = new CustomerInfo[1];
        LoginModule.getInstance().sdkSignIn(phone, "secret2", 1, new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo data) {
                signedIn[0] = data;
            }

            @Override
            public void onErrorResult(ErrorInfo err) {
            }
        });
        // Only a successful sign-in fills the slot; an error leaves it null, and until fails after
        // its 30 s limit.
        until(() -> signedIn[0] != null);

        try (Cursor c = call(() -> resolver.query(uri(ExternalProvider.Path.CUSTOMER_INFO), null, null, null, null))) {
            assertTrue(c.moveToFirst());
            assertEquals(signedIn[0].token, c.getString(c.getColumnIndex(Column.TOKEN)));
            assertEquals(signedIn[0].customerId, c.getInt(c.getColumnIndex(Column.CUSTOMER_ID)));
        }

        // Epoch seconds, two hours ahead, with a one-hour meeting: now at 1,000,000 s gives a
        // start of 1,007,200 and an end of 1,010,800.
        long start = System.currentTimeMillis() / 1000 + 7200;
        ContentValues values = new ContentValues();
        values.put(Column.THEME, "产品评审");
        values.put(Column.START_TIME, start);
        values.put(Column.END_TIME, start + 3600);
        values.put(Column.PASSWORD, "");
        values.put(Column.SEND_SMS, false);
        values.put(Column.MUTE_MODE, 0);
        values.put(Column.ENTER_CLOSE_VIDEO, false);
        values.put(Column.SCOPE, 0);
        values.put(Column.WATERMARK, false);
        values.put(Column.MEETING_ID_TYPE, 0);
        values.put(Column.SAVE_MINUTES, false);
        values.put(Column.AHEAD_JOIN, true);
        // This test expects a booking done through update to answer 0.
        assertEquals(0, (int) call(() -> resolver.update(uri(ExternalProvider.Path.APPOINTMENT), values, null, null)));

        int appointmentId;
        // Exactly one appointment is listed, and its id is kept for the cancel below.
        try (Cursor c = call(() -> resolver.query(uri(ExternalProvider.Path.APPOINTMENT), null, null, null, null))) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("产品评审", c.getString(c.getColumnIndex(Column.THEME)));
            assertEquals(start, c.getLong(c.getColumnIndex(Column.START_TIME)));
            appointmentId = c.getInt(c.getColumnIndex(Column.APPOINTMENT_ID));
        }

        // The selection is built as "<appointment id column>=<id>", and exactly one row is
        // expected gone.
        assertEquals(1, (int) call(() -> resolver.delete(uri(ExternalProvider.Path.APPOINTMENT), Column.APPOINTMENT_ID + "=" + appointmentId, null)));
        try (Cursor c = call(() -> resolver.query(uri(ExternalProvider.Path.APPOINTMENT), null, null, null, null))) {
            assertEquals(0, c.getCount());
        }
        // With no meeting running, the in-meeting query answers 0.
        try (Cursor c = call(() -> resolver.query(uri(ExternalProvider.Path.IN_MEETING), null, null, null, null))) {
            c.moveToFirst();
            assertEquals(0, c.getInt(c.getColumnIndex(Column.RESULT)));
        }
    }

    @Test
    public void theMeetingTheTvHoldsIsListedAsOngoing() throws Exception {
        Robolectric.setupContentProvider(ExternalProvider.class, ExternalProvider.AUTHORITY);
        // A fresh server is used for the meeting API host and set on the base property only;
        // initHttp then re-runs the app's HTTP setup, which first ran at start, before this
        // override.
        LocalHttpServer http = LocalHttpServer.start();
        ShadowSystemProperties.override("persist.jhk.debug.host", http.hostSetting("meeting-api.vendor.example"));
        BaseUtil.initHttp();
        signIn(registerPhone("secret6"), "secret6");
        ConferenceConfig meeting = new ConferenceConfig();
        meeting.isCreate = true;
        meeting.theme = "季度总结";
        // isCreate asks for a new meeting rather than joining one.
        MeetingUtil.silentJoinMeeting(meeting, false);
        // once the server has made it, the meeting screen is launched
        Intent[] started = new Intent[1];
        // The array lets the lambda hand out the intent it polled; that intent carries what the
        // meeting screen needs below.
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The engine's model now holds the id of the meeting the server created, and the provider
        // must report that same id.
        String meetingId = RtcWrapper.rtcEngine().getModel().getConferenceId();

        try (Cursor c = call(() -> resolver.query(uri(ExternalProvider.Path.ONGOING), null, null, null, null))) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(meetingId, c.getString(c.getColumnIndex(Column.MEETING_ID)));
        }
        // while the meeting screen is up (it binds the app's own FrontService), other apps are
        // told the TV is in that meeting
        System.setProperty("robolectric.bindRealServices", "true");
        ActivityController<MeetingActivity> screen = Robolectric.buildActivity(MeetingActivity.class, started[0]).setup();
        try (Cursor c = call(() -> resolver.query(uri(ExternalProvider.Path.IN_MEETING), null, null, null, null))) {
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndex(Column.RESULT)));
            assertEquals(meetingId, c.getString(c.getColumnIndex(Column.MEETING_ID)));
        } finally {
            // The property is JVM-wide, so it is cleared in finally and later tests do not bind
            // real services.
            screen.pause().stop().destroy();
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
