/*
 * Exercises the home screen as the launcher would open it, first without consent or an account and
 * then signed in with booked appointments. The first test walks through the agreement dialog, the
 * update job that consent schedules, and where each card leads while logged out. The second test
 * books two appointments through the conference engine and then launches the home. It checks the
 * list order and the signed-in status, and that an appointment's details can start the meeting.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.AppointmentMessageDialog;
import com.zalmevik.tv.videoconference.dialog.CustomerAgreementDialog;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job: the home screen, opened by the launcher's intent. */
public class EnterActivityTest extends ScreensTestBase {

    /**
     * Resolves the package's launcher intent and asserts that it targets EnterActivity, which also
     * checks the manifest entry, then launches with that same intent.
     */
    private EnterActivity launchHome() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EnterActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(EnterActivity.class, launcher);
    }

    @Test
    public void firstStartAsksForConsentAndTheCardsOpenTheirScreens() {
        EnterActivity home = launchHome();
        // clock, logged-out state, and the first-run agreement
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.rl_time)).getChildAt(0) instanceof TextClock);
        assertEquals(home.getString(R.string.unlogin), ((TextView) home.findViewById(R.id.tv_login_status)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerAgreementDialog);
        // Confirming the agreement is what stores consent, and the assertion reads it back from
        // SPUtil.
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_confirm).performClick();
        assertTrue(SPUtil.getInstance().isLicenceAgreed());
        // with consent the update check runs, and its twelve-hourly job is scheduled
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        // Job id 100 appears only once consent is given, so the wait polls for it. Its interval is
        // 12 × 60 × 60 × 1000 = 43,200,000 ms.
        waitFor(() -> jobs.getPendingJob(100) != null);
        assertEquals(12 * 60 * 60 * 1000L, jobs.getPendingJob(100).getIntervalMillis());

        home.findViewById(R.id.rl_join).performClick();
        assertTrue(follow(home) instanceof JoinConferenceActivity);
        // without HDMI-in the third card opens the settings
        assertEquals(java.util.Arrays.asList(home.getString(R.string.setting)), texts(home.findViewById(R.id.rl_screen_share)));
        home.findViewById(R.id.rl_screen_share).performClick();
        assertTrue(follow(home) instanceof SettingTvActivity);
        // creating needs an account: the login screen opens
        home.findViewById(R.id.rl_create).performClick();
        // While logged out, the create card shows a toast and starts the login screen instead.
        assertEquals(home.getString(R.string.login_before_create_meet), toast());
        assertTrue(follow(home) instanceof LoginActivity);
    }

    /**
     * Books one appointment for the customer through the engine and blocks until its callback
     * reports code 0. Times are in seconds, so endTime adds 3600 for a one-hour slot.
     */
    private static void book(int customerId, String theme, long startTime) {
        Parameter.MeetingAppointmentParam param = new Parameter.MeetingAppointmentParam();
        param.customerId = customerId;
        param.theme = theme;
        param.startTime = startTime;
        param.endTime = startTime + 3600;
        // A one-slot array lets the lambda write the result. The value stays at -1 until the
        // callback runs, so waitFor only passes on success.
        int[] added = {-1};
        RtcWrapper.rtcEngine().addAppointment(false, param, (Callback<Integer>) code -> added[0] = code);
        waitFor(() -> added[0] == 0);
    }

    @Test
    public void signedInHomeListsTheAppointmentsAndOpensThem() {
        SPUtil.getInstance().setLicenceAgreed(true);
        String phone = registerPhone("secret5");
        int customerId = signIn(phone, "secret5").customerId;
        // two appointments, the later one booked first
        long start = System.currentTimeMillis() / 1000 + 3600;
        book(customerId, "季度总结", start + 3600);
        book(customerId, "项目周会", start);

        // Both appointments are booked before launch, so the home screen's first query can already
        // find them.
        EnterActivity home = launchHome();
        RecyclerView list = home.findViewById(R.id.rv_appointment);
        // the home asks for those after its last row until an answer brings none: two rows, by start time
        waitFor(() -> EnterActivity.APPOINTMENT != null && EnterActivity.APPOINTMENT.attends.length == 0
                && list.getChildCount() == 2);
        // The adapter count, not only the laid-out children, confirms exactly two items, and the
        // empty-state text stays hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.tv_no_meeting).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("项目周会", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("季度总结", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(LoginModule.getInstance().getInfo().nickName,
                ((TextView) home.findViewById(R.id.tv_login_status)).getText().toString());
        // Once signed in, the same create card opens the create screen rather than the login
        // screen.
        home.findViewById(R.id.rl_create).performClick();
        assertTrue(follow(home) instanceof CreateConferenceActivity);

        // the appointment's details, and its meeting entered from them
        row.performClick();
        AppointmentMessageDialog details = (AppointmentMessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("项目周会", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        // Camera and microphone are granted before the join click, since the join starts the
        // meeting screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        details.findViewById(R.id.fb_join_meeting).performClick();
        // The meeting start may arrive after the click returns. peek waits without consuming the
        // intent, so the next line can still take it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(MeetingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
