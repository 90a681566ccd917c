/*
 * Checks the notification that FrontService shows while a meeting runs. Right after createMeeting
 * there is exactly one, with the back-to-meeting text and a content intent aimed at
 * MeetingActivity. After the user leaves and the meeting screen is destroyed, none is left.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.zalmevik.tv.videoconference.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * While the meeting runs, FrontService keeps a notification that leads back to the meeting
 * screen; it goes once the screen has left the meeting.
 */
public class MeetingNotificationTest extends MeetingTestBase {

    @Test
    public void aNotificationLeadsBackToTheMeetingUntilItEnds() throws Exception {
        createMeeting();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("会议进行中，点击返回会议", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent's shadow keeps the intent it wraps, so the target activity can be read
        // from it.
        assertEquals(MeetingActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        click("exit");
        // The control bar's exit button opens the leave dialog, and fb_leave in that dialog ends
        // the meeting.
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_leave).performClick();
        until(meeting::isFinishing);
        // The screen only finishes after the leave; the controller then takes it through pause,
        // stop and destroy, so the service sees the meeting screen gone.
        meetingController.pause().stop().destroy();
        // The notification goes after the screen has left, so some time passes before the check.
        idle(300);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
