/*
 * The host starts a cloud recording from the more menu in the grid layout and later stops it. Each
 * step is checked twice: the guest must hear the matching privilege broadcast, and the screen's
 * recording indicator must show or hide.
 */
package com.zalmevik.tv.videoconference.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zalmevik.conference.RemoteTerminal;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.dialog.RecordModeSelectionDialog;
import com.zalnovia.himtgsig.Parameter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host starts a cloud recording from the more menu, with the layout picked in the record
 * mode dialog; the screen shows that it records and the others hear it; the same entry ends it.
 */
public class CloudRecordTest extends MeetingTestBase {

    /**
     * Reads the guest's privilege broadcasts in order, skipping any other event code, and returns
     * the first one that matches; index 1 of the callback's arguments is the broadcast. The loop
     * has no limit of its own.
     */
    private Parameter.MeetingPrivilegeBroadcast heardRight(RemoteTerminal guest, String code) throws Exception {
        while (true) {
            Parameter.MeetingPrivilegeBroadcast right = (Parameter.MeetingPrivilegeBroadcast) next(guest, "onMeetingPrivilegeManageBroadcast")[1];
            if (code.equals(right.eventCode)) {
                return right;
            }
        }
    }

    @Test
    public void hostRecordsInTheCloudAndStops() throws Exception {
        createMeeting();
        RemoteTerminal guest = guestIn("访客");
        click("service");
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "云录制");
        Dialog modes = ShadowDialog.getLatestDialog();
        assertTrue(modes instanceof RecordModeSelectionDialog);
        pick(modes.findViewById(R.id.rv_mode_grid), "基础宫格");
        modes.findViewById(R.id.fb_confirm).performClick();

        // The screen is checked only after the guest has heard the start, so the indicator is
        // checked once the server has taken the request.
        heardRight(guest, Parameter.MeetingPrivilege.CloudRecordStart);
        View recording = meeting.findViewById(R.id.rl_record_cloud);
        until(() -> recording.getVisibility() == View.VISIBLE);
        assertEquals("云录制中|", texts(recording));

        click("service");
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu), "结束云录制");
        heardRight(guest, Parameter.MeetingPrivilege.CloudRecordStop);
        // The same menu entry now reads "结束云录制"; after the stop broadcast, the indicator must no
        // longer be visible.
        until(() -> recording.getVisibility() != View.VISIBLE);
    }
}
