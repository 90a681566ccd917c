/*
 * Creates or joins a meeting through the meeting screen, ends it in one of two ways, and checks
 * that the home screen is started again. One test leaves from the exit button and waits for a
 * guest terminal to hear of the departure. The other has a remote host create the meeting, lets
 * this screen join it, and then has the host dissolve it.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zalmevik.conference.ConferenceTestBase;
import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.MeetingFinishDialog;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leaving the meeting from its exit button brings the home screen back; so does the host ending
 * the meeting that this screen joined from the home screen's Join.
 */
public class LeaveTest extends MeetingTestBase {

    /**
     * Waits for the meeting screen to finish, then takes the next intent the app started and
     * checks that it opens the home screen.
     */
    private void backHome() {
        until(meeting::isFinishing);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void exitLeavesAndReturnsHome() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        click("exit");
        Dialog finish = ShadowDialog.getLatestDialog();
        assertTrue(finish instanceof MeetingFinishDialog);
        finish.findViewById(R.id.fb_leave).performClick();

        // The guest's broadcast shows the leave reached the other side before the home screen is
        // checked.
        next(guest, "onLeftMTGBroadcast");
        backHome();
    }

    @Test
    public void theHostEndingTheMeetingReturnsHome() throws Exception {
        ConferenceTestBase.User host = ConferenceTestBase.register("主持人");
        RemoteTerminal terminal = new RemoteTerminal(host.account, host.token, "host-" + host.id());
        Parameter.MeetingInfoReqParams create = new Parameter.MeetingInfoReqParams();
        create.customerInfo = terminal.info;
        create.meetingId = host.account.roomId;
        create.meetingPswd = "";
        create.meetingNickName = "主持人";
        create.joinType = Parameter.JoinType.Create;
        // The remote terminal creates the meeting on its own room number with an empty password
        // before this screen joins it.
        terminal.signal.requestMeeting(create, 5, 30);
        next(terminal, "onJoinedMeeting");

        joinMeeting(host.account.roomId);
        // Waits for the host's name in the grid so the dissolution comes only after this screen
        // has joined.
        until(() -> texts(meeting.findViewById(R.id.rl_grid_parent)).contains("主持人"));
        terminal.signal.meetingPrivilegeManage(new Parameter.RequestParameter(Parameter.MeetingPrivilege.Dissolution, ""), null);
        backHome();
        // Idling gives the home screen time to show its notice naming the host.
        idle(500);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("主持人 结束了会议"));
    }
}
